/*
 * Shows a five-entry list of speech speeds, from "Very Slow" to "Very Fast", for the user to pick
 * from through SpeechAdapter, with a native ad above it. The ad comes from the native ad SDK
 * first. On any error, it falls back to a NativeAdLoader run on a pool thread, whose listener
 * builds a custom ad view. This screen has no interstitial: back and home simply leave. onDestroy
 * releases both ad sources.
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
import com.facebook.ads.NativeAd;

import java.util.ArrayList;
import java.util.List;

public class SpeechRate extends AppCompatActivity {
    ProgressDialog progressDialog;
    boolean paused=false;
    Typeface typeface;
    ActionBar actionBar;
    RecyclerView recyclerView;
    SharedPreferences preferences;
    private LinearLayout adContainer;
    /**
     * The five labels in order, slowest to fastest. Their positions are what SpeechAdapter
     * receives.
     */
    private ArrayList<String> speeds;
    private LinearLayout nativeAdView;
    private NativeAd nativeAd;
    private AdChoicesView adChoicesView;
    private RecyclerView.LayoutManager layoutManager;
    NativeAdLoader adLoader;
    SpeechAdapter adapter;
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == android.R.id.home) {
            // Home finishes directly; no ad is shown on the way out, unlike the language screen.
            finish();
        }
        return super.onOptionsItemSelected(item);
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
        // Separate try blocks keep a failure in one destroy call from skipping the other.
        try {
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
     * Only onLoaded acts in this listener: it builds and adds the ad view. Because it touches
     * adContainer, it must arrive on the UI thread. The load itself runs on a pool thread.
     */
    void loadAdByPlacement(String adPlacement) {
        // Replaces any earlier loader. AdLoadTask and onDestroy both act on whatever this field
        // holds.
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
                    LayoutInflater inflater = LayoutInflater.from(SpeechRate.this);
                    // The view is filled before being attached by the single addView at the end,
                    // so an exception in between leaves the container unchanged.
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
        // The pool executor lets the load start at once rather than wait on the default serial
        // AsyncTask queue.
        new AdLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    private void loadFacebookNativeAd(){
        nativeAd = new NativeAd(SpeechRate.this, "YOUR_NATIVE_PLACEMENT_ID");
        nativeAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError error) {
                // Falls back to the loader with placement "2" whenever the native ad reports an
                // error.
                loadAdByPlacement("2");
            }

            @Override
            public void onAdLoaded(Ad ad) {
                if (nativeAd != null) {
                    // Drops the previous click binding before the new views are registered at the
                    // end of this callback.
                    nativeAd.unregisterView();
                }


                // Visibility changes only here; the fallback path adds its view without touching
                // it.
                adContainer.setVisibility(View.VISIBLE);
                LayoutInflater inflater = LayoutInflater.from(SpeechRate.this);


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

                    adChoicesView = new AdChoicesView(SpeechRate.this, nativeAd, true);
                    adChoicesContainer.addView(adChoicesView);
                }

                // Register the CTA button and the icon to listen for clicks.
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(nativeAdCallToAction);
                clickableViews.add(nativeAdIcon);
                // adContainer is the registered view, with only the button and the icon set as
                // click targets.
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
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speech_rate);

        actionBar = getSupportActionBar();
        typeface = Typeface.createFromAsset(getAssets(), "Comme-Regular.ttf");
        SpannableString s = new SpannableString("Change Speech Rate");
        // The span covers the whole title, from 0 to its length, so the entire string uses the
        // asset font.
        s.setSpan(new ActionbarCus("", typeface), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        actionBar.setTitle(s);
        // Produces the android.R.id.home item handled in onOptionsItemSelected.
        actionBar.setDisplayHomeAsUpEnabled(true);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        adContainer = (LinearLayout)findViewById(R.id.adview);

        // Requested before the list is built. The ad view appears whenever the callback fires.
        loadFacebookNativeAd();

        speeds = new ArrayList<>();
        speeds.add("Very Slow");
        speeds.add("Slow");
        speeds.add("Normal");
        speeds.add("Fast");
        speeds.add("Very Fast");

        recyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration itemDecorator = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);

        recyclerView.addItemDecoration(itemDecorator);

        // Unlike the language screen, the data is fixed, so the adapter is set right away rather
        // than in a callback.
        adapter = new SpeechAdapter(speeds, SpeechRate.this);
        recyclerView.setAdapter(adapter);

        try{
            // A non-cancelable "Please Wait..." dialog is created here.
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Please Wait...");
            progressDialog.setCancelable(false);


        }catch (Exception e){
            e.printStackTrace();
        }

    }





    /**
     * Runs adLoader.loadAd on a pool thread. Results come back only through the listener, since
     * there is no onPostExecute.
     */
    private class AdLoadTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {

            try{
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
