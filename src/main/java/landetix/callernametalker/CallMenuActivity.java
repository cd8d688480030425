/*
 * Shows a menu with two buttons and a native ad, and lets the user into CallOptions only after the
 * needed runtime permissions are granted. onCreate styles the action bar and buttons, then starts
 * a Facebook NativeAd load. If that load errors, loadCustomAd takes over: it fetches a
 * NativeAdLoader on a pool thread through CallMenuAdTask and fills adContainer when its listener
 * reports data. The options button checks READ_CONTACTS and READ_PHONE_STATE, plus READ_CALL_LOG
 * on Android P and later. It either opens CallOptions at once or asks for that set, and
 * onRequestPermissionsResult opens CallOptions once the same set comes back granted.
 */
package landetix.callernametalker;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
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

public class CallMenuActivity extends AppCompatActivity {

    ActionBar actionBar;
    Typeface typeface;
    Button optionsButton, settingsButton;
    /**
     * Read on a pool thread by CallMenuAdTask, on the UI thread by the listener callbacks, and by
     * onDestroy.
     */
    NativeAdLoader adLoader;
    ProgressDialog progressDialog;
    private LinearLayout adContainer;
    private LinearLayout adView;
    /**
     * Stays non-null once created, so a later onAdLoaded does not add a second AdChoices icon to
     * the same layout.
     */
    private AdChoicesView adChoicesView;
    private NativeAd nativeAd;

    /**
     * True between onPause and onResume, false otherwise.
     */
    boolean paused = false;

    /**
     * Caps requestMissingPermissions at two system prompts; the options button sets it back to 0
     * before each request.
     */
    int permissionRequests = 0;

    /**
     * Request code 1 sends the first two permissions and code 2 the first three, so callers must
     * pass at least that many or the array access throws. Any other code does nothing. The same
     * codes choose the check in onRequestPermissionsResult.
     */
    public void requestMissingPermissions(final int requestCode, final String... permissions){
        if(requestCode==1) {
            if (permissionRequests<2) {
                permissionRequests++;
                ActivityCompat.requestPermissions(this,
                        new String[]{permissions[0], permissions[1]},
                        requestCode);
            }
        } else if(requestCode==2){
            if (permissionRequests<2) {
                permissionRequests++;
                ActivityCompat.requestPermissions(this,
                        new String[]{permissions[0], permissions[1], permissions[2]},
                        requestCode);
            }
        }
    }

    /**
     * Walks the parallel permissions and grantResults arrays and returns the grant state at the
     * first match for type. A permission missing from the result, as with empty arrays, counts as
     * not granted. Example: permissions {READ_CONTACTS, READ_PHONE_STATE} with results {GRANTED,
     * DENIED} gives false for READ_PHONE_STATE.
     */
    public boolean isPermissionGranted(String[] permissions, int[] grantResults, String type) {
        for (int i = 0; i < permissions.length; i++) {
            if (type.equals(permissions[i])) {
                return grantResults[i] == PackageManager.PERMISSION_GRANTED;
            }
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1 || requestCode == 2) {
            if(requestCode==1){
                // Code 1 comes from devices before P and needs both contacts and phone state; if
                // either is denied nothing happens and the user stays on this menu.
                if (isPermissionGranted(permissions, grantResults, Manifest.permission.READ_PHONE_STATE) && isPermissionGranted(permissions, grantResults, Manifest.permission.READ_CONTACTS)) {
                    Intent intent = new Intent(CallMenuActivity.this, CallOptions.class);
                    startActivity(intent);
                }
            } else if(requestCode==2){
                // Code 2 also needs READ_CALL_LOG, matching the three permissions requested on P
                // and later.
                if (isPermissionGranted(permissions, grantResults, Manifest.permission.READ_PHONE_STATE) && isPermissionGranted(permissions, grantResults, Manifest.permission.READ_CONTACTS)
                        && isPermissionGranted(permissions, grantResults, Manifest.permission.READ_CALL_LOG)){
                    Intent intent = new Intent(CallMenuActivity.this, CallOptions.class);
                    startActivity(intent);
                }
            }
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

    /**
     * Creates a NativeAdLoader for adId and fetches it on the thread pool. The listener's
     * onLoaded builds the ad layout and onShown makes the container visible. Each call
     * replaces adLoader, so onDestroy only destroys the latest loader.
     */
    void loadCustomAd(String adId){
        adLoader = new NativeAdLoader(CallMenuActivity.this, adId);
        adLoader.setListener(new ContactEventListener() {
            @Override
            public void onLoaded(String message) {
                // A loader that reports success without adData shows nothing.
                if(adLoader!=null && adLoader.adData!=null) {
                    LayoutInflater inflater = LayoutInflater.from(CallMenuActivity.this);
                    // Add the ad view to your activity layout

                    adView = (LinearLayout) inflater.inflate(R.layout.customnativexmlbt, adContainer, false);

                    ImageView nativeAdIcon = (ImageView) adView.findViewById(R.id.native_ad_icon);
                    TextView nativeAdTitle = (TextView) adView.findViewById(R.id.native_ad_title);
                    TextView nativeAdBody = (TextView) adView.findViewById(R.id.native_ad_body);
                    ImageView nativeAdMedia = (ImageView) adView.findViewById(R.id.native_ad_media);

                    // The layout's spinner is hidden once ad data is in hand.
                    ProgressBar p = (ProgressBar) adView.findViewById(R.id.progress);
                    p.setVisibility(View.GONE);

                    // Create native UI using the ad metadata.
                    Button nativeAdCallToAction = (Button) adView.findViewById(R.id.native_ad_call_to_action);
                    nativeAdCallToAction.setText(adLoader.adData.callToAction);
                    nativeAdTitle.setText(adLoader.adData.title);
                    nativeAdBody.setText(adLoader.adData.body);

                    // The loader fetches the icon and media images into their views after the text
                    // fields are set.
                    adLoader.loadImage(adLoader.adData.iconUrl, nativeAdIcon);
                    adLoader.loadImage(adLoader.adData.mediaUrl, nativeAdMedia);

                    // Register the CTA button to listen for clicks.
                    adLoader.bindButton(nativeAdCallToAction);

                    // adContainer's visibility is changed only in onShown, not here.
                    adContainer.addView(adView);
                }
            }

            @Override
            public void onClosed(String message) {

            }

            @Override
            public void onFailed(String message) {

            }

            @Override
            public void onImpression(String message) {

            }

            @Override
            public void onShown(String message) {
                // Any exception while showing the container is printed and ignored.
                try {
                    adContainer.setVisibility(View.VISIBLE);
                } catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onClicked(String message) {

            }
        });
        new CallMenuAdTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void loadFacebookAd() {

        nativeAd = new NativeAd(this, "FACEBOOK_PLACEMENT_ID");
        nativeAd.setAdListener(new AdListener() {
            // On any error the custom loader with ID "2" is started instead, so this listener's
            // onAdLoaded never runs for that attempt.
            @Override
            public void onError(Ad ad, AdError adError) {
                // Fall back to the custom ad
                loadCustomAd("2");
            }

            @Override
            public void onAdLoaded(Ad ad) {
                adContainer.setVisibility(View.VISIBLE);

                // Drops any earlier view registration of this ad before the new layout is
                // registered at the end of this callback.
                if(nativeAd != null) {
                    nativeAd.unregisterView();
                }
                LayoutInflater inflater = LayoutInflater.from(CallMenuActivity.this);
                adView = (LinearLayout) inflater.inflate(R.layout.nativexmlbt, adContainer, false);
                // Unlike the custom ad path, the view is attached to the container before its
                // fields are filled.
                adContainer.addView(adView);

                ImageView nativeAdIcon = (ImageView) adView.findViewById(R.id.native_ad_icon);
                TextView nativeAdTitle = (TextView) adView.findViewById(R.id.native_ad_title);
                TextView nativeAdBody = (TextView) adView.findViewById(R.id.native_ad_body);
                MediaView nativeAdMedia = (MediaView) adView.findViewById(R.id.native_ad_media);
                Button nativeAdCallToAction = (Button) adView.findViewById(R.id.native_ad_call_to_action);
                RelativeLayout l = (RelativeLayout) adView.findViewById(R.id.adChoices);
                nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
                nativeAdTitle.setText(nativeAd.getAdTitle());
                nativeAdBody.setText(nativeAd.getAdBody());
                // Download and display the ad icon.
                NativeAd.Image adIcon = nativeAd.getAdIcon();
                NativeAd.downloadAndDisplayImage(adIcon, nativeAdIcon);
                nativeAdMedia.setNativeAd(nativeAd);
                // Add the AdChoices icon
                if(adChoicesView==null) {
                    adChoicesView = new AdChoicesView(CallMenuActivity.this, nativeAd, true);
                    l.addView(adChoicesView);
                }

                // Only media, call-to-action and icon respond to clicks; title and body are left
                // out.
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(nativeAdMedia);
                clickableViews.add(nativeAdCallToAction);
                clickableViews.add(nativeAdIcon);

                // Register the media, CTA button and icon to listen for clicks.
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

        // Starts the asynchronous request; the outcome arrives in the listener above.
        nativeAd.loadAd();

    }

    /**
     * Runs adLoader.loadAd off the UI thread; any exception is printed and the task ends without
     * touching the UI.
     */
    private class CallMenuAdTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Reads the field when the task runs, so it loads whichever loader is current at
                // that moment.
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
    protected void onDestroy() {
        // A failing destroy is printed instead of thrown, so super.onDestroy still runs.
        try{
            if(adLoader!=null){
                adLoader.destroy();
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreate closes this screen; the item still falls through to
        // super.
        if(item.getItemId()==android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_1);

        actionBar = getSupportActionBar();
        typeface = Typeface.createFromAsset(this.getAssets(), "Comme-Regular.ttf");
        SpannableString s = new SpannableString("Caller Name Announcer");
        // The ActionbarCus span covers the whole title, so the custom typeface applies to every
        // character.
        s.setSpan(new ActionbarCus("", typeface), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        actionBar.setTitle(s);

        actionBar.setDisplayHomeAsUpEnabled(true);

        optionsButton = (Button) findViewById(R.id.callOptions);
        settingsButton = (Button) findViewById(R.id.smsOptions);

        optionsButton.setTypeface(typeface);
        settingsButton.setTypeface(typeface);

        optionsButton.setText("Caller Name Announcer");
        settingsButton.setText("Call Settings");

        // Must be assigned before loadFacebookAd, because the callbacks of both ad paths write
        // into this container.
        adContainer = (LinearLayout) findViewById(R.id.adview);

        loadFacebookAd();

        optionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // P and later also need READ_CALL_LOG, so that branch checks three permissions and
                // requests with code 2; older versions use two and code 1.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    if (ContextCompat.checkSelfPermission(CallMenuActivity.this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED
                            || ContextCompat.checkSelfPermission(CallMenuActivity.this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED
                            || ContextCompat.checkSelfPermission(CallMenuActivity.this, Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
                        // Resetting the counter lets each click bring up a new prompt.
                        permissionRequests = 0;
                        requestMissingPermissions(2, Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG);
                    } else {
                        Intent intent = new Intent(CallMenuActivity.this, CallOptions.class);
                        startActivity(intent);
                    }
                } else {
                    if (ContextCompat.checkSelfPermission(CallMenuActivity.this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED
                            || ContextCompat.checkSelfPermission(CallMenuActivity.this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                        permissionRequests = 0;
                        requestMissingPermissions(1, Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE);
                    } else {
                        Intent intent = new Intent(CallMenuActivity.this, CallOptions.class);
                        startActivity(intent);
                    }
                }
            }
        });

        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(CallMenuActivity.this, CallerSettings.class);
                intent.putExtra("from", "callsettings");
                startActivity(intent);
            }
        });

        // The dialog is set up but not shown here; setCancelable(false) means the back key cannot
        // dismiss it once shown.
        try {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Please Wait...");
            progressDialog.setCancelable(false);
        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
