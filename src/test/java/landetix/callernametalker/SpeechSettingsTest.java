/*
 * Tests for the rate, pitch and language list screens and for the voice test screen. Each screen
 * is opened with a "from" extra, either "callsettings" or "smssettings", and the tests check that
 * the choice lands under the matching call or SMS key while the other key stays absent. rows waits
 * for the RecyclerView to lay out its children. tap clicks the row with a given label, idles the
 * looper once and returns the view now at that row's position. The language test seeds which
 * locales the engine supports, reads the chosen locale back from its Gson JSON, and checks that
 * TestVoice applies it and speaks.
 */
package landetix.callernametalker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckedTextView;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** The rate, pitch and language lists, and the voice test that reads what they store. */
@RunWith(RobolectricTestRunner.class)
public class SpeechSettingsTest {

    /**
     * Only attached children are collected, so a row scrolled out of view would be missing. The
     * wait covers adapters that fill after setup.
     */
    private static List<CheckedTextView> rows(RecyclerView list) throws Exception {
        TestSupport.idleUntil(() -> list.getChildCount() > 0);
        List<CheckedTextView> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add((CheckedTextView) list.getChildAt(i));
        }
        return rows;
    }

    private static CheckedTextView tap(RecyclerView list, String label) throws Exception {
        for (CheckedTextView row : rows(list)) {
            if (row.getText().toString().equals(label)) {
                row.performClick();
                // The condition is always true, so this idles the main looper exactly once and
                // lets the click's work and any rebind finish.
                TestSupport.idleUntil(() -> true);
                // The view is fetched again at the same index because the adapter may rebind or
                // replace it after the click. The returned view then shows the current checked
                // state.
                return (CheckedTextView) list.getChildAt(list.indexOfChild(row));
            }
        }
        // An unknown label fails the test instead of returning null.
        throw new AssertionError("no row " + label);
    }

    @Test
    public void speechRateInCallModeStoresTheTappedLabel() throws Exception {
        SpeechRate screen = Robolectric.buildActivity(SpeechRate.class, new Intent().putExtra("from", "callsettings")).setup().get();
        tap(screen.recyclerView, "Fast");
        assertEquals("Fast", TestSupport.prefs().getString("speechcall", null));
        assertFalse(TestSupport.prefs().contains("speechsms"));
        // Exactly the tapped row is checked; every other row is unchecked.
        for (CheckedTextView row : rows(screen.recyclerView)) {
            assertEquals(row.getText().toString().equals("Fast"), row.isChecked());
        }
    }

    @Test
    public void pitchInSmsModeStoresUnderTheSmsKey() throws Exception {
        PitchRate screen = Robolectric.buildActivity(PitchRate.class, new Intent().putExtra("from", "smssettings")).setup().get();
        // The checked state is read from the view after rebinding, not from the view that was
        // clicked.
        assertTrue(tap(screen.recyclerView, "Very Low").isChecked());
        assertEquals("Very Low", TestSupport.prefs().getString("pitchsms", null));
        assertFalse(TestSupport.prefs().contains("pitchcall"));
    }

    @Test
    public void chosenLanguageIsListedStoredAndUsedByTheVoiceTest() throws Exception {
        // The engine has United States English only with a variant: en_US itself answers LANG_COUNTRY_AVAILABLE.
        ShadowTextToSpeech.addLanguageAvailability(new Locale("en", "US", "POSIX"));
        Intent call = new Intent().putExtra("from", "callsettings");
        SpeechLanguage screen = Robolectric.buildActivity(SpeechLanguage.class, call).setup().get();
        // The list rows are awaited only after this SUCCESS callback, because the shadow engine
        // never calls init by itself.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        List<String> labels = new ArrayList<>();
        for (CheckedTextView row : rows(screen.recyclerView)) {
            labels.add(row.getText().toString());
        }
        // The US locale is listed. UK was never registered, so it is absent, and the POSIX variant
        // does not appear under its own display name.
        assertTrue(labels.contains(Locale.US.getDisplayName()));
        assertFalse(labels.contains(Locale.UK.getDisplayName()));
        assertFalse(labels.contains(new Locale("en", "US", "POSIX").getDisplayName()));

        tap(screen.recyclerView, Locale.US.getDisplayName());
        // The choice is stored as Gson JSON under "lngcallobj", and decoding it must give back a
        // Locale equal to Locale.US.
        assertEquals(Locale.US, new Gson().fromJson(TestSupport.prefs().getString("lngcallobj", null), Locale.class));

        // The same call-mode intent makes TestVoice read the call keys that were just written.
        TestVoice voice = Robolectric.buildActivity(TestVoice.class, call).setup().get();
        // The last instance is the engine that TestVoice created during setup.
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // The stored language must already be set on the engine once init succeeds.
        assertEquals(Locale.US, shadowOf(tts).getCurrentLanguage());
        voice.playButton.performClick();
        assertEquals("Working great", shadowOf(tts).getLastSpokenText());
    }
}
