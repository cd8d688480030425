/*
 * Checks, under Robolectric, where each screen's controls lead. Home leads to the menu and
 * settings, and the menu to both announcer menus. The tests also cover the privacy policy screen,
 * the exit flow on back, the permission gate in front of CallOptions, the speech settings screens
 * in call and SMS mode, and the full-screen offer. Each test clicks the real listeners and reads
 * the next started intent from the activity's shadow. Only the target class and extras are
 * checked, unless a test builds the opened screen itself.
 */
package landetix.callernametalker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/** The menus and screens that Home leads to. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    /**
     * Takes the next started intent off the shadow's queue and returns its class name, or null
     * when nothing was started; each call consumes one intent, so two clicks need two calls in
     * order.
     */
    private static String started(android.app.Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void homeLeadsThroughMenuToBothAnnouncerMenusAndToSettings() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.callername).performClick();
        // The callername button on Home leads to MenuActivity, not straight to the call options.
        assertEquals(MenuActivity.class.getName(), started(home));
        home.findViewById(R.id.callsettings).performClick();
        assertEquals(CallSettings.class.getName(), started(home));

        // MenuActivity is built on its own, since the shadow only records Home's start request and
        // launches nothing.
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        menu.findViewById(R.id.callMenu).performClick();
        assertEquals(CallMenuActivity.class.getName(), started(menu));
        menu.findViewById(R.id.smsMenu).performClick();
        assertEquals(SmsMenuActivity.class.getName(), started(menu));
    }

    @Test
    public void privacyPolicyMenuShowsThePolicyParts() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The PopupMenu only supplies an empty Menu for Home to inflate its options into.
        Menu menu = new PopupMenu(home, home.findViewById(R.id.callername)).getMenu();
        home.onCreateOptionsMenu(menu);
        menu.performIdentifierAction(R.id.privacypolicy, 0);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(DisplayPData.class.getName(), intent.getComponent().getClassName());

        final DisplayPData policy = Robolectric.buildActivity(DisplayPData.class, intent).setup().get();
        // The policy text becomes visible some time after setup, so the test idles until the
        // container shows.
        TestSupport.idleUntil(() -> policy.policyContainer.getVisibility() == View.VISIBLE);
        assertTrue(policy.contentView.getText().toString().startsWith("This privacy policy"));
        // The info block should split into six lines on newlines, and the contact block further
        // down into two.
        assertEquals(6, policy.infoView.getText().toString().split("\n").length);
        assertTrue(policy.optOutView.getText().toString().contains("switched off"));
        assertTrue(policy.securityView.getText().toString().contains("neither stored"));
        assertEquals(2, policy.contactView.getText().toString().split("\n").length);
    }

    @Test
    public void backOnHomeAsksTheExitScreenWhenOnline() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // With the default connected network, back asks LastActivity for a result with request
        // code 1 instead of finishing.
        home.onBackPressed();
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(LastActivity.class.getName(), request.intent.getComponent().getClassName());
        assertEquals(1, request.requestCode);
        assertFalse(home.isFinishing());

        LastActivity cancelled = Robolectric.buildActivity(LastActivity.class, request.intent).setup().get();
        cancelled.cancelButton.performClick();
        assertTrue(cancelled.isFinishing());
        // The cancel result code is handed back to Home by hand, and Home stays open.
        shadowOf(home).receiveResult(request.intent, shadowOf(cancelled).getResultCode(), null);
        assertFalse(home.isFinishing());

        LastActivity exit = Robolectric.buildActivity(LastActivity.class, request.intent).setup().get();
        exit.exitButton.performClick();
        // Exit returns result code 1, and Home finishes on receiving it.
        assertEquals(1, shadowOf(exit).getResultCode());
        shadowOf(home).receiveResult(request.intent, shadowOf(exit).getResultCode(), null);
        assertTrue(home.isFinishing());
    }

    @Test
    public void backOnHomeLeavesAtOnceWhenOffline() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes MainActivity.isNetworkAvailable return false, so back
        // finishes Home without the exit screen.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.onBackPressed();
        assertNull(shadowOf(home).getNextStartedActivity());
        assertTrue(home.isFinishing());
    }

    @Test
    public void callMenuOpensCallOptionsOnlyWithItsPermissions() {
        // The result arrays below line up with these three permissions by index, so the order
        // matters.
        String[] permissions = {Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG};
        CallMenuActivity menu = Robolectric.buildActivity(CallMenuActivity.class).setup().get();
        menu.findViewById(R.id.callOptions).performClick();
        // Without granted permissions, the click requests all three with request code 2.
        assertEquals(2, shadowOf(menu).getLastRequestedPermission().requestCode);
        assertEquals(3, shadowOf(menu).getLastRequestedPermission().requestedPermissions.length);
        // Clears any intents queued so far, so the checks below see only what the permission
        // results start.
        shadowOf(menu).clearNextStartedActivities();

        // A -1 (denied) for the third permission keeps CallOptions closed; all zeros (granted)
        // then open it.
        menu.onRequestPermissionsResult(2, permissions, new int[]{0, 0, -1});
        assertNull(shadowOf(menu).getNextStartedActivity());
        menu.onRequestPermissionsResult(2, permissions, new int[]{0, 0, 0});
        assertEquals(CallOptions.class.getName(), started(menu));

        // Once the app holds all three permissions, the click opens CallOptions directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        menu.findViewById(R.id.callOptions).performClick();
        assertEquals(CallOptions.class.getName(), started(menu));

        // The button with id smsOptions opens CallerSettings in call mode, with "from" set to
        // "callsettings".
        menu.findViewById(R.id.smsOptions).performClick();
        Intent settings = shadowOf(menu).getNextStartedActivity();
        assertEquals(CallerSettings.class.getName(), settings.getComponent().getClassName());
        assertEquals("callsettings", settings.getStringExtra("from"));
    }

    @Test
    public void settingsOpenEachSpeechScreenInTheChosenMode() {
        CallSettings hub = Robolectric.buildActivity(CallSettings.class).setup().get();
        List<String> modes = new ArrayList<>();
        // The two hub buttons differ only in the "from" extra, collected here in click order.
        for (int id : new int[]{R.id.callsettings, R.id.smssettings}) {
            hub.findViewById(id).performClick();
            Intent intent = shadowOf(hub).getNextStartedActivity();
            assertEquals(CallerSettings.class.getName(), intent.getComponent().getClassName());
            modes.add(intent.getStringExtra("from"));
        }
        assertEquals(List.of("callsettings", "smssettings"), modes);

        CallerSettings call = Robolectric.buildActivity(CallerSettings.class, new Intent().putExtra("from", "callsettings")).setup().get();
        // The "from" extra alone decides the action-bar title.
        assertEquals("Call Settings", call.getSupportActionBar().getTitle().toString());
        CallerSettings sms = Robolectric.buildActivity(CallerSettings.class, new Intent().putExtra("from", "smssettings")).setup().get();
        assertEquals("SMS Settings", sms.getSupportActionBar().getTitle().toString());

        // buttons and screens are parallel arrays: the button at index i must open the screen at
        // index i, each passing the SMS mode on.
        int[] buttons = {R.id.cspeechrate, R.id.cspeechlng, R.id.cpitch, R.id.testvoice};
        Class<?>[] screens = {SpeechRate.class, SpeechLanguage.class, PitchRate.class, TestVoice.class};
        for (int i = 0; i < buttons.length; i++) {
            sms.findViewById(buttons[i]).performClick();
            Intent intent = shadowOf(sms).getNextStartedActivity();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            assertEquals("smssettings", intent.getStringExtra("from"));
        }
    }

    @Test
    public void fullAdShowsTheOfferAndReportsClickAndClose() {
        final List<String> reports = new ArrayList<>();
        // FullAd reads its callback from a static field, so it is set before the screen is built
        // and cleared in finally to keep it out of other tests.
        FullAd.callback = new SpeechCallback() {
            @Override
            public void onOfferClicked(String page) {
                reports.add("clicked " + page);
            }

            @Override
            public void onOfferClosed(String page) {
                reports.add("closed " + page);
            }
        };
        // The colours are hex strings, and the title, description and button text colours are
        // checked against Color constants.
        Intent offer = new Intent().putExtra("offerName", "Flash Alerts").putExtra("offerDesc", "Blink on calls")
                .putExtra("mainbackground", "#FFFFFF").putExtra("titlebackground", "#FF0000")
                .putExtra("descbackground", "#00FF00").putExtra("buttbackground", "#0000FF")
                .putExtra("butttextbackground", "#FFFFFF").putExtra("butttext", "Install")
                .putExtra("trackingUrl", "https://example.com/offer").putExtra("page", "home");
        try {
            FullAd ad = Robolectric.buildActivity(FullAd.class, offer).setup().get();
            assertEquals("Flash Alerts", ad.appNameView.getText().toString());
            assertEquals(Color.RED, ad.appNameView.getCurrentTextColor());
            assertEquals("Blink on calls", ad.appDescriptionView.getText().toString());
            assertEquals(Color.GREEN, ad.appDescriptionView.getCurrentTextColor());
            assertEquals("Install", ad.downloadButton.getText().toString());
            assertEquals(Color.WHITE, ad.downloadButton.getCurrentTextColor());

            // The download button opens the trackingUrl extra as a view intent and reports the
            // page as clicked.
            ad.downloadButton.performClick();
            Intent view = shadowOf(ad).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals("https://example.com/offer", view.getDataString());

            // Close finishes the screen and reports the same page as closed, after the click
            // report.
            ad.closeButton.performClick();
            assertTrue(ad.isFinishing());
            assertEquals(List.of("clicked home", "closed home"), reports);
        } finally {
            FullAd.callback = null;
        }
    }
}
