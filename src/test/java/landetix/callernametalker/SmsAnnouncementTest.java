/*
 * Robolectric tests that follow an incoming SMS to the spoken sender name. receiveSms broadcasts a
 * raw PDU and idles the main looper so the receiver declared in the manifest runs; speakTo builds
 * the speaking service with a "number" extra and then fires its engine's init callback by hand.
 * Preferences written through TestSupport decide whether the receiver starts the service at all,
 * what prefix is spoken and how many times. The last test goes from the SMS menu to its options
 * screen and checks that the checkbox writes the "smsname" flag that the first test depends on.
 */
package landetix.callernametalker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Telephony;
import android.speech.tts.TextToSpeech;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Collections;

/** An incoming SMS, the receiver in the manifest, and the service that speaks the sender. */
@RunWith(RobolectricTestRunner.class)
public class SmsAnnouncementTest {
    /**
     * The application sends each broadcast, and its shadow records every service or activity start
     * that the assertions inspect.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** A GSM SMS-DELIVER from +15550100 saying "Hi", as the radio hands it over. */
    private static final int[] PDU_BYTES = {0x00, 0x04, 0x08, 0x91, 0x51, 0x55, 0x10, 0x00, 0x00, 0x00,
            0x62, 0x21, 0x61, 0x21, 0x00, 0x00, 0x00, 0x02, 0xC8, 0x34};

    /**
     * The table is kept as ints so that values above 0x7F need no cast in the literal. The (byte)
     * cast keeps the low 8 bits, so 0xC8 (200) becomes -56.
     */
    private static byte[] pdu() {
        byte[] pdu = new byte[PDU_BYTES.length];
        for (int i = 0; i < pdu.length; i++) {
            pdu[i] = (byte) PDU_BYTES[i];
        }
        return pdu;
    }

    private void receiveSms() {
        // "pdus" (an array of byte arrays) and "format" are the extras that
        // Telephony.Sms.Intents.getMessagesFromIntent reads to rebuild the message.
        app.sendBroadcast(new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                .putExtra("pdus", new Object[]{pdu()}).putExtra("format", "3gpp"));
        // Broadcasts are delivered on the main looper, so idling it makes the receiver run before
        // the caller looks for a started service.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private TtsServiceSpeak speakTo(String number) {
        // startCommand(0, 1) delivers the intent with no flags and start id 1. The test reads the
        // service's tts field directly.
        TtsServiceSpeak service = Robolectric.buildService(TtsServiceSpeak.class, new Intent().putExtra("number", number)).create().startCommand(0, 1).get();
        // The shadow engine never calls the init listener by itself, so nothing is spoken until
        // the test reports SUCCESS here.
        shadowOf(service.tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return service;
    }

    @Test
    public void smsStartsTheSpeakerWithTheSenderOnlyWhenOn() {
        // While "smsname" is unset, the broadcast must start no service.
        receiveSms();
        assertNull(shadowOf(app).getNextStartedService());

        // commit writes the flag synchronously, so the next broadcast sees it.
        TestSupport.prefs().edit().putBoolean("smsname", true).commit();
        receiveSms();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(TtsServiceSpeak.class.getName(), started.getComponent().getClassName());
        // The receiver passes the sender under the same "number" key that speakTo uses.
        assertEquals("+15550100", started.getStringExtra("number"));
    }

    @Test
    public void speakerNamesTheSenderRepeatedlyThenStops() {
        TestSupport.contact("+15550100", "Bob");
        // With prefix "Text from" and a count of 2, the expected speech is the prefix, a space and
        // the contact name, queued twice.
        TestSupport.prefs().edit().putString("smsbefore", "Text from").putInt("enablesms", 2).commit();
        TtsServiceSpeak service = speakTo("+15550100");
        assertEquals(Collections.nCopies(2, "Text from Bob"), shadowOf(service.tts).getSpokenTextList());
        // Speaking does not stop the service at once. The stop only happens after the main looper
        // runs, as the next two lines show.
        assertFalse(shadowOf(service).isStoppedBySelf());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void emptyNumberStopsWithoutSpeaking() {
        // An empty number must make the service stop itself without queuing any speech.
        TtsServiceSpeak service = speakTo("");
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(shadowOf(service.tts).getSpokenTextList().isEmpty());
    }

    @Test
    public void smsMenuOpensOptionsWhoseCheckBoxIsStored() {
        // The permissions are granted before the menu is built, so the menu's setup already sees
        // them as held.
        shadowOf(app).grantPermissions(Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS);
        SmsMenuActivity menu = Robolectric.buildActivity(SmsMenuActivity.class).setup().get();
        menu.findViewById(R.id.callOptions).performClick();
        Intent options = shadowOf(menu).getNextStartedActivity();
        assertEquals(SmsOptions.class.getName(), options.getComponent().getClassName());

        // The intent recorded from the menu is reused, so the options screen gets exactly the
        // extras the menu sent.
        SmsOptions screen = Robolectric.buildActivity(SmsOptions.class, options).setup().get();
        screen.smsCheckBox.performClick();
        // Reading with a default of false makes this fail if the click stored nothing.
        assertTrue(TestSupport.prefs().getBoolean("smsname", false));
    }
}
