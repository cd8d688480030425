/*
 * Shows the exit-confirmation screen with an ad. Cancel finishes with no result, and exit finishes
 * with result 1, which HomeActivity treats as a signal to close as well. A native ad loads at
 * creation, and on error loadCustomAd falls back to NativeAdLoader on a pool thread. loadingText
 * is hidden when the native ad loads or when the fallback either loads or fails. onDestroy
 * releases both ad objects if present.
 */
package landetix.callernametalker;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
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

public class LastActivity extends AppCompatActivity {
    /**
     * loadingText stays visible until one of the ad callbacks hides it.
     */
    android.widget.TextView loadingText, cancelButton, exitButton;
    NativeAdLoader customAdLoader;
    private NativeAd nativeAd;
    private LinearLayout adContainer, inflatedAdView;
    /**
     * Created once, so only the first loaded native ad gets an AdChoices view.
     */
    private AdChoicesView adChoicesView;

    /**
     * Fallback ad for this screen: a small layout with no media view. onLoaded builds it and
     * onFailed only hides the loading text.
     */
    void loadCustomAd(String type) {
        // Replaces the field, which onDestroy releases.
        customAdLoader = new NativeAdLoader(LastActivity.this, type);
        customAdLoader.setListener(new ContactEventListener() {
            @Override
            public void onClosed(String s) {

            }

            @Override
            public void onLoaded(String s) {
                try {
                    // Hidden in its own try, so a failure here does not stop the ad view from
                    // being built.
                    loadingText.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    LayoutInflater inflater = LayoutInflater.from(LastActivity.this);
                    inflatedAdView = (LinearLayout) inflater.inflate(R.layout.customnativesmallxml, adContainer, false);
                    ImageView nativeAdIcon = (ImageView) inflatedAdView.findViewById(R.id.native_ad_icon);
                    TextView nativeAdTitle = (TextView) inflatedAdView.findViewById(R.id.native_ad_title);
                    TextView nativeAdBody = (TextView) inflatedAdView.findViewById(R.id.native_ad_body);
                    Button nativeAdCallToAction = (Button) inflatedAdView.findViewById(R.id.native_ad_call_to_action);
                    // adData is read without a null check. Any exception in building the view,
                    // including a missing adData, is caught below and the slot stays empty.
                    nativeAdCallToAction.setText(customAdLoader.adData.callToAction);
                    nativeAdTitle.setText(customAdLoader.adData.title);
                    nativeAdBody.setText(customAdLoader.adData.body);
                    // Only the icon image is loaded, because this small layout has no media view.
                    customAdLoader.loadImage(customAdLoader.adData.iconUrl, nativeAdIcon);
                    customAdLoader.bindButton(nativeAdCallToAction);
                    // The container's visibility is not changed on this path, unlike onAdLoaded.
                    adContainer.addView(inflatedAdView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String s) {
                try {
                    // runOnUiThread makes the view change run on the main thread, whichever thread
                    // calls onFailed.
                    LastActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                loadingText.setVisibility(View.GONE);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onShown(String s) {

            }

            @Override
            public void onImpression(String s) {

            }

            @Override
            public void onClicked(String s) {

            }
        });

        // Runs loadAd on the shared pool rather than the serial AsyncTask queue.
        new LastAdLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Starts an asynchronous native ad load. Success fills the small layout in adContainer, and an
     * error falls back to loadCustomAd.
     */
    private void loadNativeAd() {
        nativeAd = new NativeAd(this, "YOUR_EXIT_PLACEMENT_ID");
        nativeAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // Fall back to the app's own ad
                loadCustomAd("2");
            }

            @Override
            public void onAdLoaded(Ad ad) {
                try {
                    loadingText.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Clears any previous registration before the new views are registered below.
                if (nativeAd != null) {
                    nativeAd.unregisterView();
                }
                adContainer.setVisibility(View.VISIBLE);
                LayoutInflater inflater = LayoutInflater.from(LastActivity.this);

                // Uses the small layout, which has no media view, so only the icon image is
                // downloaded.
                inflatedAdView = (LinearLayout) inflater.inflate(R.layout.nativesmallxmlbt, adContainer, false);
                adContainer.addView(inflatedAdView);
                ImageView nativeAdIcon = (ImageView) inflatedAdView.findViewById(R.id.native_ad_icon);
                TextView nativeAdTitle = (TextView) inflatedAdView.findViewById(R.id.native_ad_title);
                TextView nativeAdBody = (TextView) inflatedAdView.findViewById(R.id.native_ad_body);
                Button nativeAdCallToAction = (Button) inflatedAdView.findViewById(R.id.native_ad_call_to_action);
                RelativeLayout adChoicesContainer = (RelativeLayout) inflatedAdView.findViewById(R.id.adChoices);
                nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
                nativeAdTitle.setText(nativeAd.getAdTitle());
                nativeAdBody.setText(nativeAd.getAdBody());
                NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), nativeAdIcon);
                if (adChoicesView == null) {
                    adChoicesView = new com.facebook.ads.AdChoicesView(LastActivity.this, nativeAd, true);
                    adChoicesContainer.addView(adChoicesView);
                }
                // Only the call-to-action and icon count as clickable, and the title and body do
                // not.
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(nativeAdCallToAction);
                clickableViews.add(nativeAdIcon);
                nativeAd.registerViewForInteraction(adContainer, clickableViews);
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
    protected void onDestroy() {
        // Unlike HomeActivity, these calls have no try blocks, so an exception here would stop
        // super.onDestroy from running.
        if (customAdLoader != null) {
            customAdLoader.destroy();
        }
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_last);
        cancelButton = (android.widget.TextView) findViewById(R.id.cancel);
        exitButton = (android.widget.TextView) findViewById(R.id.exit);
        loadingText = (android.widget.TextView) findViewById(R.id.loadingad);
        // Must be found before loadNativeAd, because the ad callbacks write into it.
        adContainer = (LinearLayout) findViewById(R.id.adview);
        loadNativeAd();
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes with the default canceled result, so HomeActivity stays open.
                finish();
            }
        });
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Result 1 is the value HomeActivity's onActivityResult checks before finishing
                // itself.
                LastActivity.this.setResult(1);
                finish();
            }
        });
    }


    /**
     * Exceptions from loadAd are printed and dropped, so on failure the loading text can stay
     * visible.
     */
    private class LastAdLoadTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Called on a pool thread, and the null check skips the load if no loader was set.
                if (customAdLoader != null) customAdLoader.loadAd();

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }
}
