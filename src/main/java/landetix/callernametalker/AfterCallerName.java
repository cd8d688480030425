/*
 * Screen for editing and previewing the phrase spoken before a caller's name or before an SMS
 * sender, chosen by the "title" intent extra ("before" or "smsbefore"). onCreate loads a native ad
 * into the adview container, starts a TextToSpeech engine set up from the call or SMS voice
 * preferences, fills the editor from shared preferences, and shows a blocking progress dialog
 * until an interstitial ad loads or fails. Save writes the text back to preferences and opens
 * Alert, and Play speaks it. Leaving through back or home shows the interstitial if it is loaded,
 * and closing that ad finishes the activity; onDestroy releases the speech engine, the ads and the
 * dialog.
 */
package landetix.callernametalker;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.lang.reflect.Type;
import java.util.Locale;

public class AfterCallerName extends AppCompatActivity {
    ActionBar actionBar;

    Typeface typeface;
    /**
     * Created in onCreate but given its language, pitch and rate only inside onInit; stopped and
     * shut down in onDestroy.
     */
    TextToSpeech tts;
    EditText yourname;
    Button play;
    Button save;
    com.google.gson.Gson gson;
    /**
     * Default shared preferences: the source of the saved phrases and of the call and SMS voice
     * settings, and the target of Save.
     */
    SharedPreferences sp;
    /**
     * Non-cancelable wait dialog shown while the interstitial loads; dismissed by the interstitial
     * listener or in onDestroy.
     */
    ProgressDialog progressDialog;

    /**
     * Container in the msgafter layout that receives the inflated native ad view.
     */
    private LinearLayout adviewlayout;
    private LinearLayout adView;
    private InterstitialAd interstitialAd;
    /**
     * The current native ad loader. Starting the fallback replaces it, and AdLoadTask reads this
     * field at the moment it runs.
     */
    NativeAdLoader nativeadloader;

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

    @Override
    protected void onDestroy() {

        // Each resource is released in its own try block, so an exception from one does not skip
        // the others or the super call.
        try {
            if (tts != null) {
                tts.stop();
                tts.shutdown();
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

        try {
            if (nativeadloader != null) {
                nativeadloader.destroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Dismissing here stops the dialog from outliving the activity when the interstitial never
        // reported back.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();

    }

    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {

            // With no loaded interstitial, the home button finishes at once. With one, the ad is
            // shown and the call falls through to super; the activity then finishes from
            // onInterstitialDismissed.
            if (interstitialAd == null || !interstitialAd.isAdLoaded()) {
                finish();
                return true;
            }
            interstitialAd.show();

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Same rule as the home button: a loaded interstitial is shown instead of going back, and
        // closing it finishes the activity.
        if (interstitialAd == null || !interstitialAd.isAdLoaded()) {
            super.onBackPressed();
        } else {
            interstitialAd.show();
        }
    }

    /**
     * Builds a loader for the given ad id, attaches the listener that renders a successful ad, and
     * starts the network load off the UI thread through AdLoadTask.
     */
    void loadNativeAd(String adid){
        nativeadloader = new NativeAdLoader(AfterCallerName.this,adid);
        nativeadloader.setListener(new ContactEventListener() {
            @Override
            public void onLoaded(String msg) {
                try {
                    LayoutInflater inflater = LayoutInflater.from(AfterCallerName.this);
                    // Inflated with attachToRoot false so the fields can be bound before addView
                    // places the view. Any exception while binding is printed and swallowed, which
                    // leaves the container empty.
                    adView = (LinearLayout) inflater.inflate(R.layout.customnativesmallxml, adviewlayout, false);
                    ImageView iv_icon = (ImageView) adView.findViewById(R.id.native_ad_icon);
                    TextView tv_adTitle = (TextView) adView.findViewById(R.id.native_ad_title);
                    TextView tv_adbody = (TextView) adView.findViewById(R.id.native_ad_body);
                    Button mButton = (Button) adView.findViewById(R.id.native_ad_call_to_action);
                    mButton.setText(nativeadloader.adData.callToAction);
                    tv_adTitle.setText(nativeadloader.adData.title);
                    tv_adbody.setText(nativeadloader.adData.body);
                    nativeadloader.loadImage(nativeadloader.adData.iconUrl,iv_icon);
                    // Hands the call-to-action button to the loader, so that clicks on it go
                    // through the ad.
                    nativeadloader.bindButton(mButton);
                    adviewlayout.addView(adView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The fallback is started through runOnUiThread, so the new loader and its AdLoadTask
            // are created on the main thread no matter which thread reported the failure.
            @Override
            public void onFailed(String msg) {
                // retry with the fallback ad id
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadNativeAdFallback("1");
                    }
                });

            }

            @Override
            public void onShown(String msg) {

            }

            @Override
            public void onImpression(String msg) {

            }

            @Override
            public void onClosed(String msg) {

            }

            @Override
            public void onClicked(String msg) {

            }
        });
        new AdLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Same view binding as loadNativeAd, but onFailed here does nothing, so a failed fallback ends
     * the retry chain instead of looping.
     */
    void loadNativeAdFallback(String fallbackid){
        // Overwrites nativeadloader, so from here on onDestroy and AdLoadTask see only this
        // fallback loader.
        nativeadloader = new NativeAdLoader(AfterCallerName.this,fallbackid);
        nativeadloader.setListener(new ContactEventListener() {
            @Override
            public void onLoaded(String msg) {
                try {
                    LayoutInflater inflater = LayoutInflater.from(AfterCallerName.this);
                    adView = (LinearLayout) inflater.inflate(R.layout.customnativesmallxml, adviewlayout, false);
                    ImageView iv_icon = (ImageView) adView.findViewById(R.id.native_ad_icon);
                    TextView tv_adTitle = (TextView) adView.findViewById(R.id.native_ad_title);
                    TextView tv_adbody = (TextView) adView.findViewById(R.id.native_ad_body);
                    Button mButton = (Button) adView.findViewById(R.id.native_ad_call_to_action);
                    mButton.setText(nativeadloader.adData.callToAction);
                    tv_adTitle.setText(nativeadloader.adData.title);
                    tv_adbody.setText(nativeadloader.adData.body);
                    nativeadloader.loadImage(nativeadloader.adData.iconUrl,iv_icon);
                    nativeadloader.bindButton(mButton);
                    adviewlayout.addView(adView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String msg) {

            }

            @Override
            public void onShown(String msg) {

            }

            @Override
            public void onImpression(String msg) {

            }

            @Override
            public void onClosed(String msg) {

            }

            @Override
            public void onClicked(String msg) {

            }
        });
        new AdLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Runs loadAd on the shared thread pool. It reads the nativeadloader field when it runs, not
     * when it is created, and it prints and swallows any exception so a failed load cannot crash
     * the screen.
     */
    private class AdLoadTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                if (nativeadloader != null) {
                    nativeadloader.loadAd();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

    }

    /**
     * Set in onPause and cleared in onResume, so it is true while the activity is in the
     * background.
     */
    boolean paused = false;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(this, "YOUR_PLACEMENT_ID");
        interstitialAd.setAdListener(new InterstitialAdListener() {
            // Closing the interstitial is how back and home leave the screen once an ad has been
            // shown.
            @Override
            public void onInterstitialDismissed(Ad ad) {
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
            public void onInterstitialDisplayed(Ad ad) {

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
        setContentView(R.layout.msgafter);

        actionBar = getSupportActionBar();

        typeface = Typeface.createFromAsset(getAssets(), "Comme-Regular.ttf");
        // The action bar title comes from the titlename extra and is drawn in the Comme typeface
        // by an ActionbarCus span over the whole text.
        SpannableString s = new SpannableString(getIntent().getStringExtra("titlename"));
        s.setSpan(new ActionbarCus("", typeface), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        gson = new com.google.gson.Gson();
        actionBar.setTitle(s);
        actionBar.setDisplayHomeAsUpEnabled(true);

        sp = PreferenceManager
                .getDefaultSharedPreferences(this);

        // Must be looked up before loadNativeAd, because onLoaded adds the ad view to this
        // container.
        adviewlayout=(LinearLayout)findViewById(R.id.adview);
        // "2" is the primary ad id. A failure reported through onFailed retries once with "1".
        loadNativeAd("2");

        tts = new TextToSpeech(getApplicationContext(),
                new TextToSpeech.OnInitListener() {
                    @Override
                    public void onInit(int status) {

                        // Voice settings are applied only when the engine does not report ERROR.
                        // The title extra selects the set: "before" uses the call keys
                        // (lngcallobj, pitchcall, speechcall), and any other value uses the SMS
                        // keys.
                        if (status != TextToSpeech.ERROR) {

                            if (getIntent().getStringExtra("title").equalsIgnoreCase("before")) {

                                // The language is stored as a Gson-serialized Locale. A null
                                // result leaves the engine's default language in place.
                                Type type = new com.google.gson.reflect.TypeToken<Locale>() {
                                }.getType();
                                Locale obj = gson.fromJson(
                                        sp.getString("lngcallobj", "NA"), type);

                                if (obj != null) {
                                    tts.setLanguage(obj);
                                }

                                // Labels map to pitch multipliers and are compared without regard
                                // to case: Very Low 0.1, Low 0.5, normal 1.0, High 1.5, Very High
                                // 2.0. For example, a stored "high" sets 1.5, while the default
                                // "NA" or any other label leaves the pitch unchanged.
                                if (sp.getString("pitchcall", "NA").equalsIgnoreCase("normal")) {

                                    tts.setPitch(1.0f);


                                } else if (sp.getString("pitchcall", "NA")
                                        .equalsIgnoreCase("Very Low")) {

                                    tts.setPitch(0.1f);


                                } else if (sp.getString("pitchcall", "NA").equalsIgnoreCase(
                                        "Low")) {

                                    tts.setPitch(0.5f);


                                } else if (sp.getString("pitchcall", "NA").equalsIgnoreCase(
                                        "High")) {

                                    tts.setPitch(1.5f);


                                } else if (sp.getString("pitchcall", "NA").equalsIgnoreCase(
                                        "Very High")) {

                                    tts.setPitch(2.0f);


                                }
                                // Speech rate uses the same ladder: Very Slow 0.1, Slow 0.5,
                                // normal 1.0, Fast 1.5, Very Fast 2.0. An unmatched label leaves
                                // the rate as it is.
                                if (sp.getString("speechcall", "NA").equalsIgnoreCase("normal")) {

                                    tts.setSpeechRate(1.0f);

                                } else if (sp.getString("speechcall", "NA").equalsIgnoreCase(
                                        "Very Slow")) {

                                    tts.setSpeechRate(0.1f);

                                } else if (sp.getString("speechcall", "NA").equalsIgnoreCase(
                                        "Slow")) {

                                    tts.setSpeechRate(0.5f);

                                } else if (sp.getString("speechcall", "NA").equalsIgnoreCase(
                                        "Fast")) {

                                    tts.setSpeechRate(1.5f);


                                } else if (sp.getString("speechcall", "NA").equalsIgnoreCase(
                                        "Very Fast")) {

                                    tts.setSpeechRate(2.0f);

                                }

                            } else {


                                // The SMS branch mirrors the call branch, reading the lngsmsobj,
                                // pitchsms and speechsms keys instead.
                                Type type = new com.google.gson.reflect.TypeToken<Locale>() {
                                }.getType();
                                Locale obj = gson.fromJson(
                                        sp.getString("lngsmsobj", "NA"), type);

                                if (obj != null) {
                                    tts.setLanguage(obj);
                                }

                                if (sp.getString("pitchsms", "NA").equalsIgnoreCase("normal")) {

                                    tts.setPitch(1.0f);


                                } else if (sp.getString("pitchsms", "NA")
                                        .equalsIgnoreCase("Very Low")) {

                                    tts.setPitch(0.1f);


                                } else if (sp.getString("pitchsms", "NA").equalsIgnoreCase("Low")) {

                                    tts.setPitch(0.5f);


                                } else if (sp.getString("pitchsms", "NA").equalsIgnoreCase("High")) {

                                    tts.setPitch(1.5f);


                                } else if (sp.getString("pitchsms", "NA").equalsIgnoreCase("Very High")) {

                                    tts.setPitch(2.0f);


                                }
                                if (sp.getString("speechsms", "NA").equalsIgnoreCase("normal")) {

                                    tts.setSpeechRate(1.0f);

                                } else if (sp.getString("speechsms", "NA").equalsIgnoreCase("Very Slow")) {

                                    tts.setSpeechRate(0.1f);

                                } else if (sp.getString("speechsms", "NA").equalsIgnoreCase("Slow")) {

                                    tts.setSpeechRate(0.5f);

                                } else if (sp.getString("speechsms", "NA").equalsIgnoreCase("Fast")) {

                                    tts.setSpeechRate(1.5f);

                                } else if (sp.getString("speechsms", "NA").equalsIgnoreCase("Very Fast")) {

                                    tts.setSpeechRate(2.0f);

                                }


                            }


                        }

                    }

                });

        yourname = (EditText) findViewById(R.id.yourname);
        yourname.setTypeface(typeface);
        play = (Button) findViewById(R.id.play);
        save = (Button) findViewById(R.id.save);

        play.setTypeface(typeface);
        save.setTypeface(typeface);

        // Fills the field from the matching preference, falling back to a default phrase, and puts
        // the cursor after the text. A title other than the two known values leaves the field
        // empty, and Save then does nothing.
        if (getIntent().getStringExtra("title").equalsIgnoreCase("before")) {
            yourname.setHint("Before Caller Name");

            yourname.setText(sp.getString("before", "Incoming Call From"));
            yourname.setSelection(yourname.getText().length());
        } else if (getIntent().getStringExtra("title").equalsIgnoreCase("smsbefore")) {
            yourname.setHint("Before SMS Name");

            yourname.setText(sp.getString("smsbefore", "Message From"));
            yourname.setSelection(yourname.getText().length());
        }

        save.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (getIntent().getStringExtra("title").equalsIgnoreCase("before")) {

                    // Saves under the same key the field was loaded from. commit writes
                    // synchronously, so the value is stored before Alert appears.
                    sp.edit().putString("before", yourname.getText().toString())
                            .commit();

                    Intent intent = new Intent(AfterCallerName.this,
                            Alert.class);
                    intent.putExtra("alert", "Success");
                    startActivityForResult(intent, 1);

                } else if (getIntent().getStringExtra("title").equalsIgnoreCase("smsbefore")) {

                    sp.edit().putString("smsbefore", yourname.getText().toString())
                            .commit();

                    Intent intent = new Intent(AfterCallerName.this,
                            Alert.class);
                    intent.putExtra("alert", "Success");
                    startActivityForResult(intent, 1);

                }

            }
        });

        play.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Empty input shows a toast instead of speaking. QUEUE_FLUSH drops anything still
                // being spoken, so a repeated tap restarts the phrase.
                if (yourname.getText().toString().length() > 0) {

                    String name = yourname.getText().toString();

                    if (name != null) {
                        tts.speak(name, TextToSpeech.QUEUE_FLUSH, null);
                    }

                } else {
                    Toast.makeText(AfterCallerName.this, "Enter Message",
                            Toast.LENGTH_SHORT).show();
                }

            }
        });

        try {
            // Created before the interstitial load so its listener can dismiss it. Because it is
            // not cancelable, the user waits until the ad loads or fails.
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Please Wait...");
            progressDialog.setCancelable(false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The dialog is shown before loadInterstitialAd, so it is already visible while the
            // request is pending.
            progressDialog.show();
            loadInterstitialAd();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
