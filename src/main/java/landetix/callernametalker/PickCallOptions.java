/*
 * Lets the user pick one of four numbered options for either calls or SMS, depending on whether
 * the launching intent carries a "call" or an "sms" extra. The choice is stored as an int under
 * "enablecall" or "enablesms" in the default shared preferences. The four checkboxes act as a
 * radio group: the chosen box is checked and disabled, and picking another one re-enables the old
 * box. A native ad is loaded into the ad container on a background task with one fallback source,
 * while an interstitial loads behind a blocking progress dialog. Leaving by back or the up arrow
 * shows the interstitial if it has loaded, and closing that ad finishes the activity.
 */
package landetix.callernametalker;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

public class PickCallOptions extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener {

    /**
     * Indexes 1 to 4 in checkOption and uncheckOption map to these boxes in this order.
     */
    CheckBox checkOne, checkTwo, checkThree, checkFour;
    SharedPreferences prefs;
    ActionBar actionBar;
    Typeface typeface;
    private InterstitialAd interstitialAd;
    ProgressDialog progressDialog;
    /**
     * Set to true in onPause and back to false in onResume.
     */
    boolean paused = false;
    private LinearLayout adContainer;
    private LinearLayout adView;
    /**
     * Replaced on each load attempt. The background task and the onLoaded callbacks read whichever
     * loader this field holds at the moment they run.
     */
    NativeAdLoader adLoader;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // With a loaded interstitial the activity is not finished here; onInterstitialDismissed
        // finishes it once the user closes the ad.
        if (item.getItemId() == android.R.id.home) {
            if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                interstitialAd.show();
            } else {
                finish();
            }
        }

        // The superclass is still called after home is handled, so its own handling runs as well.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Same rule as the up arrow: the ad is shown instead of going back, and the activity
        // finishes when the ad is dismissed.
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Reverses checkOption for the given index, and any value outside 1 to 4 does nothing.
     * Re-enabling the box lets the user tap it again later.
     */
    void uncheckOption(int option) {
        switch (option) {
            case 1:
                // A programmatic setChecked fires onCheckedChanged when the state actually
                // changes. That nested call sees the preference still holding this index and
                // returns without doing anything.
                checkOne.setChecked(false);
                checkOne.setEnabled(true);
                break;

            case 2:
                checkTwo.setChecked(false);
                checkTwo.setEnabled(true);
                break;

            case 3:
                checkThree.setChecked(false);
                checkThree.setEnabled(true);
                break;

            case 4:
                checkFour.setChecked(false);
                checkFour.setEnabled(true);
                break;

            default:
                break;
        }
    }

    /**
     * Marks the given index as the current choice by checking the box and disabling it, so the
     * user cannot untick it. A value outside 1 to 4, such as an out-of-range stored preference,
     * leaves every box untouched.
     */
    void checkOption(int option) {

        switch (option) {
            case 1:
                checkOne.setChecked(true);
                checkOne.setEnabled(false);
                break;

            case 2:
                checkTwo.setChecked(true);
                checkTwo.setEnabled(false);
                break;

            case 3:
                checkThree.setChecked(true);
                checkThree.setEnabled(false);
                break;

            case 4:
                checkFour.setChecked(true);
                checkFour.setEnabled(false);
                break;

            default:
                break;
        }
    }

    /**
     * Runs adLoader.loadAd on a pool thread so the load stays off the UI thread. Any exception is
     * printed and swallowed, so a throw here reaches none of the listener callbacks.
     */
    private class PickCallOptionsAdTask extends AsyncTask<Void, Integer, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // The field is read when the task runs, not when it is created, so the task loads
                // whichever loader was assigned most recently.
                if (adLoader != null) {
                    adLoader.loadAd();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Tries source "2" first. On failure, onFailed switches once to loadAd("1"), which has no
     * retry of its own, so at most two sources are tried.
     */
    void loadAdWithFallback(String s) {
        // Destroyed and replaced when the retry runs; onDestroy destroys the last loader.
        adLoader = new NativeAdLoader(this, s);
        adLoader.setListener(new ContactEventListener() {
            @Override
            public void onFailed(String type) {
                // On failure, retry with the other ad source
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Posted to the UI thread because loadAd builds a new loader, and that
                        // loader's onLoaded later changes the view hierarchy.
                        loadAd("1");
                    }
                });
            }

            @Override
            public void onShown(String type) {

            }

            // Inflates the small native layout without attaching it (attachToRoot false) and fills
            // the title, body and call-to-action from the loader's adData. It then loads the icon,
            // binds the button and appends the view to the container. Any exception, such as
            // adData being absent, is printed and the ad is skipped.
            @Override
            public void onLoaded(String type) {
                try {
                    LayoutInflater inflater = LayoutInflater.from(PickCallOptions.this);
                    adView = (LinearLayout) inflater.inflate(R.layout.customnativesmallxml, adContainer, false);

                    ImageView adIcon = (ImageView) adView.findViewById(R.id.native_ad_icon);
                    TextView adTitle = (TextView) adView.findViewById(R.id.native_ad_title);
                    TextView adBody = (TextView) adView.findViewById(R.id.native_ad_body);
                    Button adCallToAction = (Button) adView.findViewById(R.id.native_ad_call_to_action);

                    adCallToAction.setText(adLoader.adData.callToAction);
                    adTitle.setText(adLoader.adData.title);
                    adBody.setText(adLoader.adData.body);

                    adLoader.loadImage(adLoader.adData.iconUrl, adIcon);
                    adLoader.bindButton(adCallToAction);

                    adContainer.addView(adView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onImpression(String type) {

            }

            @Override
            public void onClicked(String type) {

            }

            @Override
            public void onClosed(String type) {

            }
        });

        // executeOnExecutor with the thread pool is used rather than execute, so this load does
        // not wait behind other AsyncTasks on the serial executor.
        new PickCallOptionsAdTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Makes a single attempt from the given source. Its onFailed does nothing, so if this source
     * fails too, the container gets no ad.
     */
    void loadAd(String s) {
        if (adLoader != null) {
            // Releases the loader that failed before the field is replaced.
            adLoader.destroy();
        }
        adLoader = new NativeAdLoader(this, s);
        adLoader.setListener(new ContactEventListener() {
            @Override
            public void onFailed(String type) {

            }

            @Override
            public void onShown(String type) {

            }

            // Renders the same way as the onLoaded in loadAdWithFallback, reading the replacement
            // loader through the field.
            @Override
            public void onLoaded(String type) {
                try {
                    LayoutInflater inflater = LayoutInflater.from(PickCallOptions.this);
                    adView = (LinearLayout) inflater.inflate(R.layout.customnativesmallxml, adContainer, false);

                    ImageView adIcon = (ImageView) adView.findViewById(R.id.native_ad_icon);
                    TextView adTitle = (TextView) adView.findViewById(R.id.native_ad_title);
                    TextView adBody = (TextView) adView.findViewById(R.id.native_ad_body);
                    Button adCallToAction = (Button) adView.findViewById(R.id.native_ad_call_to_action);

                    adCallToAction.setText(adLoader.adData.callToAction);
                    adTitle.setText(adLoader.adData.title);
                    adBody.setText(adLoader.adData.body);

                    adLoader.loadImage(adLoader.adData.iconUrl, adIcon);
                    adLoader.bindButton(adCallToAction);

                    adContainer.addView(adView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onImpression(String type) {

            }

            @Override
            public void onClicked(String type) {

            }

            @Override
            public void onClosed(String type) {

            }
        });

        new PickCallOptionsAdTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void loadInterstitialAd() {
        // onError and onAdLoaded both dismiss the progress dialog, so the dialog closes whether or
        // not an ad arrives.
        interstitialAd = new InterstitialAd(this, "YOUR_INTERSTITIAL_PLACEMENT_ID");
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Completes the exit that onBackPressed or the up arrow put off in order to show
                // the ad.
                finish();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                try {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                try {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        interstitialAd.loadAd();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before the ad container and checkboxes are looked up by id.
        setContentView(R.layout.repeatmode);
        actionBar = getSupportActionBar();
        typeface = Typeface.createFromAsset(getAssets(), "Comme-Regular.ttf");

        SpannableString s = new SpannableString("Repeat");
        s.setSpan(new ActionbarCus("", typeface), 0, s.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        actionBar.setTitle(s);

        actionBar.setDisplayHomeAsUpEnabled(true);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        adContainer = (LinearLayout) findViewById(R.id.adview);
        // Source "2" is tried first, and the fallback in onFailed retries with "1".
        loadAdWithFallback("2");

        checkOne = (CheckBox) findViewById(R.id.chkOne);
        checkTwo = (CheckBox) findViewById(R.id.chktwo);
        checkThree = (CheckBox) findViewById(R.id.chkthree);
        checkFour = (CheckBox) findViewById(R.id.chkfour);

        // "call" takes priority when both extras are present. The defaults are 3 for calls and 1
        // for SMS, so on a first launch box 3 or box 1 shows as chosen. With neither extra, no box
        // is checked.
        if (getIntent().hasExtra("call")) {
            checkOption(prefs.getInt("enablecall", 3));
        } else if (getIntent().hasExtra("sms")) {
            checkOption(prefs.getInt("enablesms", 1));
        }

        // The listeners are attached after the initial checkOption, so restoring the saved choice
        // neither runs onCheckedChanged nor writes preferences.
        checkOne.setOnCheckedChangeListener(this);
        checkTwo.setOnCheckedChangeListener(this);
        checkThree.setOnCheckedChangeListener(this);
        checkFour.setOnCheckedChangeListener(this);

        try {
            progressDialog = new ProgressDialog(PickCallOptions.this);
            progressDialog.setMessage("Please Wait...");
            // Not cancelable, so it blocks the screen until an interstitial callback dismisses it.
            progressDialog.setCancelable(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // If show throws, the interstitial is never requested, because both calls share one
            // try block.
            progressDialog.show();
            loadInterstitialAd();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.chkOne:

                if (getIntent().hasExtra("call")) {
                    if (prefs.getInt("enablecall", 3) != 1) {
                        uncheckOption(prefs.getInt("enablecall", 3));
                        checkOption(1);
                        // Written after uncheckOption so the nested callback still reads the old
                        // index. commit writes to storage synchronously before returning.
                        prefs.edit().putInt("enablecall", 1).commit();
                    }
                } else if (getIntent().hasExtra("sms")) {
                    if (prefs.getInt("enablesms", 1) != 1) {
                        uncheckOption(prefs.getInt("enablesms", 1));
                        checkOption(1);
                        prefs.edit().putInt("enablesms", 1).commit();
                    }
                }
                break;

            case R.id.chktwo:
                if (getIntent().hasExtra("call")) {
                    if (prefs.getInt("enablecall", 3) != 2) {
                        uncheckOption(prefs.getInt("enablecall", 3));
                        checkOption(2);
                        prefs.edit().putInt("enablecall", 2).commit();
                    }
                } else if (getIntent().hasExtra("sms")) {
                    if (prefs.getInt("enablesms", 1) != 2) {
                        uncheckOption(prefs.getInt("enablesms", 1));
                        checkOption(2);
                        prefs.edit().putInt("enablesms", 2).commit();
                    }
                }
                break;

            case R.id.chkthree:
                if (getIntent().hasExtra("call")) {
                    if (prefs.getInt("enablecall", 3) != 3) {
                        uncheckOption(prefs.getInt("enablecall", 3));
                        checkOption(3);
                        prefs.edit().putInt("enablecall", 3).commit();
                    }
                } else if (getIntent().hasExtra("sms")) {
                    if (prefs.getInt("enablesms", 1) != 3) {
                        uncheckOption(prefs.getInt("enablesms", 1));
                        checkOption(3);
                        prefs.edit().putInt("enablesms", 3).commit();
                    }
                }
                break;

            case R.id.chkfour:
                if (getIntent().hasExtra("call")) {
                    if (prefs.getInt("enablecall", 3) != 4) {
                        uncheckOption(prefs.getInt("enablecall", 3));
                        checkOption(4);
                        prefs.edit().putInt("enablecall", 4).commit();
                    }
                } else if (getIntent().hasExtra("sms")) {
                    if (prefs.getInt("enablesms", 1) != 4) {
                        uncheckOption(prefs.getInt("enablesms", 1));
                        checkOption(4);
                        prefs.edit().putInt("enablesms", 4).commit();
                    }
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        try {
            // Each release has its own try block, so a failure in one still lets the next one run.
            if (adLoader != null) {
                adLoader.destroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (interstitialAd != null) {
                interstitialAd.destroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Dismissed before super.onDestroy so the dialog is not left showing over an activity that
        // is being destroyed.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
    }
}
