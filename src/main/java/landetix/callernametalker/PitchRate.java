/*
 * Shows five pitch-rate labels, from "Very Low" to "Very High", in a vertical RecyclerView with
 * dividers, and hands them to PitchAdapter together with this activity. A native ad is first
 * requested through the com.facebook.ads NativeAd. If that request errors, the activity falls back
 * to a NativeAdLoader on source "2", which renders into the same container. onDestroy releases
 * both ad objects, and the up arrow simply finishes the activity.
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

public class PitchRate extends AppCompatActivity {

    ActionBar actionBar;
    Typeface typeface;
    SharedPreferences prefs;
    boolean paused = false;
    /**
     * Created only when the native ad reports an error, so it stays null otherwise; onDestroy
     * checks for null before releasing it.
     */
    NativeAdLoader adLoader;
    private LinearLayout adContainer;
    private LinearLayout adView;
    private NativeAd nativeAd;
    /**
     * Created only once, so a later load does not add a second AdChoices icon to the layout.
     */
    private AdChoicesView adChoicesView;

    ProgressDialog progressDialog;
    private ArrayList<String> items;

    private RecyclerView.LayoutManager layoutManager;
    RecyclerView recyclerView;
    PitchAdapter adapter;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // No interstitial is involved here, so home finishes the activity directly.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    private class PitchRateAdTask extends AsyncTask<Void, Integer, Void> {

        /**
         * Same background pattern as elsewhere: loadAd runs on a pool thread, and any exception is
         * printed and swallowed.
         */
        @Override
        protected Void doInBackground(Void... params) {
            try {
                if (adLoader != null) {
                    adLoader.loadAd();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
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

    @Override
    protected void onDestroy() {
        // Both ad objects are released because either one may have been created, and each has its
        // own try block so one failure does not block the other.
        try {
            if (adLoader != null) {
                adLoader.destroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (nativeAd != null) {
                nativeAd.destroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Only onLoaded does anything. A failure reported through the other callbacks is not
     * retried.
     */
    void loadSmallAd(String s) {
        // In this activity it is reached only from the native ad's onError. Failures from this
        // loader are not handled, so the fallback ends here.
        adLoader = new NativeAdLoader(this, s);
        adLoader.setListener(new ContactEventListener() {
            @Override
            public void onFailed(String type) {

            }

            @Override
            public void onShown(String type) {

            }

            // Inflates customnativesmallxml without attaching it, fills the text from adData,
            // loads the icon, binds the button and appends the view to the container. Any
            // exception is printed and the ad is dropped.
            @Override
            public void onLoaded(String type) {
                try {
                    LayoutInflater inflater = LayoutInflater.from(PitchRate.this);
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

        new PitchRateAdTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void loadNativeAd() {
        nativeAd = new NativeAd(this, "YOUR_NATIVE_PLACEMENT_ID");
        nativeAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // Falls back to source "2", and this path has no further retry.
                loadSmallAd("2");
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Unregisters views left from any earlier registration before the new ad is bound.
                // nativeAd is the field, and it is not null here because it raised this callback.
                if (nativeAd != null) {
                    nativeAd.unregisterView();
                }

                adContainer.setVisibility(View.VISIBLE);
                LayoutInflater inflater = LayoutInflater.from(PitchRate.this);
                // Inflate the Ad view.
                adView = (LinearLayout) inflater.inflate(R.layout.nativesmallxmlbt, adContainer, false);

                // Added to the container before its children are filled. The lookups go through
                // adView, so they do not depend on that order.
                adContainer.addView(adView);

                // Create native UI using the ad metadata.
                ImageView nativeAdIcon = (ImageView) adView.findViewById(R.id.native_ad_icon);
                TextView nativeAdTitle = (TextView) adView.findViewById(R.id.native_ad_title);
                TextView nativeAdBody = (TextView) adView.findViewById(R.id.native_ad_body);
                Button nativeAdCallToAction = (Button) adView.findViewById(R.id.native_ad_call_to_action);
                RelativeLayout adChoices = (RelativeLayout) adView.findViewById(R.id.adChoices);

                // Set the Text.
                nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
                nativeAdTitle.setText(nativeAd.getAdTitle());
                nativeAdBody.setText(nativeAd.getAdBody());

                // Download and display the ad icon.
                NativeAd.Image adIcon = nativeAd.getAdIcon();
                NativeAd.downloadAndDisplayImage(adIcon, nativeAdIcon);

                // Add adChoices icon
                if (adChoicesView == null) {
                    adChoicesView = new AdChoicesView(PitchRate.this, nativeAd, true);
                    adChoices.addView(adChoicesView);
                }

                // Register the CTA button and the icon to listen for clicks.
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(nativeAdCallToAction);
                clickableViews.add(nativeAdIcon);

                // The container is the tracked ad view, and only the call-to-action button and the
                // icon respond to clicks.
                nativeAd.registerViewForInteraction(adContainer, clickableViews);
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });

        // Request an ad
        nativeAd.loadAd();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pitch_rate);

        actionBar = getSupportActionBar();
        typeface = Typeface.createFromAsset(getAssets(), "Comme-Regular.ttf");

        SpannableString s = new SpannableString("Change Pitch Rate");
        s.setSpan(new ActionbarCus("", typeface), 0, s.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        actionBar.setTitle(s);
        actionBar.setDisplayHomeAsUpEnabled(true);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        adContainer = (LinearLayout) findViewById(R.id.adview);
        // The request is asynchronous, so the list below is built at once and the ad is added
        // whenever a callback arrives.
        loadNativeAd();

        items = new ArrayList<>();
        // This order sets the adapter positions 0 to 4, from the lowest pitch to the highest.
        items.add("Very Low");
        items.add("Low");
        items.add("Normal");
        items.add("High");
        items.add("Very High");

        recyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration dividerDecoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
        recyclerView.addItemDecoration(dividerDecoration);
        adapter = new PitchAdapter(items, this);
        // The adapter receives the activity as well as the labels.
        recyclerView.setAdapter(adapter);

        try {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Please Wait...");
            progressDialog.setCancelable(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
