/*
 * A call or SMS voice settings screen, chosen by the required "from" extra. That extra sets the
 * title and is forwarded to four sub-screens: speech rate, language, pitch and test voice. A
 * native ad is requested first. If it fails, its error callback falls back to NativeAdLoader with
 * id "2". That loader loads on the thread-pool executor and fills a custom small layout through
 * its onLoaded callback. adController, when set, is enabled while the activity is paused and
 * disabled while it is resumed. onDestroy releases both ad sources independently.
 */
package landetix.callernametalker;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.Spanned;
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
import com.facebook.ads.NativeAd;

import java.util.ArrayList;
import java.util.List;

public class CallerSettings extends AppCompatActivity {
    ActionBar actionBar;
    SharedPreferences preferences;
    Button speechRateButton,speechLanguageButton,pitchButton,testVoiceButton;
    NativeAdLoader adLoader;
    ProgressDialog progressDialog;
    Typeface typeface;
    private LinearLayout adView;
    private LinearLayout adContainer;
    private NativeAd nativeAd;
    private AdChoicesView adChoicesView;
    /**
     * True between onPause and onResume.
     */
    boolean paused=false;
    /**
     * Toggled only through null checks in onPause and onResume, so nothing happens unless it has
     * been assigned.
     */
    PostbackClient adController;
    @Override
    protected void onPause() {
        super.onPause();
        paused=true;
        // Enabled while the screen is in the background, then switched back off in onResume.
        if (adController!= null) {
            adController.setEnabled(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused=false;
        if (adController != null) {
            adController.setEnabled(false);
        }
    }

    @Override
    protected void onDestroy() {

        // Separate try blocks mean a failure releasing the fallback loader still lets the native
        // ad be destroyed and super.onDestroy() run.
        try{
            if(adLoader!=null){
                adLoader.destroy();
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
        super.onDestroy();
    }

    /**
     * Fallback ad path, reached from the native ad's onError with "2"; adId goes to
     * NativeAdLoader unchanged.
     */
    void loadAds(String adId){
        // Kept in the field so the listener can read adData, AdLoadTask can call loadAd, and
        // onDestroy can release it.
        adLoader = new NativeAdLoader(CallerSettings.this, adId);
        adLoader.setListener(new ContactEventListener() {
            @Override
            public void onLoaded(String s) {
                // Every binding step is inside this try, and addView comes last. A missing view or
                // ad field therefore prints the error and adds nothing, rather than a half-filled
                // view.
                try{
                    LayoutInflater inflater = LayoutInflater.from(CallerSettings.this);
                    // Inflate the Ad view.
                    adView = (LinearLayout) inflater.inflate(R.layout.customnativesmallxml, adContainer, false);
                    ImageView nativeAdIcon = (ImageView) adView.findViewById(R.id.native_ad_icon);
                    TextView nativeAdTitle = (TextView) adView.findViewById(R.id.native_ad_title);
                    TextView nativeAdBody = (TextView) adView.findViewById(R.id.native_ad_body);
                    Button nativeAdCallToAction = (Button) adView.findViewById(R.id.native_ad_call_to_action);
                    // Setting the Text
                    nativeAdCallToAction.setText(adLoader.adData.callToAction);
                    nativeAdTitle.setText(adLoader.adData.title);
                    nativeAdBody.setText(adLoader.adData.body);
                    // The icon image and the button's click handling go through the loader, not
                    // the NativeAd registration used on the primary path.
                    adLoader.loadImage(adLoader.adData.iconUrl, nativeAdIcon);
                    adLoader.bindButton(nativeAdCallToAction);

                    adContainer.addView(adView);
                }catch (Exception e){
                    e.printStackTrace();
                }

            }

            // Failure and the other events are ignored, so a failed fallback leaves the container
            // as it was.
            @Override
            public void onFailed(String s) {

            }

            @Override
            public void onShown(String s) {

            }

            @Override
            public void onClicked(String s) {

            }

            @Override
            public void onClosed(String s) {

            }

            @Override
            public void onImpression(String s) {

            }
        });

        // The thread-pool executor lets this load run alongside other AsyncTasks instead of
        // queuing behind them on the default serial executor.
        new AdLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * Runs adLoader.loadAd() off the main thread. Results reach the screen only through the
     * listener set in loadAds, since nothing is returned here.
     */
    private class AdLoadTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try{
                // Load failures are only printed; nothing here triggers another
                // fallback.
                if(adLoader!=null)
                    adLoader.loadAd();
            }catch (Exception e){
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * The primary ad path, started from onCreate. Its onError is the only caller of loadAds, so
     * the fallback runs only after this request fails.
     */
    private void loadNativeAd(){
        // Instantiate a NativeAd object.
        nativeAd = new NativeAd(this, "YOUR_CALLER_SETTINGS_NATIVE_PLACEMENT_ID");
        nativeAd.setAdListener(new AdListener() {
            // The fallback is tried once with id "2". Its own failure triggers nothing further.
            @Override
            public void onError(Ad ad, AdError error) {
                // Ad error callback
                loadAds("2");
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Ad loaded callback
                if(nativeAd!=null)
                    nativeAd.unregisterView();
                // The container becomes visible only on this success path.
                adContainer.setVisibility(View.VISIBLE);
                LayoutInflater inflater = LayoutInflater.from(CallerSettings.this);
                // This small layout has no MediaView, so only the call-to-action and icon are
                // registered as clickable below.
                adView = (LinearLayout) inflater.inflate(R.layout.nativesmallxmlbt, adContainer, false);
                adContainer.addView(adView);

                ImageView nativeAdIcon = (ImageView) adView.findViewById(R.id.native_ad_icon);
                TextView nativeAdTitle = (TextView) adView.findViewById(R.id.native_ad_title);
                TextView nativeAdBody = (TextView) adView.findViewById(R.id.native_ad_body);
                Button nativeAdCallToAction = (Button) adView.findViewById(R.id.native_ad_call_to_action);
                RelativeLayout adChoicesContainer = (RelativeLayout) adView.findViewById(R.id.adChoices);
                // Setting the Text
                nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
                nativeAdTitle.setText(nativeAd.getAdTitle());
                nativeAdBody.setText(nativeAd.getAdBody());
                // Download and display the ad icon.
                NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), nativeAdIcon);
                // Add adChoices icon
                if (adChoicesView == null) {
                    // Created on the first load only, so a later onAdLoaded does not add a second
                    // AdChoices view.
                    adChoicesView = new AdChoicesView(CallerSettings.this, nativeAd, true);
                    adChoicesContainer.addView(adChoicesView);
                }
                // Register the CTA button and icon to listen for clicks.
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(nativeAdCallToAction);
                clickableViews.add(nativeAdIcon);
                nativeAd.registerViewForInteraction(adContainer, clickableViews);
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }
        });

        // Request an ad
        nativeAd.loadAd();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int actionId=item.getItemId();
        switch (actionId){
            case android.R.id.home:
                // Finishes, then still falls through to super, which handles any other item too.
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_caller_settings);
        actionBar=getSupportActionBar();
        typeface=Typeface.createFromAsset(getAssets(),"Comme-Regular.ttf");
        SpannableString s;
        // The "from" extra is required: a launch without it throws a NullPointerException here.
        // "callsettings" in any letter case gives "Call Settings", and any other value gives "SMS
        // Settings".
        if(getIntent().getStringExtra("from").equalsIgnoreCase("callsettings")){
             s = new SpannableString("Call Settings");
        }else{
             s = new SpannableString("SMS Settings");
        }

        s.setSpan(new ActionbarCus("",typeface), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        actionBar.setTitle(s);
        actionBar.setDisplayHomeAsUpEnabled(true);

        preferences= PreferenceManager.getDefaultSharedPreferences(CallerSettings.this);

        // Must be looked up before loadNativeAd, because both ad callbacks add views into this
        // container.
        adContainer=(LinearLayout) findViewById(R.id.adview);

        loadNativeAd();

        speechRateButton=(Button) findViewById(R.id.cspeechrate);
        speechLanguageButton=(Button) findViewById(R.id.cspeechlng);
        pitchButton=(Button) findViewById(R.id.cpitch);
        testVoiceButton=(Button) findViewById(R.id.testvoice);

        speechRateButton.setTypeface(typeface);
        speechLanguageButton.setTypeface(typeface);
        pitchButton.setTypeface(typeface);
        testVoiceButton.setTypeface(typeface);

        speechRateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i=new Intent(CallerSettings.this,SpeechRate.class);
                // Passes on this activity's own "from" value, read at click time, so the
                // sub-screen works on the same call or SMS settings.
                i.putExtra("from",getIntent().getStringExtra("from"));
                startActivity(i);
            }
        });

        speechLanguageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i=new Intent(CallerSettings.this,SpeechLanguage.class);
                i.putExtra("from",getIntent().getStringExtra("from"));
                startActivity(i);
            }
        });

        pitchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i=new Intent(CallerSettings.this,PitchRate.class);
                i.putExtra("from",getIntent().getStringExtra("from"));
                startActivity(i);
            }
        });

        testVoiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i=new Intent(CallerSettings.this,TestVoice.class);
                i.putExtra("from",getIntent().getStringExtra("from"));
                startActivity(i);
            }
        });

        try{
            progressDialog=new ProgressDialog(CallerSettings.this);
            progressDialog.setMessage("Please Wait...");
            progressDialog.setCancelable(false);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
