/*
 * Announces incoming callers and message senders aloud. onStartCommand picks a mode from the start
 * intent's extra ("tts" or "number"), keeps the value and builds a TextToSpeech engine whose
 * onInit callback does the rest. In "tts" mode onInit applies the call voice settings and
 * registers a call state listener, which speaks when the phone rings. In "number" mode it applies
 * the message settings, looks up the contact name and speaks at once. The utterance listener stops
 * the service after the final repeat, and a call going off-hook or idle also stops it; from
 * Android O it runs in the foreground with a notification.
 */
package landetix.callernametalker;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Locale;

public class TtsServiceSpeak extends Service implements TextToSpeech.OnInitListener {

    /**
     * Value of the start intent's extra. In "number" mode it is the sender number that gets
     * announced; in "tts" mode it only has to be non-null for onInit to continue.
     */
    String message =  null;
    /**
     * Either "tts" or "number", set by onStartCommand and read by onInit and onDone to choose
     * which preference keys and utterance ids apply.
     */
    String mode =  null;
    /**
     * Shared by the channel built in createNotificationChannel and the foreground notification;
     * both must use the same id.
     */
    String channelId = "callername_10001";
    /**
     * Assigned only in onInit, so code that runs before the engine reports ready sees null here.
     */
    SharedPreferences prefs;
    com.google.gson.Gson gson;
    /**
     * Recreated on every start; speak, speakCaller and onDestroy all act on the most recent
     * engine.
     */
    TextToSpeech tts;
    /**
     * Stays null until call mode registers the listener in onInit; every unregister checks it
     * first.
     */
    TelephonyManager telephonyManager;
    /**
     * Kept as a field so the same instance that was registered can later be passed with
     * LISTEN_NONE to unregister it.
     */
    CallStateListener callStateListener;


    @Override
    public IBinder onBind(Intent intent) {
        // Binding always throws, so the service only works when started.
        throw new UnsupportedOperationException("Not yet implemented");

    }

    @Override
    public void onCreate() {

        super.onCreate();
        // From Android O a started service has to call startForeground soon after starting, so the
        // notification is posted here before any speech work.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent notificationIntent = new Intent();
            PendingIntent pendingIntent =
                    PendingIntent.getActivity(this, 0, notificationIntent, 0);
            // The channel must exist before a notification that names it is built.
            createNotificationChannel();
            Notification notification =
                    new Notification.Builder(TtsServiceSpeak.this, channelId)
                            .setContentTitle(getText(R.string.app_name))
                            .setContentText(getText(R.string.notification_message))
                            .setSmallIcon(R.drawable.ic_notification)
                            .setContentIntent(pendingIntent)
                            .setTicker(getText(R.string.app_name))
                            .build();

            // Notification id 1; the stopForeground(true) calls elsewhere remove it again.
            startForeground(1, notification);
        }

    }
    private void createNotificationChannel() {
        // Channels exist only from Android O; on older releases this method does nothing.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String name = getString(R.string.channel_name);
            String description = getString(R.string.channel_description);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(channelId, name, importance);
            channel.setDescription(description);
            NotificationManager notificationManager = getSystemService (NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        try {
            // A start while an earlier engine is still alive releases that engine first.
            if (tts != null) {
                tts.shutdown();
            }
            // "tts" is checked first, so an intent carrying both extras runs in call mode.
            if (intent != null && intent.hasExtra("tts")) {
                message = intent.getStringExtra("tts");
                mode = "tts";
                gson = new com.google.gson.Gson();
                // The engine initialises asynchronously with this service as its listener; every
                // setting and every utterance waits for onInit.
                tts = new TextToSpeech(TtsServiceSpeak.this, TtsServiceSpeak.this);
            } else if (intent != null && intent.hasExtra("number")) {
                message = intent.getStringExtra("number");
                mode = "number";
                gson = new com.google.gson.Gson();
                tts = new TextToSpeech(TtsServiceSpeak.this, TtsServiceSpeak.this);
            }else{
                // An intent with neither extra, including a null intent, stops the service at
                // once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    stopForeground(true);
                    stopSelf();
                } else {
                    stopSelf();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                stopForeground(true);
                stopSelf();
            } else {
                stopSelf();
            }
        }


        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onInit(int status) {
        // status can be either TextToSpeech.SUCCESS or TextToSpeech.ERROR.
        if (status != TextToSpeech.ERROR) {
            prefs = PreferenceManager.getDefaultSharedPreferences(this);
            if (message != null && mode != null && mode.equals("tts")) {
                tts.setOnUtteranceProgressListener(utteranceListener);
                if (tts != null) {
                    Locale locale = null;
                    // The TypeToken gives Gson the Locale type so the JSON stored under
                    // "lngcallobj" is read back as a Locale; a null result keeps the engine's
                    // current language.
                    Type type = new com.google.gson.reflect.TypeToken<Locale>() {
                    }.getType();
                    locale = gson.fromJson(prefs.getString("lngcallobj", "NA"), type);
                    if (locale != null) {
                        tts.setLanguage(locale);
                    }
                    // Pitch labels map to multipliers: "Very Low" 0.1, "Low" 0.5, "normal" 1,
                    // "High" 1.5, "Very High" 2. Matching ignores case, and any other value,
                    // including the "NA" default, leaves the pitch unchanged.
                    if (prefs.getString("pitchcall", "NA").equalsIgnoreCase("normal")) {
                        tts.setPitch(1);
                    } else if (prefs.getString("pitchcall", "NA").equalsIgnoreCase("Very Low")) {
                        tts.setPitch(0.1f);
                    } else if (prefs.getString("pitchcall", "NA").equalsIgnoreCase("Low")) {
                        tts.setPitch(0.5f);
                    } else if (prefs.getString("pitchcall", "NA").equalsIgnoreCase("High")) {
                        tts.setPitch(1.5f);
                    } else if (prefs.getString("pitchcall", "NA").equalsIgnoreCase("Very High")) {
                        tts.setPitch(2);
                    }
                    // Rate labels map the same way: "Very Slow" 0.1, "Slow" 0.5, "normal" 1,
                    // "Fast" 1.5, "Very Fast" 2.0, with unknown values leaving the rate as it is.
                    if (prefs.getString("speechcall", "NA").equalsIgnoreCase("normal")) {
                        tts.setSpeechRate(1);
                    } else if (prefs.getString("speechcall", "NA").equalsIgnoreCase("Very Slow")) {
                        tts.setSpeechRate(0.1f);
                    } else if (prefs.getString("speechcall", "NA").equalsIgnoreCase("Slow")) {
                        tts.setSpeechRate(0.5f);
                    } else if (prefs.getString("speechcall", "NA").equalsIgnoreCase("Fast")) {
                        tts.setSpeechRate(1.5f);
                    } else if (prefs.getString("speechcall", "NA").equalsIgnoreCase("Very Fast")) {
                        tts.setSpeechRate(2.0f);
                    }

                    // Call mode speaks nothing here. Speech waits for the RINGING state delivered
                    // to this listener, and the same listener stops the service on OFFHOOK or
                    // IDLE.
                    callStateListener = new CallStateListener();
                    telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
                    telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);

                }else{
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        stopForeground(true);
                        stopSelf();
                    } else {
                        stopSelf();
                    }
                }
            }else if (message != null && mode != null && mode.equals("number")) {
                // An empty number stops the service without speaking.
                if(message.length() > 0) {
                    if (tts != null) {


                        //Derive contact name from mobileno and pass it for play sms details.
                        String number = message;

                        tts.setOnUtteranceProgressListener(utteranceListener);

                        Locale locale = null;
                        Type type = new com.google.gson.reflect.TypeToken<Locale>() {
                        }.getType();
                        // The message language comes from "lngsmsobj", kept apart from the call
                        // language.
                        locale = gson.fromJson(prefs.getString("lngsmsobj", "NA"), type);
                        if (locale != null) {
                            tts.setLanguage(locale);
                        }
                        if (prefs.getString("pitchsms", "NA").equalsIgnoreCase("normal")) {
                            tts.setPitch(1);
                        } else if (prefs.getString("pitchsms", "NA").equalsIgnoreCase("Very Low")) {
                            tts.setPitch(0.1f);
                        } else if (prefs.getString("pitchsms", "NA").equalsIgnoreCase("Low")) {
                            tts.setPitch(0.5f);
                        } else if (prefs.getString("pitchsms", "NA").equalsIgnoreCase("High")) {
                            tts.setPitch(1.5f);
                        } else if (prefs.getString("pitchsms", "NA").equalsIgnoreCase("Very High")) {
                            tts.setPitch(2);
                        }
                        if (prefs.getString("speechsms", "NA").equalsIgnoreCase("normal")) {
                            tts.setSpeechRate(1);
                        } else if (prefs.getString("speechsms", "NA").equalsIgnoreCase("Very Slow")) {
                            tts.setSpeechRate(0.1f);
                        } else if (prefs.getString("speechsms", "NA").equalsIgnoreCase("Slow")) {
                            tts.setSpeechRate(0.5f);
                        } else if (prefs.getString("speechsms", "NA").equalsIgnoreCase("Fast")) {
                            tts.setSpeechRate(1.5f);
                        } else if (prefs.getString("speechsms", "NA").equalsIgnoreCase("Very Fast")) {
                            tts.setSpeechRate(2.0f);
                        }


                        // The lookup runs twice, first to test for a match and then to fetch the
                        // name. Unlike getContactName, findContactName lets a query exception
                        // escape from onInit.
                        if (findContactName(TtsServiceSpeak.this, number) != null) {

                            String cntname = findContactName(TtsServiceSpeak.this, number);
                            if (cntname != null) {

                                // Example: with default settings and a saved contact, "Message
                                // From " followed by the display name is spoken once, because
                                // "enablesms" defaults to 1.
                                speak(prefs.getInt("enablesms", 1), prefs.getString("smsbefore", "Message From") + " " +
                                        cntname);

                            } else {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    stopForeground(true);
                                    stopSelf();
                                } else {
                                    stopSelf();
                                }
                            }
                        } else {
                            if (number != null) {

                                // No contact matched, so the raw number is read out after the same
                                // prefix.
                                speak(prefs.getInt("enablesms", 1), prefs.getString("smsbefore", "Message From") + " " + number);
                            } else {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    stopForeground(true);
                                    stopSelf();
                                } else {
                                    stopSelf();
                                }
                            }
                        }
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            stopForeground(true);
                            stopSelf();
                        } else {
                            stopSelf();
                        }
                    }
                }else{
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        stopForeground(true);
                        stopSelf();
                    } else {
                        stopSelf();
                    }
                }

            }else{
                // A null message or an unknown mode stops the service.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    stopForeground(true);
                    stopSelf();
                } else {
                    stopSelf();
                }
            }
        } else {
            // The engine failed to initialise, so the service stops without speaking.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                stopForeground(true);
                stopSelf();
            } else {
                stopSelf();
            }
        }
    }
    
    
    /**
     * repeats is the repeat count, 1 to 4. Each repeat after the first waits 3000 ms, so 4 repeats
     * add 9 s of silence. onDone stops the service only on the last id for each count ("number21",
     * "number32", "number43"), so these ids must stay in step with onDone. Any other value stops
     * the service without speaking.
     */
    void speak(int repeats, String text){
        switch (repeats){
            case 1:
                HashMap<String, String> speakstartdefault = new HashMap<String, String>();
                speakstartdefault.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "number1");
                // QUEUE_FLUSH drops anything still queued on this engine before the first repeat
                // is spoken.
                tts.speak(text, TextToSpeech.QUEUE_FLUSH, speakstartdefault);
                break;
            case 2:
                HashMap<String, String> speakstartmedium = new HashMap<String, String>();
                speakstartmedium.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "number2");
                HashMap<String, String> speakendmedium = new HashMap<String, String>();
                speakendmedium.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "number21");

                // A new request is initated by QUEUE_FLUSH. All previous
                // requests are dropped.
                tts.speak(text, TextToSpeech.QUEUE_FLUSH, speakstartmedium);
                // Add a 3 second pause, queued after the previous utterance
                tts.playSilence(3000, TextToSpeech.QUEUE_ADD, null);
                // QUEUE ADD indicates we're not interested in replacing this item in the queue
                tts.speak(text, TextToSpeech.QUEUE_ADD, speakendmedium);
                break;
            case 3:
                HashMap<String, String> speakstartlong = new HashMap<String, String>();
                speakstartlong.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "number3");
                HashMap<String, String> speakmidlong = new HashMap<String, String>();
                speakmidlong.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "number31");
                HashMap<String, String> speakendlong = new HashMap<String, String>();
                speakendlong.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "number32");

                // A new request is initated by QUEUE_FLUSH. All previous
                // requests are dropped.
                tts.speak(text, TextToSpeech.QUEUE_FLUSH, speakstartlong);
                // Add a 3 second pause, queued after the previous utterance
                tts.playSilence(3000, TextToSpeech.QUEUE_ADD, null);
                // QUEUE ADD indicates we're not interested in replacing this item in the queue
                tts.speak(text, TextToSpeech.QUEUE_ADD, speakmidlong);

                tts.playSilence(3000, TextToSpeech.QUEUE_ADD, null);
                // QUEUE ADD indicates we're not interested in replacing this item in the queue
                tts.speak(text, TextToSpeech.QUEUE_ADD, speakendlong);
                break;
            case 4:
                HashMap<String, String> speakstartextralong = new HashMap<String, String>();
                speakstartextralong.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "number4");

                HashMap<String, String> speakfirstmid = new HashMap<String, String>();
                speakfirstmid.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "number41");
                HashMap<String, String> speaksecondmid = new HashMap<String, String>();
                speaksecondmid.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "number42");

                HashMap<String, String> speakendextralong = new HashMap<String, String>();
                speakendextralong.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "number43");
                // A new request is initated by QUEUE_FLUSH. All previous
                // requests are dropped.
                tts.speak(text, TextToSpeech.QUEUE_FLUSH, speakstartextralong);
                // Add a 3 second pause, queued after the previous utterance
                tts.playSilence(3000, TextToSpeech.QUEUE_ADD, null);
                // QUEUE ADD indicates we're not interested in replacing this item in the queue
                tts.speak(text, TextToSpeech.QUEUE_ADD, speakfirstmid);

                tts.playSilence(3000, TextToSpeech.QUEUE_ADD, null);
                // QUEUE ADD indicates we're not interested in replacing this item in the queue
                tts.speak(text, TextToSpeech.QUEUE_ADD, speaksecondmid);

                tts.playSilence(3000, TextToSpeech.QUEUE_ADD, null);
                // QUEUE ADD indicates we're not interested in replacing this item in the queue
                tts.speak(text, TextToSpeech.QUEUE_ADD, speakendextralong);
                break;
            default:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    stopForeground(true);
                    stopSelf();
                } else {
                    stopSelf();
                }
        }
    }
    /**
     * Registered only in call mode. Each call state change either speaks the announcement or
     * unregisters this listener and stops the service.
     */
    private class CallStateListener extends PhoneStateListener {

        // Speaks the caller announcement the given number of times, with "tts" utterance ids
        void speakCaller(int repeats, String text){
            // Mirrors speak but uses "tts" ids. For "enablecall" 2, 3 and 4 onDone waits for
            // "tts21", "tts32" and "tts43". Example: count 3 queues speech, 3000 ms of silence,
            // speech, 3000 ms, speech, and the service stops once "tts32" finishes.
            switch (repeats){
                case 1:
                    HashMap<String, String> speakstartdefault = new HashMap<String, String>();
                    speakstartdefault.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "tts1");
                    tts.speak(text, TextToSpeech.QUEUE_FLUSH, speakstartdefault);
                    break;
                case 2:
                    HashMap<String, String> speakstartmedium = new HashMap<String, String>();
                    speakstartmedium.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "tts2");
                    HashMap<String, String> speakendmedium = new HashMap<String, String>();
                    speakendmedium.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "tts21");

                    tts.speak(text, TextToSpeech.QUEUE_FLUSH, speakstartmedium);
                    tts.playSilence(3000, TextToSpeech.QUEUE_ADD, null);
                    tts.speak(text, TextToSpeech.QUEUE_ADD, speakendmedium);
                    break;
                case 3:
                    HashMap<String, String> speakstartlong = new HashMap<String, String>();
                    speakstartlong.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "tts3");
                    HashMap<String, String> speakmidlong = new HashMap<String, String>();
                    speakmidlong.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "tts31");
                    HashMap<String, String> speakendlong = new HashMap<String, String>();
                    speakendlong.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "tts32");

                    tts.speak(text, TextToSpeech.QUEUE_FLUSH, speakstartlong);
                    tts.playSilence(3000, TextToSpeech.QUEUE_ADD, null);
                    tts.speak(text, TextToSpeech.QUEUE_ADD, speakmidlong);
                    tts.playSilence(3000, TextToSpeech.QUEUE_ADD, null);
                    tts.speak(text, TextToSpeech.QUEUE_ADD, speakendlong);
                    break;
                case 4:
                    HashMap<String, String> speakstartextralong = new HashMap<String, String>();
                    speakstartextralong.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "tts4");
                    HashMap<String, String> speakfirstmid = new HashMap<String, String>();
                    speakfirstmid.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "tts41");
                    HashMap<String, String> speaksecondmid = new HashMap<String, String>();
                    speaksecondmid.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "tts42");
                    HashMap<String, String> speakendextralong = new HashMap<String, String>();
                    speakendextralong.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "tts43");

                    tts.speak(text, TextToSpeech.QUEUE_FLUSH, speakstartextralong);
                    tts.playSilence(3000, TextToSpeech.QUEUE_ADD, null);
                    tts.speak(text, TextToSpeech.QUEUE_ADD, speakfirstmid);
                    tts.playSilence(3000, TextToSpeech.QUEUE_ADD, null);
                    tts.speak(text, TextToSpeech.QUEUE_ADD, speaksecondmid);
                    tts.playSilence(3000, TextToSpeech.QUEUE_ADD, null);
                    tts.speak(text, TextToSpeech.QUEUE_ADD, speakendextralong);
                    break;
                // A count outside 1 to 4 stops the service without speaking.
                default:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        stopForeground(true);
                        stopSelf();
                    } else {
                        stopSelf();
                    }
            }
        }

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            switch (state) {
                // Answering or dialing ends the announcement. The listener is removed first so no
                // later state reaches it, then the flag is cleared and the service stops, and
                // onDestroy also halts the engine mid-sentence.
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    //Device call state: Off-hook. At least one call exists that is dialing, active, or on hold, and no calls are ringing or waiting.
                    //At this state, you are in phone call.
                    try {
                        if (telephonyManager != null) {
                            telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    // Clear the "entered" flag before stopping the service.
                    try {
                        // commit writes synchronously, so the cleared "entered" value is stored
                        // before stopSelf runs.
                        prefs.edit().putBoolean("entered",false).commit();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            stopForeground(true);
                            stopSelf();
                        } else {
                            stopSelf();
                        }
                    }catch (Exception e){

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            stopForeground(true);
                            stopSelf();
                        } else {
                            stopSelf();
                        }
                        e.printStackTrace();
                    }
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    //Device call state: Ringing. A new call arrived and is ringing or waiting. In the latter case, another call is already active.
                    //At this state, your phone is ringing.
                    try {

                        // getContactName catches its own errors and returns null when nothing
                        // matches, so an unknown caller falls through to reading the number aloud.
                        if (getContactName(TtsServiceSpeak.this, incomingNumber) != null) {

                            String cntname = getContactName(TtsServiceSpeak.this, incomingNumber);
                            if (cntname != null) {

                                // "enablecall" defaults to 3, so with no stored value "Incoming
                                // Call From " plus the contact name is spoken three times with
                                // 3000 ms gaps.
                                speakCaller(prefs.getInt("enablecall", 3), prefs.getString("before", "Incoming Call From") + " " +
                                        cntname);

                            }
                        } else {
                            // With no contact match and a null number nothing is spoken, and the
                            // service keeps running until the next call state change.
                            if (incomingNumber != null) {

                                speakCaller(prefs.getInt("enablecall", 3), prefs.getString("before", "Incoming Call From") + " " + incomingNumber);
                            }
                        }
                    }catch (Exception e){

                        // Any failure while looking up or speaking stops the service.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            stopForeground(true);
                            stopSelf();
                        } else {
                            stopSelf();
                        }
                        e.printStackTrace();
                    }
                    break;
                // The call ended or was never answered; the teardown is the same as for off-hook.
                case TelephonyManager.CALL_STATE_IDLE:
                    //Device call state: Idle. No activity.
                    //At this state, you do not have any phone call
                    try {
                        if (telephonyManager != null) {
                            telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    try {
                        prefs.edit().putBoolean("entered", false).commit();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            stopForeground(true);
                            stopSelf();
                        } else {
                            stopSelf();
                        }
                    }catch (Exception e){

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            stopForeground(true);
                            stopSelf();
                        } else {
                            stopSelf();
                        }
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }
    @Override
    public void onDestroy() {
        // Don't forget to shutdown tts!
        try {
            // Stopping before shutdown cuts off any utterance still playing, then releases the
            // engine.
            if (tts != null) {
                tts.stop();
                tts.shutdown();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        try {
            if (telephonyManager != null) {
                telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        try{
            // prefs is null if onInit never ran, and then this edit throws into the catch;
            // otherwise the "entered" flag is cleared on every way out of the service.
            prefs.edit().putBoolean("entered", false).commit();
        }catch (Exception e){
            e.printStackTrace();
        }
        super.onDestroy();
    }
    /**
     * Ends the service once the final utterance of an announcement finishes. It reads the repeat
     * count from the same key the mode used for speaking, with the same defaults: 3 for calls and
     * 1 for messages.
     */
    UtteranceProgressListener utteranceListener = new UtteranceProgressListener() {
        @Override
        public void onDone(String utteranceId) {


            if (mode != null && mode.equals("tts")) {
                // With a count of 1 only one utterance is queued, so any finished utterance ends
                // the service.
                if (prefs.getInt("enablecall", 3) == 1) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        stopForeground(true);
                        stopSelf();
                    } else {
                        stopSelf();
                    }
                }
                // Earlier repeats such as "tts2" finish without stopping anything, so the queued
                // silence and the later repeats still play.
                if (prefs.getInt("enablecall", 3) == 2 && utteranceId.equals("tts21")) {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        stopForeground(true);
                        stopSelf();
                    } else {
                        stopSelf();
                    }
                }
                if (prefs.getInt("enablecall", 3) == 3 && utteranceId.equals("tts32")) {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        stopForeground(true);
                        stopSelf();
                    } else {
                        stopSelf();
                    }
                }
                if (prefs.getInt("enablecall", 3) == 4 && utteranceId.equals("tts43")) {


                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        stopForeground(true);
                        stopSelf();
                    } else {
                        stopSelf();
                    }
                }
            }else if (mode != null && mode.equals("number")) {
                if (prefs.getInt("enablesms", 1) == 1) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        stopForeground(true);
                        stopSelf();
                    } else {
                        stopSelf();
                    }
                }
                if (prefs.getInt("enablesms", 1) == 2 && utteranceId.equals("number21")) {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        stopForeground(true);
                        stopSelf();
                    } else {
                        stopSelf();
                    }
                }
                if (prefs.getInt("enablesms", 1) == 3 && utteranceId.equals("number32")) {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        stopForeground(true);
                        stopSelf();
                    } else {
                        stopSelf();
                    }
                }
                if (prefs.getInt("enablesms", 1) == 4 && utteranceId.equals("number43")) {


                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        stopForeground(true);
                        stopSelf();
                    } else {
                        stopSelf();
                    }
                }
            } else {
                // No known mode is set, so the service stops.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    stopForeground(true);
                    stopSelf();
                } else {
                    stopSelf();
                }
            }
        }

        @Override
        public void onError(String utteranceId) {

        }

        @Override
        public void onStart(String utteranceId) {

        }
    };
    /**
     * Returns the display name of the first contact whose number matches through PhoneLookup. It
     * gives null when there is no cursor, no matching row or any exception. The number is
     * URI-encoded so it goes into the lookup URI as one path segment.
     */
    public String getContactName(Context context, String phoneNumber) {
        String displayName = null;
        try {
            ContentResolver cr = context.getContentResolver();
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                    Uri.encode(phoneNumber));
            // Only the display name column is requested, so the cursor holds one column.
            String[] projection = new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME};
            Cursor cursor = cr.query(uri, projection, null, null, null);
            if (cursor == null) {
                return null;
            } else {
                if (cursor.moveToFirst()) {
                    displayName = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
                }
            }
            // The cursor is closed once its name has been read; an exception thrown earlier skips
            // this close.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return displayName;
    }
    /**
     * Same lookup as getContactName, but exceptions from the query reach the caller instead of
     * turning into null.
     */
    public String findContactName (Context context, String phoneNumber) {
        ContentResolver cr = context.getContentResolver();
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(phoneNumber));
        String[] projection = new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME};
        Cursor cursor = cr.query(uri, projection, null, null, null);
        if (cursor == null) {
            return null;
        } else {
            String contactName = null;
            if(cursor.moveToFirst()) {
                contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
            }
            if(cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            return contactName;
        }
    }
}
