/*
 * Reacts to phone-state broadcasts by starting a text-to-speech service when a call rings. Three
 * conditions must all hold: the "callername" preference is on, the ringer is in normal mode, and
 * the state is ringing. A shared-preference flag "entered" lets only the first matching broadcast
 * start the service. This receiver sets that flag and clears it only when starting the service
 * throws. API 26+ starts TtsServiceSpeak as a foreground service, and older versions start
 * TtsService.
 */
package landetix.callernametalker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

public class IncomingCallReceiver extends BroadcastReceiver {
    String state;
    AudioManager audioManager;
    SharedPreferences preferences;
    Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The context is kept in a field so the service starts below can use it.
        this.context = context;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        Bundle extras = intent.getExtras();
        if (extras != null) {
            try {
                state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
                audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                // Silent or vibrate ringer modes, a disabled preference, and idle or off-hook
                // states all fall through without starting anything.
                if (state != null && preferences.getBoolean("callername", false) && audioManager.getRingerMode() ==
                        AudioManager.RINGER_MODE_NORMAL && state.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_RINGING)) {
                    // From Android O on, a background receiver has to use startForegroundService.
                    // Earlier versions use plain startService.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        try {
                            // "entered" keeps a second ringing broadcast from starting the service again
                            if (!preferences.getBoolean("entered", false)) {
                                // commit writes synchronously, so the flag is stored before the
                                // service is started.
                                preferences.edit().putBoolean("entered", true).commit();
                                this.context.startForegroundService(new Intent(this.context, TtsServiceSpeak.class).putExtra("tts", "tts"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Resetting the flag lets the next ringing broadcast try again after a
                            // failed start.
                            preferences.edit().putBoolean("entered", false).commit();
                        }
                    } else {
                        try {
                            if (!preferences.getBoolean("entered", false)) {
                                preferences.edit().putBoolean("entered", true).commit();
                                this.context.startService(new Intent(this.context, TtsService.class).putExtra("tts", "tts"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            preferences.edit().putBoolean("entered", false).commit();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
