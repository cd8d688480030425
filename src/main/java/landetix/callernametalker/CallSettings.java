/*
 * A settings hub screen with two buttons that both open CallerSettings, each with a different
 * "from" extra ("callsettings" or "smssettings"). onCreate puts a native ad into the adview
 * container. Behind a non-cancelable progress dialog, it also loads an interstitial, and the
 * dialog closes when that ad either loads or fails. Leaving through the back key or the action-bar
 * up arrow shows the interstitial if it is loaded, and its dismissal callback then finishes the
 * activity. If it is not loaded, the screen closes the normal way. onDestroy releases each ad
 * object and the dialog.
 */
package landetix.callernametalker;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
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
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;

import java.util.ArrayList;
import java.util.List;

public class CallSettings extends AppCompatActivity {
    ActionBar actionBar;
    SharedPreferences preferences;
    Button callSettingsButton,smsSettingsButton;
    NativeAdLoader adLoader;
    ProgressDialog progressDialog;
    Typeface typeface;
    /**
     * Created in loadInterstitialAd. Whether it is non-null and loaded decides if back or up shows
     * the ad or exits at once.
     */
    private InterstitialAd interstitialAd;
    private LinearLayout adView;
    private LinearLayout adContainer;
    private NativeAd nativeAd;
    private AdChoicesView adChoicesView;

    /**
     * Set true in onPause and false in onResume, so it tells whether the activity is between those
     * two callbacks.
     */
    boolean paused=false;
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

        // Each release has its own try, so a failure destroying one ad still lets the others be
        // destroyed and super.onDestroy() run.
        try{
            if(adLoader!=null){
                adLoader.destroy();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        try{
            if (interstitialAd != null) {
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
        // The dialog stays up until an interstitial callback arrives. Dismissing it here means it
        // is not left attached when the activity goes away before either callback fires.
        if(progressDialog!=null){
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Builds the native ad and requests it. The listener fills the layout on success. On error
     * nothing happens, so the container only becomes visible once an ad has arrived.
     */
    private void loadNativeAd(){
        // Instantiate a NativeAd object.
        nativeAd = new NativeAd(this, "YOUR_SETTINGS_NATIVE_PLACEMENT_ID");
        nativeAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError error) {
                // Ad error callback
            }

            @Override
            public void onAdLoaded(Ad ad) {

                // This is the only place the container is made visible, so a failed load leaves it
                // as the layout defines it.
                adContainer.setVisibility(View.VISIBLE);
                // Ad loaded callback
                // Unregister last ad
                if (nativeAd != null) {
                    // Detaches any views registered earlier for this ad before the newly inflated
                    // views are registered below.
                    nativeAd.unregisterView();
                }

                // Add the Ad view into the ad container.
                LayoutInflater inflater = LayoutInflater.from(CallSettings.this);
                // Inflate the Ad view.
                adView = (LinearLayout) inflater.inflate(R.layout.nativexmlbt, adContainer, false);
                // Inflating with attachToRoot false takes layout params from adContainer without
                // attaching, so the view has to be added here.
                adContainer.addView(adView);

                ImageView nativeAdIcon = (ImageView) adView.findViewById(R.id.native_ad_icon);
                TextView nativeAdTitle = (TextView) adView.findViewById(R.id.native_ad_title);
                TextView nativeAdBody = (TextView) adView.findViewById(R.id.native_ad_body);
                MediaView nativeAdMedia = (MediaView) adView.findViewById(R.id.native_ad_media);
                Button nativeAdCallToAction = (Button) adView.findViewById(R.id.native_ad_call_to_action);
                RelativeLayout adChoicesContainer = (RelativeLayout) adView.findViewById(R.id.adChoices);
                // Setting the Text
                nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
                nativeAdTitle.setText(nativeAd.getAdTitle());
                nativeAdBody.setText(nativeAd.getAdBody());
                // Download and display the ad icon.
                NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), nativeAdIcon);
                // Download and display the cover image.
                nativeAdMedia.setNativeAd(nativeAd);
                // Add adChoices icon
                if (adChoicesView == null) {
                    // Created only once. If onAdLoaded fires again, the existing AdChoices view is
                    // kept and no second one is added.
                    adChoicesView = new AdChoicesView(CallSettings.this, nativeAd, true);
                    adChoicesContainer.addView(adChoicesView);
                }
                // Register the media, CTA button and icon to listen for clicks.
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(nativeAdMedia);
                clickableViews.add(nativeAdCallToAction);
                clickableViews.add(nativeAdIcon);
                // Only the media, call-to-action and icon are in the click list, so taps on the
                // title or body do not count as ad clicks.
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
                // Showing the ad replaces finishing. onInterstitialDismissed then calls finish(),
                // which completes the exit.
                if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                    interstitialAd.show();
                }else{
                    finish();
                }
                break;
        }
        // Reached for every item, including home, after any show or finish above.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Called from onCreate right after the progress dialog is shown. Both onAdLoaded and onError
     * dismiss that dialog, so the wait ends whichever way the load goes.
     */
    private void loadInterstitialAd(){
        // Create the interstitial unit with a placement ID.
        interstitialAd = new InterstitialAd(this, "YOUR_INTERSTITIAL_PLACEMENT_ID");
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

                // Interstitial ad displayed callback
            }

            // Closing the interstitial completes the exit that back or up started.
            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
                finish();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                try{
                    if(progressDialog!=null){
                        progressDialog.dismiss();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                // Ad error callback
            }

            @Override
            public void onAdLoaded(Ad ad) {
                try{
                    if(progressDialog!=null){
                        progressDialog.dismiss();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

                // Interstitial ad is loaded and ready to be displayed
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

        interstitialAd.loadAd();


    }

    @Override
    public void onBackPressed() {
        // Returning without calling super keeps the activity open while the ad shows. Its
        // dismissal callback finishes the activity later.
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            interstitialAd.show();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_settings);
        preferences= PreferenceManager.getDefaultSharedPreferences(CallSettings.this);
        actionBar=getSupportActionBar();
        typeface=Typeface.createFromAsset(getAssets(),"Comme-Regular.ttf");
        // The title is a SpannableString so the ActionbarCus span can cover its whole length, from
        // 0 to s.length().
        SpannableString s = new SpannableString("Settings");
        s.setSpan(new ActionbarCus("",typeface), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        actionBar.setTitle(s);
        actionBar.setDisplayHomeAsUpEnabled(true);

        callSettingsButton=(Button) findViewById(R.id.callsettings);
        smsSettingsButton=(Button) findViewById(R.id.smssettings);

        callSettingsButton.setTypeface(typeface);
        smsSettingsButton.setTypeface(typeface);

        adContainer=(LinearLayout) findViewById(R.id.adview);

        // adContainer has to be found first, because the load callback inflates into it and adds
        // views to it.
        loadNativeAd();

        callSettingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(CallSettings.this,CallerSettings.class);
                // The "from" value picks CallerSettings' title and is forwarded to its
                // sub-screens.
                intent.putExtra("from","callsettings");
                startActivity(intent);
            }
        });

        smsSettingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(CallSettings.this,CallerSettings.class);
                intent.putExtra("from","smssettings");
                startActivity(intent);
            }
        });

        // If construction throws, progressDialog stays null. In that case show() throws in the
        // next block, loadInterstitialAd is skipped too, and back or up simply finishes.
        try{
            progressDialog=new ProgressDialog(CallSettings.this);
            progressDialog.setMessage("Please Wait...");
            progressDialog.setCancelable(false);
        }catch (Exception e){
            e.printStackTrace();
        }
        try{
            // The dialog is shown before the load starts, so input is blocked until the
            // interstitial's load or error callback dismisses it.
            progressDialog.show();
            loadInterstitialAd();
        }catch (Exception e){
            e.printStackTrace();
        }

    }


}
