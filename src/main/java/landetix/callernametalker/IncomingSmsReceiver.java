/*
 * Reacts to an incoming-SMS broadcast by reading the default preferences and the ringer mode, then
 * taking the sender's address from the first message in the intent. It starts a speaking service
 * with that address as the "number" extra: TtsServiceSpeak as a foreground service on Android O
 * and later, TtsService as a plain service before that. Any exception on the way is printed, and
 * the broadcast then ends with nothing started.
 */
package landetix.callernametalker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Telephony;
import android.telephony.SmsMessage;

/**
 * Starts the name-speaking service in "number" mode for an incoming SMS, but only when the
 * "smsname" preference is on and the ringer is in normal mode.
 */
public class IncomingSmsReceiver extends BroadcastReceiver {
    /**
     * Both fields are refilled on every onReceive, so no state carries from one broadcast to the
     * next.
     */
    AudioManager audioManager;
    SharedPreferences preferences;

    @Override
    public void onReceive(Context context, Intent intent) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        try {
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // Both conditions must hold, so silent or vibrate mode starts nothing even with the
            // preference on.
            if (preferences.getBoolean("smsname", false) && audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
                SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
                // A null or empty array starts nothing; for a message in several parts only the
                // first part's sender is used.
                if (messages != null && messages.length > 0) {
                    String number = messages[0].getOriginatingAddress();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        context.startForegroundService(new Intent(context, TtsServiceSpeak.class).putExtra("number", number));
                    } else {
                        context.startService(new Intent(context, TtsService.class).putExtra("number", number));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
