/*
 * Lets the user pick a text-to-speech language from the locales the device's TTS engine fully
 * supports, with ads wrapped around the screen. onCreate starts three asynchronous jobs: a native
 * ad that falls back to a NativeAdLoader on error, a TextToSpeech engine whose init callback fills
 * the locale list, and an interstitial that keeps a blocking progress dialog up until it loads or
 * fails. Back and the action-bar home button show the interstitial if it is ready. Its dismissal
 * then finishes the activity. onDestroy releases the engine, both ad sources and the dialog.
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
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAd;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SpeechLanguage extends AppCompatActivity {

    RecyclerView recyclerView;
    private LinearLayout adContainer;
    private InterstitialAd interstitialAd;
    ProgressDialog progressDialog;
    Typeface typeface;
    ActionBar actionBar;
    /**
     * Every locale the platform reports. onInit narrows these into availableLocales.
     */
    Locale[] locales;
    boolean paused=false;
    SharedPreferences preferences;
    private LinearLayout nativeAdView;
    private NativeAd nativeAd;
    private AdChoicesView adChoicesView;
    private RecyclerView.LayoutManager layoutManager;
    NativeAdLoader adLoader;
    /**
     * Filled only inside the TTS onInit callback, in the same order as locales, and then handed to
     * LanguageAdapter.
     */
    ArrayList<Locale> availableLocales;
    LanguageAdapter localeAdapter;
    TextToSpeech tts;
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // android.R.id.home is the up arrow enabled in onCreate.
        if (id == android.R.id.home) {
            // When the interstitial is ready, showing it takes the place of finish() here. The
            // activity ends later in onInterstitialDismissed. super.onOptionsItemSelected still
            // runs after either branch.
            if(interstitialAd!=null){
                if(interstitialAd.isAdLoaded()){
                    interstitialAd.show();
                }else {
                    finish();
                }

            }else {
                finish();

            }

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {

        // Same rule as the home button: a loaded interstitial is shown instead of leaving, and
        // default back handling runs only when there is no interstitial or it never loaded.
        if(interstitialAd!=null){
            if(interstitialAd.isAdLoaded()){
                interstitialAd.show();
            }else {
                super.onBackPressed();

            }

        }else {
            super.onBackPressed();

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused=true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused=false;
    }

    @Override
    protected void onDestroy() {
        // Each resource is released in its own try, so an exception from one release does not skip
        // the ones after it. The speech engine is stopped before it is shut down so any utterance
        // in progress is halted first.
        try {
            if(tts!=null){
                tts.stop();
                tts.shutdown();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        try {
            if(adLoader!=null){
                adLoader.destroy();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        try {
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
        // The dialog is dismissed before super.onDestroy so it is not left attached to the window
        // of a finished activity.
        if(progressDialog!=null){
            progressDialog.dismiss();
        }
        super.onDestroy();
    }
    /**
     * Only onLoaded does any work in this listener; it builds the ad view and adds it to
     * adContainer. Because it adds views, it has to be delivered on the UI thread. Loading itself
     * runs in AdLoadTask.
     */
    void loadAdByPlacement(String adPlacement) {
        // Replaces any earlier loader. This field is what AdLoadTask loads and what onDestroy
        // destroys.
        adLoader = new NativeAdLoader(this,adPlacement);
        adLoader.setListener(new ContactEventListener() {
            @Override
            public void onFailed(String type) {

            }

            @Override
            public void onClicked(String type) {

            }

            @Override
            public void onShown(String type) {

            }

            @Override
            public void onLoaded(String type) {
                try{
                    LayoutInflater inflater = LayoutInflater.from(SpeechLanguage.this);
                    // Inflated without attaching (false), so the view is filled before the single
                    // addView at the end. If any step throws, the catch means nothing is added to
                    // the container.
                    nativeAdView = (LinearLayout) inflater.inflate( R.layout.customnativesmallxml, adContainer, false);
                    ImageView nativeAdIcon = (ImageView) nativeAdView.findViewById(R.id.native_ad_icon);
                    TextView nativeAdTitle = (TextView) nativeAdView.findViewById(R.id.native_ad_title);
                    TextView nativeAdBody = (TextView) nativeAdView.findViewById(R.id.native_ad_body);
                    Button nativeAdCallToAction = (Button) nativeAdView.findViewById(R.id.native_ad_call_to_action);
                    nativeAdCallToAction.setText(adLoader.adData.callToAction);
                    nativeAdTitle.setText(adLoader.adData.title);
                    nativeAdBody.setText(adLoader.adData.body);
                    adLoader.loadImage(adLoader.adData.iconUrl,nativeAdIcon);
                    adLoader.bindButton(nativeAdCallToAction);
                    adContainer.addView(nativeAdView);
                }catch (Exception e){
                    e.printStackTrace();
                }
                }

            @Override
            public void onImpression(String type) {

            }

            @Override
            public void onClosed(String type) {

            }
        });
        // THREAD_POOL_EXECUTOR runs the task at once on a pool thread, instead of queuing it
        // behind other AsyncTasks on the default serial executor.
        new AdLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    private void loadFacebookNativeAd(){
        nativeAd = new NativeAd(SpeechLanguage.this, "YOUR_NATIVE_PLACEMENT_ID");
        nativeAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError error) {
                // Any native ad error switches to the NativeAdLoader path with placement "2". That
                // path is the only way loadAdByPlacement is reached here.
                loadAdByPlacement("2");
            }

            @Override
            public void onAdLoaded(Ad ad) {
                if (nativeAd != null) {
                    // Clears any previous click binding before registerViewForInteraction below
                    // binds the new views.
                    nativeAd.unregisterView();
                }


                // The container is made visible only on this path. The fallback loader path adds
                // its view without changing visibility.
                adContainer.setVisibility(View.VISIBLE);
                LayoutInflater inflater = LayoutInflater.from(SpeechLanguage.this);

                nativeAdView = (LinearLayout) inflater.inflate(R.layout.nativesmallxmlbt, adContainer, false);
                adContainer.addView(nativeAdView);

                ImageView nativeAdIcon = (ImageView) nativeAdView.findViewById(R.id.native_ad_icon);
                TextView nativeAdTitle = (TextView) nativeAdView.findViewById(R.id.native_ad_title);
                TextView nativeAdBody = (TextView) nativeAdView.findViewById(R.id.native_ad_body);
                Button nativeAdCallToAction = (Button) nativeAdView.findViewById(R.id.native_ad_call_to_action);
                RelativeLayout adChoicesContainer = (RelativeLayout) nativeAdView.findViewById(R.id.adChoices);


                // Setting the Text.
                nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
                nativeAdTitle.setText(nativeAd.getAdTitle());
                nativeAdBody.setText(nativeAd.getAdBody());

                // Downloading and setting the ad icon.
                NativeAd.Image adIcon = nativeAd.getAdIcon();
                NativeAd.downloadAndDisplayImage(adIcon, nativeAdIcon);

                // Add the AdChoices icon
                if (adChoicesView == null) {

                    adChoicesView = new AdChoicesView(SpeechLanguage.this, nativeAd, true);
                    adChoicesContainer.addView(adChoicesView);
                }

                // Register the CTA button and the icon to listen for clicks.
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(nativeAdCallToAction);
                clickableViews.add(nativeAdIcon);
                // Clicks are bound through adContainer, but only the call-to-action button and the
                // icon act as clickable views.
                nativeAd.registerViewForInteraction(adContainer,clickableViews);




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

    private void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(SpeechLanguage.this, "YOUR_INTERSTITIAL_PLACEMENT_ID");
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDismissed(Ad ad) {

                // Dismissing the interstitial ends the activity, which completes the back or home
                // navigation that showed it.
                finish();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Both outcomes of the interstitial load release the blocking dialog from
                // onCreate. After an error, isAdLoaded stays false, so back and home fall through
                // to a plain finish.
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
                    if(progressDialog!=null){
                        progressDialog.dismiss();
                    }
                }catch (Exception e){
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
        setContentView(R.layout.activity_speech_language);

        actionBar = getSupportActionBar();
        // The font is loaded from assets once and applied to the title through a span covering the
        // whole string, from 0 to its length.
        typeface = Typeface.createFromAsset(getAssets(), "Comme-Regular.ttf");
        SpannableString s = new SpannableString("Change Speech Language");
        s.setSpan(new ActionbarCus("", typeface), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        actionBar.setTitle(s);
        actionBar.setDisplayHomeAsUpEnabled(true);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        adContainer = (LinearLayout)findViewById(R.id.adview);

        // The native ad is requested before the list is built. Its callback fills adContainer
        // whenever it arrives.
        loadFacebookNativeAd();



        recyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration itemDecorator = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);

        recyclerView.addItemDecoration(itemDecorator);

        availableLocales = new ArrayList<>();
        locales = Locale.getAvailableLocales();

        // The engine binds asynchronously, so the list stays without an adapter until onInit runs.
        tts = new TextToSpeech(this, new  TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                try{
                    for(int i=0;i<locales.length;i++){
                        // Only an exact LANG_COUNTRY_AVAILABLE result counts. A locale whose
                        // language is supported but not its country returns LANG_AVAILABLE and is
                        // dropped. One that also matches a variant returns
                        // LANG_COUNTRY_VAR_AVAILABLE, which is not equal, so it is dropped too.
                        if (tts.isLanguageAvailable(locales[i])==TextToSpeech.LANG_COUNTRY_AVAILABLE)
                        {
                            availableLocales.add(locales[i]);
                        }
                    }

                    // When no locale matches, no adapter is set and the list shows nothing.
                    if(availableLocales.size()>0){
                        localeAdapter = new LanguageAdapter(availableLocales, SpeechLanguage.this);
                        recyclerView.setAdapter(localeAdapter);
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        });

        try{
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Please Wait...");
            // Because it cannot be cancelled, only the interstitial callbacks or onDestroy close
            // it.
            progressDialog.setCancelable(false);


        }catch (Exception e){
            e.printStackTrace();
        }

        try{
            // The dialog is shown before the interstitial load starts, so the screen stays covered
            // until onAdLoaded or onError. If the show throws, loadInterstitialAd is skipped and
            // interstitialAd stays null.
            progressDialog.show();
            loadInterstitialAd();

        }catch (Exception e){
            e.printStackTrace();
        }

    }





    /**
     * Runs the fallback loader's network work off the main thread. It returns nothing and has no
     * onPostExecute, so results reach the screen only through the listener set in
     * loadAdByPlacement.
     */
    private class AdLoadTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {

            try{
                // adLoader is assigned before this task starts, and the check also covers a task
                // run without it.
                if(adLoader!=null){
                    adLoader.loadAd();
                }
            }catch (Exception e){
                e.printStackTrace();
            }

            return null;
        }
    }
}
