/*
 * Runs the home screen. It styles the action-bar title and two buttons with a font from assets,
 * and the buttons open MenuActivity and CallSettings. At creation it loads a native ad into
 * adContainer. If that ad errors, loadCustomAd swaps in a NativeAdLoader that fetches on a pool
 * thread and then fills the same container through its listener. Pressing back with a network
 * opens LastActivity for a result, and an exit result of 1 finishes this screen as well. onDestroy
 * releases whichever ad objects were created.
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
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;

import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends AppCompatActivity {
    /**
     * Both buttons get the asset typeface and their click listeners in onCreate, so they are
     * non-null only after setContentView.
     */
    Button callNameButton, callSettingsButton;
    ProgressDialog progressDialog;
    ActionBar actionBar;
    Typeface typeface;
    /**
     * Stays null unless the native ad reports an error, so onDestroy must null-check it.
     */
    NativeAdLoader customAdLoader;
    private NativeAd nativeAd;
    /**
     * adContainer is the R.id.adview slot. inflatedAdView holds the most recent ad layout and is
     * overwritten by whichever load path ran last.
     */
    private LinearLayout adContainer, inflatedAdView;
    /**
     * Created at most once per activity, so a later onAdLoaded does not add a second AdChoices
     * view.
     */
    private com.facebook.ads.AdChoicesView adChoicesView;
    SharedPreferences preferences;
    /**
     * True from onPause until the next onResume.
     */
    boolean paused = false;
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
        // Each release sits in its own try, so a failure destroying one ad still lets the other be
        // destroyed and super.onDestroy run.
        try {
            if (customAdLoader != null) {
                customAdLoader.destroy();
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

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        // Returning false leaves the click unconsumed, so the menu's normal item handling can
        // still run after DisplayPData is started.
        menu.findItem(R.id.privacypolicy).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Intent intent=new Intent(HomeActivity.this,DisplayPData.class);
                startActivity(intent);
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * loadAd works asynchronously, so the result comes back through the listener. onAdLoaded
     * renders into adContainer, and onError hands the slot to the fallback loader.
     */
    private void loadNativeAd() {
        nativeAd = new NativeAd(this, "YOUR_HOME_PLACEMENT_ID");
        nativeAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // Fall back to the app's own ad
                loadCustomAd("2");
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // The container is shown before the inflated ad is added, so the ad appears as
                // soon as it is filled.
                adContainer.setVisibility(View.VISIBLE);
                // Clears any earlier view registration before registerViewForInteraction below
                // binds the new views.
                if (nativeAd != null) {
                    nativeAd.unregisterView();
                }
                LayoutInflater inflater = LayoutInflater.from(HomeActivity.this);

                // attachToRoot is false so the view takes adContainer's layout params without
                // being added twice. The addView on the next line does the attaching.
                inflatedAdView = (LinearLayout) inflater.inflate(R.layout.nativexml, adContainer, false);
                adContainer.addView(inflatedAdView);
                ImageView nativeAdIcon = (ImageView) inflatedAdView.findViewById(R.id.native_ad_icon);
                TextView nativeAdTitle = (TextView) inflatedAdView.findViewById(R.id.native_ad_title);
                TextView nativeAdBody = (TextView) inflatedAdView.findViewById(R.id.native_ad_body);
                com.facebook.ads.MediaView nativeAdMedia = (com.facebook.ads.MediaView) inflatedAdView.findViewById(R.id.native_ad_media);
                Button nativeAdCallToAction = (Button) inflatedAdView.findViewById(R.id.native_ad_call_to_action);
                RelativeLayout adChoicesContainer = (RelativeLayout) inflatedAdView.findViewById(R.id.adChoices);
                nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
                nativeAdTitle.setText(nativeAd.getAdTitle());
                nativeAdBody.setText(nativeAd.getAdBody());
                NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), nativeAdIcon);
                nativeAdMedia.setNativeAd(nativeAd);
                // Guarded by the field, so only the first loaded ad gets an AdChoices view in its
                // container.
                if (adChoicesView == null) {
                    adChoicesView = new com.facebook.ads.AdChoicesView(HomeActivity.this, nativeAd, true);
                    adChoicesContainer.addView(adChoicesView);
                }
                // Only media, call-to-action and icon are passed, so taps on the title or body are
                // not reported as ad clicks.
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(nativeAdMedia);
                clickableViews.add(nativeAdCallToAction);

                clickableViews.add(nativeAdIcon);
                // Registers the whole container as the ad view, with clicks limited to the listed
                // children.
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

    /**
     * Builds the fallback loader and its listener, then runs the load off the main thread. In this
     * class, onLoaded builds the ad view from adData and onShown makes the container
     * visible.
     */
    void loadCustomAd(String type) {
        // Replaces any earlier loader in the field, which onDestroy later releases.
        customAdLoader = new NativeAdLoader(HomeActivity.this, type);
        customAdLoader.setListener(new ContactEventListener() {
            @Override
            public void onClosed(String s) {

            }

            @Override
            public void onLoaded(String s) {
                // adData may be absent even after onLoaded, and in that case nothing is added and
                // the slot stays as it was.
                if (customAdLoader != null && customAdLoader.adData != null) {
                    LayoutInflater inflater = LayoutInflater.from(HomeActivity.this);
                    inflatedAdView = (LinearLayout) inflater.inflate(R.layout.customnativexml, adContainer, false);
                    ImageView nativeAdIcon = (ImageView) inflatedAdView.findViewById(R.id.native_ad_icon);
                    TextView nativeAdTitle = (TextView) inflatedAdView.findViewById(R.id.native_ad_title);
                    TextView nativeAdBody = (TextView) inflatedAdView.findViewById(R.id.native_ad_body);
                    ImageView nativeAdMedia = (ImageView) inflatedAdView.findViewById(R.id.native_ad_media);
                    ProgressBar progress = (ProgressBar) inflatedAdView.findViewById(R.id.progress);
                    // The spinner in this layout is hidden because the text and image URLs are
                    // already in adData.
                    progress.setVisibility(View.GONE);
                    Button nativeAdCallToAction = (Button) inflatedAdView.findViewById(R.id.native_ad_call_to_action);
                    nativeAdCallToAction.setText(customAdLoader.adData.callToAction);
                    nativeAdTitle.setText(customAdLoader.adData.title);
                    nativeAdBody.setText(customAdLoader.adData.body);
                    customAdLoader.loadImage(customAdLoader.adData.iconUrl, nativeAdIcon);
                    customAdLoader.loadImage(customAdLoader.adData.mediaUrl, nativeAdMedia);
                    customAdLoader.bindButton(nativeAdCallToAction);
                    // The view is attached only after every field is filled. Visibility is left to
                    // onShown.
                    adContainer.addView(inflatedAdView);
                }
            }

            @Override
            public void onFailed(String s) {

            }

            @Override
            public void onShown(String s) {
                try {
                    adContainer.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onImpression(String s) {

            }

            @Override
            public void onClicked(String s) {

            }
        });

        // THREAD_POOL_EXECUTOR lets this load run alongside other AsyncTasks rather than waiting
        // in the default serial queue.
        new HomeAdLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 matches the startActivityForResult in onBackPressed, and result 1 is what
        // LastActivity's exit button sets, so choosing exit closes this screen too. Cancel returns
        // no result and keeps it open.
        if (requestCode == 1 && resultCode == 1) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Without a network the exit screen is skipped and back behaves normally.
        if (MainActivity.isNetworkAvailable(this)) {
            Intent intent = new Intent(this, LastActivity.class);
            startActivityForResult(intent, 1);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        actionBar = getSupportActionBar();

        typeface = Typeface.createFromAsset(getAssets(), "Comme-Regular.ttf");
        SpannableString mNewTitle = new SpannableString("Caller Name Announcer");
        // The span covers index 0 to the full length, so the whole title is drawn with
        // ActionbarCus and the loaded typeface.
        mNewTitle.setSpan(new ActionbarCus("", typeface), 0, mNewTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        actionBar.setTitle(mNewTitle);
        callNameButton = (Button) findViewById(R.id.callername);
        callSettingsButton = (Button) findViewById(R.id.callsettings);
        callNameButton.setTypeface(typeface);

        callSettingsButton.setTypeface(typeface);
        adContainer = (LinearLayout) findViewById(R.id.adview);
        // Must follow the adContainer lookup, because the ad listeners write into that container.
        loadNativeAd();
        callNameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomeActivity.this, MenuActivity.class);
                startActivity(intent);
            }
        });
        callSettingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomeActivity.this, CallSettings.class);
                startActivity(intent);
            }
        });
        // The dialog is only configured here: a fixed message and no dismissal by back or outside
        // taps.
        try {
            progressDialog = new ProgressDialog(HomeActivity.this);
            progressDialog.setMessage("Please Wait...");
            progressDialog.setCancelable(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any exception from loadAd is printed and dropped, so a failed load leaves the ad slot
     * unchanged.
     */
    private class HomeAdLoadTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // The null check guards the background call, although loadCustomAd assigns the
                // loader before starting this task.
                if (customAdLoader != null) customAdLoader.loadAd();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }
}
