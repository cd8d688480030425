/*
 * Checks, under Robolectric, the call path from a phone-state broadcast to a speaking service. The
 * receiver should start TtsServiceSpeak only when "callername" is on and the ringer is normal. The
 * services should speak the contact name or the number the chosen number of times, then stop
 * themselves once the call goes idle. The helpers fake the ringing state, start a service directly
 * and complete its text-to-speech init by hand so that speaking can begin.
 */
package landetix.callernametalker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Collections;
import java.util.List;

/** A ringing phone, the receiver in the manifest, and the services that speak the caller. */
@RunWith(RobolectricTestRunner.class)
public class CallAnnouncementTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);

    /**
     * Sends the broadcast and then idles the main looper, so any receiver for it has run before
     * the caller asserts.
     */
    private void ring() {
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the service for a call while the phone rings from number, and readies its engine. */
    private Service announce(Class<? extends Service> type, String number) {
        // Sets the ringing state with number as the incoming number the service will see.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, number);
        // The "tts" extra matches the one the receiver is expected to put in the intent it starts.
        Service service = Robolectric.buildService(type, new Intent().putExtra("tts", "tts")).create().startCommand(0, 1).get();
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return service;
    }

    private static List<String> spoken() {
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList();
    }

    @Test
    public void ringingStartsTheSpeakerOnlyWhenOnAndRingerNormal() throws Exception {
        ring();
        // The preference is still off here, so nothing may be started.
        assertNull(shadowOf(app).getNextStartedService());

        TestSupport.prefs().edit().putBoolean("callername", true).commit();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        ring();
        // With the preference on but the ringer silent, still nothing starts.
        assertNull(shadowOf(app).getNextStartedService());

        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        ring();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(TtsServiceSpeak.class.getName(), started.getComponent().getClassName());
        assertEquals("tts", started.getStringExtra("tts"));
        // Starting the service also marks "entered" as true.
        assertTrue(TestSupport.prefs().getBoolean("entered", false));
    }

    @Test
    public void speakerNamesTheContactRepeatedlyAndStopsWhenIdle() throws Exception {
        TestSupport.contact("5550123", "Alice");
        // An "enablecall" of 2 means the saved phrase, joined to the name by one space, is spoken
        // twice.
        TestSupport.prefs().edit().putString("before", "Call from").putInt("enablecall", 2).putBoolean("entered", true).commit();
        Service service = announce(TtsServiceSpeak.class, "5550123");
        assertEquals(Collections.nCopies(2, "Call from Alice"), spoken());
        assertFalse(shadowOf(service).isStoppedBySelf());

        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        // Going idle makes the service stop itself and reset "entered" to false.
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertFalse(TestSupport.prefs().getBoolean("entered", true));
    }

    @Test
    public void unknownNumberIsSpokenAsTheNumber() {
        announce(TtsServiceSpeak.class, "5550999");
        // With no contact and no saved phrase or count, the default phrase is expected, followed
        // by the number and repeated three times.
        assertEquals(Collections.nCopies(3, "Incoming Call From 5550999"), spoken());
    }

    @Test
    public void olderServiceSpeaksTheContactToo() {
        TestSupport.contact("5550123", "Alice");
        TestSupport.prefs().edit().putString("before", "Call from").putInt("enablecall", 1).putBoolean("entered", true).commit();
        Service service = announce(TtsService.class, "5550123");
        // TtsService, the pre-O path, follows the same lookup and stop rules, here with a count of
        // 1.
        assertEquals(List.of("Call from Alice"), spoken());

        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertFalse(TestSupport.prefs().getBoolean("entered", true));
    }
}
