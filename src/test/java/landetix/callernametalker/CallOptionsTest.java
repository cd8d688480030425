/*
 * Checks, under Robolectric, the call announcer's option screens. CallOptions stores its check box
 * under "callername" and opens the repeat and phrase screens. PickCallOptions keeps exactly one of
 * four repeat counts checked, and AfterCallerName saves, confirms and speaks the phrase placed
 * before the name. Each test builds fresh activities, so stored preferences are what carry state
 * from one instance to the next.
 */
package landetix.callernametalker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

/** The call announcer's options: on/off, repeat count and the phrase before the name. */
@RunWith(RobolectricTestRunner.class)
public class CallOptionsTest {

    @Test
    public void checkBoxIsStoredAndShownAgainAndRowsOpenTheirScreens() {
        CallOptions options = Robolectric.buildActivity(CallOptions.class).setup().get();
        assertFalse(options.callerNameCheckBox.isChecked());
        options.callerNameCheckBox.performClick();
        assertTrue(TestSupport.prefs().getBoolean("callername", false));
        // A second instance shows the box checked, so its state comes from the stored preference
        // and not from the first screen.
        CallOptions again = Robolectric.buildActivity(CallOptions.class).setup().get();
        assertTrue(again.callerNameCheckBox.isChecked());

        options.repeatModeRow.performClick();
        Intent repeat = shadowOf(options).getNextStartedActivity();
        assertEquals(PickCallOptions.class.getName(), repeat.getComponent().getClassName());
        assertTrue(repeat.hasExtra("call"));
        options.messageBeforeRow.performClick();
        Intent before = shadowOf(options).getNextStartedActivity();
        assertEquals(AfterCallerName.class.getName(), before.getComponent().getClassName());
        assertEquals("before", before.getStringExtra("title"));
    }

    @Test
    public void repeatCountIsOneChoiceOfFour() {
        PickCallOptions pick = Robolectric.buildActivity(PickCallOptions.class, new Intent().putExtra("call", "call")).setup().get();
        // With nothing stored, three is the default: its box starts checked and disabled, so the
        // current choice cannot be unticked.
        assertTrue(pick.checkThree.isChecked());
        assertFalse(pick.checkThree.isEnabled());

        pick.checkTwo.performClick();
        // Tapping two stores 2 under "enablecall" and moves both the check and the disabled state
        // from three to two.
        assertEquals(2, TestSupport.prefs().getInt("enablecall", 3));
        assertTrue(pick.checkTwo.isChecked());
        assertFalse(pick.checkTwo.isEnabled());
        assertFalse(pick.checkThree.isChecked());
        assertTrue(pick.checkThree.isEnabled());
        for (CheckBox box : new CheckBox[]{pick.checkOne, pick.checkFour}) {
            assertFalse(box.isChecked());
        }
    }

    @Test
    public void phraseBeforeNameIsSavedConfirmedAndPlayed() {
        Intent intent = new Intent().putExtra("title", "before").putExtra("titlename", "Message Before Caller Name");
        AfterCallerName screen = Robolectric.buildActivity(AfterCallerName.class, intent).setup().get();
        // With the "before" title and no saved phrase, the field shows the default phrase.
        assertEquals("Incoming Call From", screen.yourname.getText().toString());

        screen.yourname.setText("Call from");
        screen.save.performClick();
        assertEquals("Call from", TestSupport.prefs().getString("before", null));
        // Saving also opens Alert to confirm it.
        Intent alert = shadowOf(screen).getNextStartedActivity();
        assertEquals(Alert.class.getName(), alert.getComponent().getClassName());

        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        screen.play.performClick();
        assertEquals("Call from", shadowOf(tts).getLastSpokenText());
        // An empty field speaks nothing and shows a toast instead, so the spoken list still holds
        // only the one earlier phrase.
        screen.yourname.setText("");
        screen.play.performClick();
        assertEquals("Enter Message", ShadowToast.getTextOfLatestToast());
        assertEquals(1, shadowOf(tts).getSpokenTextList().size());

        Alert box = Robolectric.buildActivity(Alert.class, alert).setup().get();
        assertEquals("Success", box.messagetv.getText().toString());
        // Back on the alert is ignored; only its cancel button finishes it, with result code 2.
        box.onBackPressed();
        assertFalse(box.isFinishing());
        box.cancel.performClick();
        assertEquals(2, shadowOf(box).getResultCode());
        assertTrue(box.isFinishing());
    }
}
