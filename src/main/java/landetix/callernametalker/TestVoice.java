/*
 * Lets the user type a phrase and hear it spoken by text-to-speech with the saved voice settings
 * for calls or for SMS; the "from" intent extra picks the set. onCreate styles the action bar
 * title, starts a native ad load, and creates the TextToSpeech engine, whose init callback applies
 * the locale, pitch and speech rate read from default SharedPreferences. It also shows a progress
 * dialog that cannot be cancelled while an interstitial loads. If the native ad fails,
 * NativeAdLoader is tried on a background thread. Back and Up show a loaded interstitial first,
 * and closing it finishes the activity; onDestroy releases the engine, ads and dialog.
 */
package landetix.callernametalker;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAd;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TestVoice extends AppCompatActivity {
    ActionBar actionBar;
    TextToSpeech tts;
    EditText nameInput;
    Button playButton;
    SharedPreferences prefs;
    Gson gson;
    NativeAdLoader loader;
    private LinearLayout adContainer;
    private LinearLayout nativeAdView;
    private NativeAd nativeAd;
    private AdChoicesView adChoicesView;
    private InterstitialAd interstitialAd;
    ProgressDialog progressDialog;
    Typeface typeface;

    /**
     * Set to true in onPause and back to false in onResume, so it is true while the activity is
     * not in the foreground.
     */
    boolean paused  = false;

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
        // Each resource is released in its own try block, so an exception from one does not stop
        // the others from being released; stop halts any speech in progress before shutdown frees
        // the engine.
        try {
            if(tts!=null){
                tts.stop();
                tts.shutdown();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        try{
            if(loader!=null){
                loader.destroy();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        try{
            if(interstitialAd!=null){
                interstitialAd.destroy();

            }
        }catch (Exception e){
            e.printStackTrace();
        }

        try{
            if(nativeAd!=null){
                nativeAd.destroy();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // The dialog is dismissed before super.onDestroy so its window is not left attached to an
        // activity that is being destroyed.
        if(progressDialog!=null){
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // If an interstitial is loaded, Up shows it instead of leaving, and
        // onInterstitialDismissed then finishes the activity; otherwise the activity finishes at
        // once. Every item still falls through to the super call for its return value.
        if (item.getItemId() == android.R.id.home) {
            if(interstitialAd!=null && interstitialAd.isAdLoaded()){
                interstitialAd.show();
            }else{
                finish();
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {

        // Back follows the same rule as Up: a loaded interstitial is shown first and its dismissal
        // finishes the activity, otherwise normal back handling runs.
        if(interstitialAd!=null && interstitialAd.isAdLoaded()){
            interstitialAd.show();
        }else{
            super.onBackPressed();
        }
    }


    /**
     * Fallback ad path, called when the native ad fails to load. The listener is set before the
     * task starts, so the loader already has it when the load completes. Only onLoaded puts
     * anything on screen.
     */
    void loadAdView(String adCode){

        loader = new NativeAdLoader(TestVoice.this, adCode);
        loader.setListener(new ContactEventListener() {
            @Override
            public void onFailed(String type) {
            }

            @Override
            public void onShown(String type) {
            }

            @Override
            public void onClicked(String type) {
            }

            // Only this callback builds the ad view from loader.adData; the other callbacks are left
            // empty. Any failure while building is swallowed and leaves the container without an
            // ad.
            @Override
            public void onLoaded(String type) {
                try {
                    LayoutInflater inflater = LayoutInflater.from(TestVoice.this);
                    // Inflating with attachToRoot false gives the view layout params from
                    // adContainer without adding it; it is added at the end, only after every
                    // field has been filled without an exception.
                    nativeAdView = (LinearLayout) inflater.inflate(R.layout.customnativesmallxml, adContainer, false);

                    ImageView nativeAdIcon = (ImageView) nativeAdView.findViewById(R.id.native_ad_icon);
                    android.widget.TextView nativeAdTitle = (android.widget.TextView) nativeAdView.findViewById(R.id.native_ad_title);
                    android.widget.TextView nativeAdBody = (android.widget.TextView) nativeAdView.findViewById(R.id.native_ad_body);

                    Button callAction = (Button)nativeAdView.findViewById(R.id.native_ad_call_to_action);
                    callAction.setText(loader.adData.callToAction);
                    nativeAdTitle.setText(loader.adData.title);
                    nativeAdBody.setText(loader.adData.body);
                    loader.loadImage(loader.adData.iconUrl, nativeAdIcon);
                    loader.bindButton(callAction);
                    adContainer.addView(nativeAdView);

                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onClosed(String type) {
            }

            @Override
            public void onImpression(String type) {
            }

        });

        // THREAD_POOL_EXECUTOR runs the load in parallel rather than queuing it behind other
        // AsyncTasks on the default serial executor.
        new LoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


    }

    /**
     * Runs loader.loadAd off the main thread. It has no onPostExecute, so results reach the
     * activity only through the listener set in loadAdView. Exceptions are printed and the task
     * returns null.
     */
    private class LoadTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try{
                if(loader!=null){
                    loader.loadAd();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            return null;
        }
    }



    /**
     * First ad attempt. Any error hands over to loadAdView("2"), and a successful load fills
     * adContainer.
     */
    private void loadNativeAd() {
        nativeAd = new NativeAd(this, "NATIVE_AD_PLACEMENT_ID");
        nativeAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError error) {

                loadAdView("2");

            }

            @Override
            public void onAdLoaded(Ad ad) {

                // Clears any earlier view registration before the ad is bound to the new views
                // below.
                if (nativeAd != null) {
                    nativeAd.unregisterView();
                }

                adContainer.setVisibility(View.VISIBLE);
                LayoutInflater inflater = LayoutInflater.from(TestVoice.this);
                // Unlike the fallback path, the view is added to the container before its fields
                // are filled, and the container is made visible first.
                nativeAdView = (LinearLayout) inflater.inflate(R.layout.nativesmallxmlbt, adContainer, false);
                adContainer.addView(nativeAdView);

                ImageView nativeAdIcon = (ImageView) nativeAdView.findViewById(R.id.native_ad_icon);
                android.widget.TextView nativeAdTitle = (android.widget.TextView) nativeAdView.findViewById(R.id.native_ad_title);
                android.widget.TextView nativeAdBody = (android.widget.TextView) nativeAdView.findViewById(R.id.native_ad_body);
                Button callAction = (Button)nativeAdView.findViewById(R.id.native_ad_call_to_action);
                RelativeLayout adChoices = (RelativeLayout)nativeAdView.findViewById(R.id.adChoices);
                callAction.setText(nativeAd.getAdCallToAction());

                nativeAdTitle.setText(nativeAd.getAdTitle());
                nativeAdBody.setText(nativeAd.getAdBody());
                NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), nativeAdIcon);

                // The AdChoices view is created and added only the first time a native ad loads in
                // this activity; later loads keep the existing one.
                if (adChoicesView == null) {
                    adChoicesView = new AdChoicesView(TestVoice.this, nativeAd, true);
                    adChoices.addView(adChoicesView);
                }

                // Only the call-to-action button and the icon are registered as clickable; the
                // title and body are not.
                List<View> clickView = new ArrayList<>();
                clickView.add(callAction);
                clickView.add(nativeAdIcon);

                nativeAd.registerViewForInteraction(adContainer, clickView);
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });

        nativeAd.loadAd();
    }


    /**
     * The interstitial is only preloaded here; it is shown from Up or Back.
     */
    private void loadInterstitialAd() {
        // Instantiate an InterstitialAd object.
        interstitialAd = new InterstitialAd(this, "INTERSTITIAL_AD_PLACEMENT_ID");
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDismissed(Ad ad) {
                finish();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Both a failure and a successful load remove the progress dialog, so the blocking
                // dialog from onCreate goes away whatever the result.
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
        setContentView(R.layout.activity_test_voice);
        actionBar = getSupportActionBar();

        // The asset font is loaded once and reused for the title span, the input field and the
        // play button.
        typeface = Typeface.createFromAsset(getAssets(), "Comme-Regular.ttf");
        SpannableString s = new SpannableString("Test Voice");
        // The span covers the whole title, from index 0 to its length.
        s.setSpan(new ActionbarCus("", typeface), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        actionBar.setTitle(s);
        actionBar.setDisplayHomeAsUpEnabled(true);

        prefs  = PreferenceManager.getDefaultSharedPreferences(this);
        gson = new Gson();
        adContainer = (LinearLayout)findViewById(R.id.adview);
        loadNativeAd();

        // Engine setup is asynchronous: locale, pitch and rate are applied only in onInit, so a
        // tap on play before then speaks with the engine defaults.
        tts = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                // When init reports ERROR, no settings are applied.
                if(status != TextToSpeech.ERROR) {

                    // The intent must carry a "from" extra. "callsettings", in any letter case,
                    // selects the call keys; any other value selects the sms keys.
                    if(getIntent().getStringExtra("from").equalsIgnoreCase("callsettings")){

                        Type type = new TypeToken<Locale>(){}.getType();
                        // The saved locale is stored as Gson JSON; when it deserializes to null,
                        // the engine language stays unchanged.
                        Locale lc = gson.fromJson(prefs.getString("lngcallobj", "NA"), type);

                        if(lc!=null){
                            tts.setLanguage(lc);
                        }

                        // The matching is case-insensitive and maps Very Low to 0.1, Low to 0.5,
                        // normal to 1.0, High to 1.5 and Very High to 2.0. For example, a stored
                        // "high" gives a pitch of 1.5. Any other value, including the "NA"
                        // default, leaves the pitch unchanged.
                        if (prefs.getString("pitchcall", "NA").equalsIgnoreCase("normal")) {
                            tts.setPitch(1.0f);
                        } else if (prefs.getString("pitchcall", "NA").equalsIgnoreCase("Very Low")) {
                            tts.setPitch(0.1f);
                        } else if (prefs.getString("pitchcall", "NA").equalsIgnoreCase("Low")) {
                            tts.setPitch(0.5f);
                        } else if (prefs.getString("pitchcall", "NA").equalsIgnoreCase("High")) {
                            tts.setPitch(1.5f);
                        } else if (prefs.getString("pitchcall", "NA").equalsIgnoreCase("Very High")) {
                            tts.setPitch(2.0f);
                        }

                        // The rate uses the same scale: Very Slow 0.1, Slow 0.5, normal 1.0, Fast
                        // 1.5, Very Fast 2.0. Unmatched values leave the engine rate unchanged.
                        if (prefs.getString("speechcall", "NA").equalsIgnoreCase("normal")) {
                            tts.setSpeechRate(1.0f);
                        } else if (prefs.getString("speechcall", "NA").equalsIgnoreCase("Very Slow")) {
                            tts.setSpeechRate(0.1f);
                        } else if (prefs.getString("speechcall", "NA").equalsIgnoreCase("Slow")) {
                            tts.setSpeechRate(0.5f);
                        } else if (prefs.getString("speechcall", "NA").equalsIgnoreCase("Fast")) {
                            tts.setSpeechRate(1.5f);
                        } else if (prefs.getString("speechcall", "NA").equalsIgnoreCase("Very Fast")) {
                            tts.setSpeechRate(2.0f);
                        }


                    }else{
                        // The SMS branch mirrors the call branch with the keys lngsmsobj, pitchsms
                        // and speechsms.
                        Type type = new TypeToken<Locale>(){}.getType();
                        Locale lc = gson.fromJson(prefs.getString("lngsmsobj", "NA"), type);

                        if(lc!=null){
                            tts.setLanguage(lc);
                        }

                        if (prefs.getString("pitchsms", "NA").equalsIgnoreCase("normal")) {
                            tts.setPitch(1.0f);
                        } else if (prefs.getString("pitchsms", "NA").equalsIgnoreCase("Very Low")) {
                            tts.setPitch(0.1f);
                        } else if (prefs.getString("pitchsms", "NA").equalsIgnoreCase("Low")) {
                            tts.setPitch(0.5f);
                        } else if (prefs.getString("pitchsms", "NA").equalsIgnoreCase("High")) {
                            tts.setPitch(1.5f);
                        } else if (prefs.getString("pitchsms", "NA").equalsIgnoreCase("Very High")) {
                            tts.setPitch(2.0f);
                        }


                        if (prefs.getString("speechsms", "NA").equalsIgnoreCase("normal")) {
                            tts.setSpeechRate(1.0f);
                        } else if (prefs.getString("speechsms", "NA").equalsIgnoreCase("Very Slow")) {
                            tts.setSpeechRate(0.1f);
                        } else if (prefs.getString("speechsms", "NA").equalsIgnoreCase("Slow")) {
                            tts.setSpeechRate(0.5f);
                        } else if (prefs.getString("speechsms", "NA").equalsIgnoreCase("Fast")) {
                            tts.setSpeechRate(1.5f);
                        } else if (prefs.getString("speechsms", "NA").equalsIgnoreCase("Very Fast")) {
                            tts.setSpeechRate(2.0f);
                        }
                    }
                }
            }
        });
        nameInput = (EditText) findViewById(R.id.yourname);
        nameInput.setTypeface(typeface);
        playButton = (Button) findViewById(R.id.play);
        playButton.setTypeface(typeface);
        // The field starts with a sample phrase, so the settings can be heard at once without
        // typing.
        nameInput.setText("Working great");
        playButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // QUEUE_FLUSH drops any utterance still playing, so a repeated tap restarts the
                // phrase instead of queuing it.
                tts.speak(nameInput.getText().toString(), TextToSpeech.QUEUE_FLUSH, null);
            }
        });

        try {
            // Because the dialog cannot be cancelled, it stays until an interstitial callback or
            // onDestroy dismisses it.
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Please Wait...");
            progressDialog.setCancelable(false);
        }catch (Exception e){
            e.printStackTrace();
        }

        // The dialog is shown before the interstitial load starts, so the listener's dismiss calls
        // find it already on screen.
        try {
            progressDialog.show();
            loadInterstitialAd();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
