/*
 * Announces by text-to-speech who is calling or who sent a message, then stops itself. A start
 * intent carries either a "tts" extra (call mode) or a "number" extra (message mode).
 * onStartCommand records the text and mode and creates a TextToSpeech engine, and the engine's
 * onInit callback does the rest. In call mode, onInit applies the saved language, pitch and rate,
 * then registers a call-state listener that speaks on ringing and stops the service on idle or
 * offhook. In message mode it looks up the sender in contacts and speaks at once. The utterance
 * listener stops the service after the last repeat, and onDestroy shuts the engine, unregisters
 * the listener and clears the "entered" preference.
 */
package landetix.callernametalker;

import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Locale;

/**
 * The fields text, mode and gson are set in onStartCommand, along with a new textToSpeech each
 * start, and are read later in onInit and onDone, so they carry state from the start request to
 * the engine callbacks.
 */
public class TtsService extends Service implements TextToSpeech.OnInitListener {

    /**
     * Created and registered only in call mode from onInit, after preferences and the engine are
     * ready; it reads both through the outer service.
     */
    private class PhoneCallListener extends PhoneStateListener {


        /**
         * Announces the caller repeats times, 1 to 4. The first utterance uses QUEUE_FLUSH to drop
         * anything still queued, and the rest use QUEUE_ADD with a 3000 ms pause between repeats.
         * For example, repeats 3 gives about 6 s of silence plus three readings. Any other count
         * stops the service without speaking.
         */
        void speakMessage(int repeats, String msg){
            // For counts 2 to 4, onDone watches for the id of the final speak (tts21, tts32,
            // tts43) to stop the service, so these ids and the ones in onDone must change
            // together; count 1 stops on any finished utterance, so tts1 is never matched.
            switch (repeats){
                case 1:
                    HashMap<String, String> params1 = new HashMap<>();
                    params1.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "tts1");
                    textToSpeech.speak(msg, TextToSpeech.QUEUE_FLUSH, params1);
                    break;
                case 2:
                    HashMap<String, String> params21 = new HashMap<>();
                    params21.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "tts2");
                    HashMap<String, String> params22 = new HashMap<>();
                    params22.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "tts21");
                    textToSpeech.speak(msg, TextToSpeech.QUEUE_FLUSH, params21);
                    // Passing no params gives the pause no utterance id, so onDone only sees the
                    // ids of spoken repeats.
                    textToSpeech.playSilence(3000, TextToSpeech.QUEUE_ADD, null);
                    textToSpeech.speak(msg, TextToSpeech.QUEUE_ADD, params22);
                    break;
                case 3:
                    HashMap<String, String> params31 = new HashMap<>();
                    params31.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "tts3");
                    HashMap<String, String> params32 = new HashMap<>();
                    params32.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "tts31");
                    HashMap<String, String> params33 = new HashMap<>();
                    params33.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "tts32");
                    textToSpeech.speak(msg, TextToSpeech.QUEUE_FLUSH, params31);
                    textToSpeech.playSilence(3000, TextToSpeech.QUEUE_ADD, null);
                    textToSpeech.speak(msg, TextToSpeech.QUEUE_ADD, params32);
                    textToSpeech.playSilence(3000, TextToSpeech.QUEUE_ADD, null);
                    textToSpeech.speak(msg, TextToSpeech.QUEUE_ADD, params33);
                    break;
                case 4:
                    HashMap<String, String> params41 = new HashMap<>();
                    params41.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "tts4");
                    HashMap<String, String> params42 = new HashMap<>();
                    params42.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "tts41");
                    HashMap<String, String> params43 = new HashMap<>();
                    params43.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "tts42");
                    HashMap<String, String> params44 = new HashMap<>();
                    params44.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "tts43");
                    textToSpeech.speak(msg, TextToSpeech.QUEUE_FLUSH, params41);
                    textToSpeech.playSilence(3000, TextToSpeech.QUEUE_ADD, null);
                    textToSpeech.speak(msg, TextToSpeech.QUEUE_ADD, params42);
                    textToSpeech.playSilence(3000, TextToSpeech.QUEUE_ADD, null);
                    textToSpeech.speak(msg, TextToSpeech.QUEUE_ADD, params43);
                    textToSpeech.playSilence(3000, TextToSpeech.QUEUE_ADD, null);
                    textToSpeech.speak(msg, TextToSpeech.QUEUE_ADD, params44);
                    break;
                default:
                    stopSelf();
                    break;
            }
        }

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);

            // Ringing speaks the announcement, while idle and offhook both end the session the
            // same way.
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    try{
                        if (telephonyManager != null) {
                            // Unregistering first keeps further state changes from reaching this
                            // listener while the service shuts down.
                            telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
                        }
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                    try{
                        // commit writes the flag synchronously, so it is already false when
                        // stopSelf runs.
                        preferences.edit().putBoolean("entered", false).commit();
                        stopSelf();
                    }catch (Exception ex){
                        // stopSelf is repeated in the catch so a failing preference write still
                        // ends the service.
                        stopSelf();
                        ex.printStackTrace();
                    }
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    try{
                        // A contact display name is preferred; when the lookup gives null, the raw
                        // incoming number is spoken, and nothing is spoken if that is null too.
                        if(findContactName(TtsService.this, incomingNumber)!=null){
                            String name = findContactName(TtsService.this, incomingNumber);
                            if(name!=null) {
                                // The count comes from enablecall (default 3) and the text is the
                                // before prefix (default Incoming Call From), a space and the
                                // name. For example, a contact named Ana gives "Incoming Call From
                                // Ana" read three times.
                                speakMessage(preferences.getInt("enablecall", 3), "" + preferences.getString("before", "Incoming Call From") + " " + name);
                            }
                        }else{
                            if(incomingNumber!=null) {
                                speakMessage(preferences.getInt("enablecall", 3), "" + preferences.getString("before", "Incoming Call From") + " " + incomingNumber);
                            }
                        }
                    }catch (Exception ex){
                        // Any failure here, such as a contacts query that throws, ends the
                        // service, and onDestroy then unregisters the listener.
                        stopSelf();
                        ex.printStackTrace();
                    }
                    break;
                // Answering is handled like hang-up, and because onDestroy stops the engine, any
                // announcement still playing is cut off.
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    try{
                        if (telephonyManager != null) {
                            telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
                        }
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }

                    try{
                        preferences.edit().putBoolean("entered", false).commit();
                        stopSelf();
                    }catch (Exception ex){
                        stopSelf();
                        ex.printStackTrace();
                    }
                    break;
            }
        }
    }

    /**
     * Replaced on every start and shut down in onDestroy.
     */
    TextToSpeech textToSpeech;
    /**
     * Set only in call mode; it stays null in message mode.
     */
    PhoneCallListener phoneListener;
    /**
     * Set only in call mode, so the unregister calls are skipped when it is null.
     */
    TelephonyManager telephonyManager;
    /**
     * Assigned in onInit once the engine reports a status other than ERROR; it is null before
     * that.
     */
    SharedPreferences preferences;
    /**
     * Used only to rebuild the stored Locale from JSON.
     */
    Gson gson;
    /**
     * In message mode this is the sender number that is looked up and spoken; in call mode only
     * its being non-null is checked.
     */
    String text = null;
    /**
     * Either "tts" or "number"; it selects the branch both in onInit and in onDone.
     */
    String mode = null;

    // Speaks the message sender announcement the given number of times, with pauses in between
    void speakSmsMessage(int repeats, String msg){
        // Follows the same scheme as speakMessage, with ids prefixed number; the final ids
        // number21, number32 and number43 are the ones onDone matches. Any other count stops the
        // service without speaking.
        switch (repeats){
            case 1:
                HashMap<String, String> params1 = new HashMap<>();
                params1.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "number1");
                textToSpeech.speak(msg, TextToSpeech.QUEUE_FLUSH, params1);
                break;
            case 2:
                HashMap<String, String> params21 = new HashMap<>();
                params21.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "number2");
                HashMap<String, String> params22 = new HashMap<>();
                params22.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "number21");
                textToSpeech.speak(msg, TextToSpeech.QUEUE_FLUSH, params21);
                textToSpeech.playSilence(3000, TextToSpeech.QUEUE_ADD, null);
                textToSpeech.speak(msg, TextToSpeech.QUEUE_ADD, params22);
                break;
            case 3:
                HashMap<String, String> params31 = new HashMap<>();
                params31.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "number3");
                HashMap<String, String> params32 = new HashMap<>();
                params32.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "number31");
                HashMap<String, String> params33 = new HashMap<>();
                params33.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "number32");
                textToSpeech.speak(msg, TextToSpeech.QUEUE_FLUSH, params31);
                textToSpeech.playSilence(3000, TextToSpeech.QUEUE_ADD, null);
                textToSpeech.speak(msg, TextToSpeech.QUEUE_ADD, params32);
                textToSpeech.playSilence(3000, TextToSpeech.QUEUE_ADD, null);
                textToSpeech.speak(msg, TextToSpeech.QUEUE_ADD, params33);
                break;
            case 4:
                HashMap<String, String> params41 = new HashMap<>();
                params41.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "number4");
                HashMap<String, String> params42 = new HashMap<>();
                params42.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "number41");
                HashMap<String, String> params43 = new HashMap<>();
                params43.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "number42");
                HashMap<String, String> params44 = new HashMap<>();
                params44.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "number43");
                textToSpeech.speak(msg, TextToSpeech.QUEUE_FLUSH, params41);
                textToSpeech.playSilence(3000, TextToSpeech.QUEUE_ADD, null);
                textToSpeech.speak(msg, TextToSpeech.QUEUE_ADD, params42);
                textToSpeech.playSilence(3000, TextToSpeech.QUEUE_ADD, null);
                textToSpeech.speak(msg, TextToSpeech.QUEUE_ADD, params43);
                textToSpeech.playSilence(3000, TextToSpeech.QUEUE_ADD, null);
                textToSpeech.speak(msg, TextToSpeech.QUEUE_ADD, params44);
                break;
            default:
                stopSelf();
                break;
        }
    }

    @Override
    public void onInit(int status) {

        // Any status other than ERROR is taken as ready; ERROR ends the service at once.
        if (status != TextToSpeech.ERROR) {
            preferences = PreferenceManager.getDefaultSharedPreferences(this);
            // Call mode follows the extra that started the service, whatever non-null value it holds.
            if(text!=null && mode!=null && mode.equals("tts")) {
               textToSpeech.setOnUtteranceProgressListener(utteranceListener);
                if(textToSpeech!=null){
                    // The locale is rebuilt with Gson from the JSON stored under lngcallobj, and
                    // the engine language is changed only when this yields a non-null Locale.
                    Type type = new TypeToken<Locale>() {}.getType();
                    Locale ttsLng = gson.fromJson(preferences.getString("lngcallobj", "NA"), type);
                    if(ttsLng!=null){
                        textToSpeech.setLanguage(ttsLng);
                    }

                    // Pitch labels are compared ignoring case and map to multipliers: Very Low
                    // 0.1, Low 0.5, normal 1.0, High 1.5, Very High 2.0. A missing key (default
                    // NA) or an unknown label leaves the engine's own pitch.
                    if(preferences.getString("pitchcall", "NA").equalsIgnoreCase("normal")){
                        textToSpeech.setPitch(1.0f);
                    }else if(preferences.getString("pitchcall", "NA").equalsIgnoreCase("Very Low")){
                        textToSpeech.setPitch(0.1f);
                    }else if(preferences.getString("pitchcall", "NA").equalsIgnoreCase("Low")){
                        textToSpeech.setPitch(0.5f);
                    }else if(preferences.getString("pitchcall", "NA").equalsIgnoreCase("High")){
                        textToSpeech.setPitch(1.5f);
                    }else if(preferences.getString("pitchcall", "NA").equalsIgnoreCase("Very High")){
                        textToSpeech.setPitch(2.0f);
                    }

                    // Rate labels map the same way: Very Slow 0.1, Slow 0.5, normal 1.0, Fast 1.5,
                    // Very Fast 2.0. For example, a stored "fast" gives 1.5f.
                    if(preferences.getString("speechcall", "NA").equalsIgnoreCase("normal")){
                        textToSpeech.setSpeechRate(1.0f);
                    }else if(preferences.getString("speechcall", "NA").equalsIgnoreCase("Very Slow")){
                        textToSpeech.setSpeechRate(0.1f);
                    }else if(preferences.getString("speechcall", "NA").equalsIgnoreCase("Slow")){
                        textToSpeech.setSpeechRate(0.5f);
                    }else if(preferences.getString("speechcall", "NA").equalsIgnoreCase("Fast")){
                        textToSpeech.setSpeechRate(1.5f);
                    }else if(preferences.getString("speechcall", "NA").equalsIgnoreCase("Very Fast")){
                        textToSpeech.setSpeechRate(2.0f);
                    }
                    // Nothing is spoken here in call mode; speech waits until the listener sees
                    // the ringing state.
                    phoneListener = new PhoneCallListener();
                    telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                    telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
                }else{
                    stopSelf();
                }
            }else if(text!=null && mode!=null && mode.equals("number") && text.length()>0){
                if(textToSpeech!=null){
                    String number = text;
                    textToSpeech.setOnUtteranceProgressListener(utteranceListener);
                    Type type = new TypeToken<Locale>() {}.getType();
                    // Message mode keeps its own settings: the locale comes from lngsmsobj and
                    // pitch and rate from pitchsms and speechsms, using the same label tables as
                    // call mode.
                    Locale smsLng = gson.fromJson(preferences.getString("lngsmsobj", "NA"), type);
                    if(smsLng!=null){
                        textToSpeech.setLanguage(smsLng);
                    }

                    if(preferences.getString("pitchsms", "NA").equalsIgnoreCase("normal")){
                        textToSpeech.setPitch(1.0f);
                    }else if(preferences.getString("pitchsms", "NA").equalsIgnoreCase("Very Low")){
                        textToSpeech.setPitch(0.1f);
                    }else if(preferences.getString("pitchsms", "NA").equalsIgnoreCase("Low")){
                        textToSpeech.setPitch(0.5f);
                    }else if(preferences.getString("pitchsms", "NA").equalsIgnoreCase("High")){
                        textToSpeech.setPitch(1.5f);
                    }else if(preferences.getString("pitchsms", "NA").equalsIgnoreCase("Very High")){
                        textToSpeech.setPitch(2.0f);
                    }

                    if(preferences.getString("speechsms", "NA").equalsIgnoreCase("normal")){
                        textToSpeech.setSpeechRate(1.0f);
                    }else if(preferences.getString("speechsms", "NA").equalsIgnoreCase("Very Slow")){
                        textToSpeech.setSpeechRate(0.1f);
                    }else if(preferences.getString("speechsms", "NA").equalsIgnoreCase("Slow")){
                        textToSpeech.setSpeechRate(0.5f);
                    }else if(preferences.getString("speechsms", "NA").equalsIgnoreCase("Fast")){
                        textToSpeech.setSpeechRate(1.5f);
                    }else if(preferences.getString("speechsms", "NA").equalsIgnoreCase("Very Fast")){
                        textToSpeech.setSpeechRate(2.0f);
                    }

                    // A contacts match speaks the display name, otherwise the number itself. For
                    // example, with enablesms at its default of 1 and smsbefore unset, an unknown
                    // 555 sender gives "Message From 555" once.
                    if(queryContactName(this, number)!=null) {
                        String name = queryContactName(this, number);
                        if(name!=null) {
                           speakSmsMessage(preferences.getInt("enablesms", 1), "" + preferences.getString("smsbefore", "Message From") + " " + name);
                        }else{
                            stopSelf();
                        }
                    }else{
                        if(number!=null){
                            speakSmsMessage(preferences.getInt("enablesms", 1), "" + preferences.getString("smsbefore", "Message From") + " " + number);
                        }else{
                            stopSelf();
                        }
                    }


                }else{
                    stopSelf();
                }
            }else{
                // A null or unknown mode, or message mode with empty text, ends the service
                // without speaking.
                stopSelf();
            }
        }else{
            stopSelf();
        }
    }

    @Override
    public void onDestroy() {
        // Each teardown step has its own try block, so a failure in one still lets the rest run.
        try{
            if(textToSpeech!=null) {
                // stop drops any repeats and pauses still queued before the engine is released.
                textToSpeech.stop();
                textToSpeech.shutdown();
            }

        }catch (Exception ex){
            ex.printStackTrace();
        }
        try{
            if(telephonyManager!=null){
                // In message mode no listener was registered and telephonyManager is null, so this
                // step is skipped.
                telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }

        try{
            // Clearing the flag here also covers exits that never reached the call-state handlers,
            // such as message mode or a failed init.
            preferences.edit().putBoolean("entered", false).commit();
        }catch (Exception ex){
            ex.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Decides when the announcement is over by matching the finished utterance against the repeat
     * count, re-read from preferences on each callback.
     */
    UtteranceProgressListener utteranceListener = new UtteranceProgressListener() {

        @Override
        public void onStart(String utteranceId) {

        }

        @Override
        public void onDone(String utteranceId) {
            // For example, with enablecall 3, onDone fires for tts3, tts31 and tts32; only tts32
            // matches, so the service stops after the third reading.
            if(mode!=null && mode.equals("tts")) {
                // With a count of 1, the first finished utterance ends the service, whatever its
                // id.
                if(preferences.getInt("enablecall", 3)==1) {
                    stopSelf();
                }

                if(preferences.getInt("enablecall", 3)==2) {
                    if(utteranceId.equals("tts21")) {
                        stopSelf();
                    }
                }

                if(preferences.getInt("enablecall", 3)==3) {
                    if(utteranceId.equals("tts32")) {
                        stopSelf();
                    }
                }

                if(preferences.getInt("enablecall", 3)==4) {
                    if(utteranceId.equals("tts43")) {
                        stopSelf();
                    }
                }
            }else if(mode!=null && mode.equals("number")) {
                // Message mode reads enablesms with a default of 1, so by default the service
                // stops after the single reading.
                if(preferences.getInt("enablesms", 1)==1) {
                    stopSelf();
                }

                if(preferences.getInt("enablesms", 1)==2) {
                    if(utteranceId.equals("number21")) {
                        stopSelf();
                    }
                }

                if(preferences.getInt("enablesms", 1)==3) {
                    if(utteranceId.equals("number32")) {
                        stopSelf();
                    }
                }

                if(preferences.getInt("enablesms", 1)==4) {
                    if(utteranceId.equals("number43")) {
                        stopSelf();
                    }
                }
            }else{
                // With no recognised mode, any finished utterance ends the service.
                stopSelf();
            }
        }

        @Override
        public void onError(String utteranceId) {

        }
    };

    /**
     * Looks up a phone number through the PhoneLookup filter URI, which matches numbers by phone
     * comparison rather than exact text. It returns the first row's display name, or null when the
     * query gives no cursor or no rows.
     */
    public String findContactName(Context context, String phoneNumber) {
        ContentResolver cr = context.getContentResolver();
        // Uri.encode escapes characters such as + and spaces, so the number becomes a single path
        // segment.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,Uri.encode(phoneNumber));
        Cursor cursor = cr.query(uri, new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
        if (cursor == null) {
            return null;
        }
        String contactName = null;
        if(cursor.moveToFirst()) {
            // The projection holds only DISPLAY_NAME, so this reads that single column from the
            // first match.
            contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
        }
        // The cursor is closed before returning, whether or not a row was found.
        if(cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return contactName;
    }

    /**
     * Runs the same contacts lookup as findContactName and serves the message path in onInit,
     * while findContactName serves calls.
     */
    public String queryContactName(Context context, String phoneNumber) {
        ContentResolver cr = context.getContentResolver();
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,Uri.encode(phoneNumber));
        Cursor cursor = cr.query(uri, new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
        if (cursor == null) {
            return null;
        }
        String contactName = null;
        if(cursor.moveToFirst()) {
            contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
        }
        if(cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return contactName;
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    public TtsService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // A start while an earlier engine is still alive releases that engine first.
            if(textToSpeech!=null){
                textToSpeech.shutdown();
            }
            // "tts" is checked first, so an intent carrying both extras runs in call mode.
            if (intent != null && intent.hasExtra("tts")) {
                text = intent.getStringExtra("tts");
                mode = "tts";
                gson = new Gson();
                // Passing this as the init listener makes onInit run later, once the engine is
                // ready, and that callback does the speaking or the listener setup.
                textToSpeech = new TextToSpeech(this, this);
            }else if (intent != null && intent.hasExtra("number")) {
                text = intent.getStringExtra("number");
                mode = "number";
                gson = new Gson();
                textToSpeech = new TextToSpeech(this, this);
            } else {
                // A null intent or one without either extra stops the service without creating an
                // engine.
                stopSelf();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            stopSelf();
        }
        // The default return from Service asks the system to restart the service after it is
        // killed, with a null intent; that intent lands in the stop branch above.
        return super.onStartCommand(intent, flags, startId);
    }

}
