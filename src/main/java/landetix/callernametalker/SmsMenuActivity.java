/*
 * Shows the SMS menu: one button opens SmsOptions once three SMS-related runtime permissions are
 * held, another opens CallerSettings, and a native ad fills the slot below. onCreate styles the
 * action bar and buttons, finds adContainer and starts loadFacebookNativeAd. If that ad errors,
 * loadAdFromPlacement("2") builds a NativeAdLoader, loads it on a background AsyncTask and renders
 * into the same adContainer. When permissions are missing, the options button resets
 * permissionRequestCount and calls requestSmsPermissions, and onRequestPermissionsResult opens
 * SmsOptions only when all three come back granted.
 */
package landetix.callernametalker;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.AsyncTask;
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

public class SmsMenuActivity extends AppCompatActivity {
    ActionBar actionBar;
    Button optionsButton,settingsButton;
    Typeface typeface;
    ProgressDialog progressDialog;



    /**
     * Loader for the fallback ad: set by loadAdFromPlacement, read by AdLoadTask on a worker
     * thread, and released in onDestroy.
     */
    NativeAdLoader adHelper;
    /**
     * Ad slot found in onCreate. Both the Facebook ad view and the fallback view are added to it,
     * and it is made visible when an ad loads or is shown.
     */
    private LinearLayout adContainer;
    private LinearLayout adItemView;




boolean paused=false;
    private NativeAd nativeAd;
/**
 * Created on the first onAdLoaded and then kept, so later loads skip creating another one.
 */
private com.facebook.ads.AdChoicesView adChoicesView;


    /**
     * Acts only on request code 2 and while permissionRequestCount is below 2. Example: count 0
     * sends a request and becomes 1, and at 2 nothing is sent. It reads permissions[0] to
     * permissions[2], so callers must pass at least three names or an
     * ArrayIndexOutOfBoundsException is thrown. The options button resets the count to 0 before
     * calling, so a request is sent on each of its clicks.
     */
    public void requestSmsPermissions(int requestCode, String... permissions) {
        if (requestCode != 2)
            return;

        if (permissionRequestCount >= 2)
            return;

        permissionRequestCount++;
        ActivityCompat.requestPermissions(this,
                new String[]{permissions[0], permissions[1], permissions[2]}, requestCode);
    }

    /**
     * Scans the parallel permissions and grantResults arrays for permissionName and returns
     * whether its entry equals PERMISSION_GRANTED. A name not in the array gives false, and so
     * does an empty array from an interrupted request. Example: permissions {RECEIVE_SMS,
     * READ_PHONE_STATE} with grantResults {0, -1} returns false for READ_PHONE_STATE.
     */
    public boolean isPermissionGranted(String[] permissions, int[] grantResults, String permissionName) {
        boolean granted = false;
        for (int i = 0; i < permissions.length; i++) {
            if (permissionName.equals(permissions[i])) {
                granted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                return granted;
            }
        }
        return granted;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Any other request code is handled only by the superclass call above.
        if (requestCode != 2)
            return;

        boolean readPhonePermissionGranted = isPermissionGranted(permissions, grantResults, Manifest.permission.READ_PHONE_STATE);
        boolean smsPermissionGranted = isPermissionGranted(permissions, grantResults, Manifest.permission.RECEIVE_SMS);
        boolean contactPermissionGranted = isPermissionGranted(permissions, grantResults, Manifest.permission.READ_CONTACTS);


        // All three must be granted. With any one denied, the user stays here and must tap the
        // options button again.
        if (readPhonePermissionGranted && smsPermissionGranted && contactPermissionGranted) {
            Intent i = new Intent(this, SmsOptions.class);
            startActivity(i);
        }
    }
/**
 * Counts requests sent by requestSmsPermissions. It is capped at 2 there and reset to 0 by the
 * options button.
 */
int permissionRequestCount = 0;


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

    /**
     * Loads a native ad from NativeAdLoader for the given placement. Used as the fallback when the
     * Facebook ad fails. onLoaded renders the ad into adContainer, and onShown makes the
     * container visible.
     */
    void loadAdFromPlacement(final String placement){
        adHelper = new NativeAdLoader(this,placement);
        adHelper.setListener(new ContactEventListener() {
            @Override
            public void onLoaded(String s) {

                    // Renders only when loadAd has filled adData. Otherwise no view is added to
                    // adContainer.
                    if (adHelper != null && adHelper.adData != null) {

                        LayoutInflater inflater = LayoutInflater.from(SmsMenuActivity.this);
                        adItemView = (LinearLayout) inflater.inflate(
                                R.layout.customnativexmlbt, adContainer, false);

                        ImageView nativeAdIcon = (ImageView) adItemView.findViewById(R.id.native_ad_icon);
                        TextView nativeAdTitle = (TextView) adItemView.findViewById(R.id.native_ad_title);
                        TextView nativeAdBody = (TextView) adItemView.findViewById(R.id.native_ad_body);
                        ImageView nativeAdMedia = (ImageView) adItemView.findViewById(R.id.native_ad_media);
                        final ProgressBar progress = (ProgressBar) adItemView.findViewById(R.id.progress);
                        progress.setVisibility(View.GONE);
                        Button nativeAdCallToAction = (Button) adItemView.findViewById(R.id.native_ad_call_to_action);


                        nativeAdCallToAction.setText(adHelper.adData.callToAction);
                        nativeAdTitle.setText(adHelper.adData.title);
                        nativeAdBody.setText(adHelper.adData.body);
                        adHelper.loadImage(adHelper.adData.iconUrl, nativeAdIcon);
                        adHelper.loadImage(adHelper.adData.mediaUrl, nativeAdMedia);
                        // bindButton ties the call-to-action to this loader, and the view is added
                        // to adContainer only after every field is set.
                        adHelper.bindButton(nativeAdCallToAction);
                        adContainer.addView(adItemView);
                    }

            }

            @Override
            public void onFailed(String s) {

            }

            @Override
            public void onShown(String s) {
                // Visibility is set here rather than in onLoaded, and any exception is printed and
                // ignored.
                try {
                    adContainer.setVisibility(View.VISIBLE);
                }
                catch (Exception e){
                    e.printStackTrace();
                }

            }

            @Override
            public void onClosed(String s) {

            }

            @Override
            public void onClicked(String s) {

            }

            @Override
            public void onImpression(String s) {

            }
        });
        // Runs on the shared thread pool, so this load does not queue behind other AsyncTasks on
        // the default serial executor.
        new AdLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    /**
     * Runs loadAd off the main thread. Any exception is only printed, so a failed fetch leaves
     * adContainer with no ad view.
     */
    private class AdLoadTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {


            try {
                if (adHelper != null) {

                    // adHelper is read when the task runs, so if it has been replaced since the
                    // task started, the newer loader is the one loaded.
                    adHelper.loadAd();
                }
            }
            catch (Exception e){
                e.printStackTrace();
            }


            return null;
        }
    }
    /**
     * Requests the primary native ad. Its listener either renders the ad or, on error, starts the
     * NativeAdLoader fallback. It is called from onCreate after adContainer is found, because
     * every callback uses that field.
     */
    private void loadFacebookNativeAd() {
        nativeAd = new NativeAd(this, "YOUR_FACEBOOK_PLACEMENT_ID");



        nativeAd.setAdListener(new AdListener() {
            // Any load error hands over to loadAdFromPlacement("2"), which uses its own loader and
            // layout but the same adContainer.
            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                loadAdFromPlacement("2");

            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Ad loaded callback
                adContainer.setVisibility(View.VISIBLE);
                // Unregister last ad
                if (nativeAd != null) {
                    // Clears views registered by an earlier load of this nativeAd before
                    // registerViewForInteraction runs again below.
                    nativeAd.unregisterView();
                }

                // Add the Ad view into the ad container.
                LayoutInflater inflater = LayoutInflater.from(SmsMenuActivity.this);
                // Inflate the Ad view.
                adItemView = (LinearLayout) inflater.inflate(R.layout.nativexmlbt, adContainer, false);
                // Added before its fields are filled. Earlier ad views are not removed, so each
                // onAdLoaded appends another view to adContainer.
                adContainer.addView(adItemView);

                // Create native UI using the ad metadata.
                ImageView nativeAdIcon = (ImageView) adItemView.findViewById(R.id.native_ad_icon);
                TextView nativeAdTitle = (TextView) adItemView.findViewById(R.id.native_ad_title);
                TextView nativeAdBody = (TextView) adItemView.findViewById(R.id.native_ad_body);
                MediaView nativeAdMedia = (MediaView) adItemView.findViewById(R.id.native_ad_media);
                Button nativeAdCallToAction = (Button) adItemView.findViewById(R.id.native_ad_call_to_action);

                RelativeLayout adChoicesContainer = (RelativeLayout) adItemView.findViewById(R.id.adChoices);


                // Set the Text.
                nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
                nativeAdTitle.setText(nativeAd.getAdTitle());
                nativeAdBody.setText(nativeAd.getAdBody());

                // Set the Icon.
                NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), nativeAdIcon);

                // Download and display the cover image.

                nativeAdMedia.setNativeAd(nativeAd);

                // Guarded by the field, so only the first loaded ad gets an AdChoicesView placed
                // in its adChoices container.
                if(adChoicesView == null){
                    adChoicesView = new AdChoicesView(SmsMenuActivity.this, nativeAd,true);
                    adChoicesContainer.addView(adChoicesView);
                }

                // Register the media, call to action and icon as clickable views.
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(nativeAdMedia);
                clickableViews.add(nativeAdCallToAction);
                clickableViews.add(nativeAdIcon);

                // Registers adContainer as the ad's root view and makes only the media, button and
                // icon clickable. unregisterView above undoes this on the next load.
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
    protected void onDestroy() {
        // Releases the fallback loader before the superclass teardown. When the fallback never
        // ran, adHelper is null and this step is skipped, and any exception is printed so the rest
        // of onDestroy still runs.
        try {
            if (adHelper != null) {
                adHelper.destroy();
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }

        super.onDestroy();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {

            // The action bar's up arrow closes the screen, but execution still falls through to
            // the superclass result.
            case android.R.id.home:
                finish();
                break;

            default:

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_menu_1);

        actionBar = getSupportActionBar();


        // Loaded from assets once per onCreate and used for the action bar title and both buttons.
        typeface=Typeface.createFromAsset(getAssets(), "Comme-Regular.ttf");

        SpannableString s = new SpannableString("SMS Talker");
        // Spans the whole title, from 0 to its length, with ActionbarCus carrying the asset
        // typeface.
        s.setSpan(new ActionbarCus("", typeface), 0, s.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        actionBar.setTitle(s);
        actionBar.setDisplayHomeAsUpEnabled(true);



        optionsButton=(Button)findViewById(R.id.callOptions);
        settingsButton=(Button)findViewById(R.id.smsOptions);

        optionsButton.setTypeface(typeface);
        settingsButton.setTypeface(typeface);

        optionsButton.setText("SMS Talker");
        settingsButton.setText("SMS Settings");



        // Must be found before loadFacebookNativeAd runs, because its callbacks add views to this
        // container.
        adContainer=(LinearLayout) findViewById(R.id.adview);



        loadFacebookNativeAd();

        optionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (ContextCompat.checkSelfPermission(SmsMenuActivity.this, Manifest.permission.RECEIVE_SMS) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                        SmsMenuActivity.this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                        SmsMenuActivity.this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                    Intent i = new Intent(SmsMenuActivity.this, SmsOptions.class);
                    startActivity(i);
                } else {
                    // Resetting here keeps earlier taps from using up the cap in
                    // requestSmsPermissions.
                    permissionRequestCount = 0;
                    // The three names become permissions[0] to permissions[2]. The answer arrives
                    // in onRequestPermissionsResult with code 2.
                    requestSmsPermissions(2, Manifest.permission.RECEIVE_SMS,
                            Manifest.permission.READ_PHONE_STATE,
                            Manifest.permission.READ_CONTACTS);
                }

            }
        });

        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i=new Intent(SmsMenuActivity.this,CallerSettings.class);
                i.putExtra("from","smssettings");
                startActivity(i);
            }
        });
        try{
            progressDialog=new ProgressDialog(this);
            progressDialog.setMessage("Please Wait...");
            progressDialog.setCancelable(false);
        }
        catch (Exception e){
            e.printStackTrace();
        }


    }

}
