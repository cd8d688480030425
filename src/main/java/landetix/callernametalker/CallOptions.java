/*
 * Shows call settings: a checkbox saved to default SharedPreferences under "callername", two rows
 * that open PickCallOptions and AfterCallerName with extras, and a small native ad. onCreate
 * assigns adView, then calls loadCustomAd("2"), whose load runs on the thread pool through
 * CallOptionsAdTask. On success the listener inflates a small ad row into adView. If that loader
 * reports failure, loadFallbackAd("1") is posted to the UI thread and repeats the process with the
 * other ID.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class CallOptions extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener {

    ActionBar actionBar;
    Typeface typeface;
    RelativeLayout repeatModeRow, messageBeforeRow;
    CheckBox callerNameCheckBox;
    SharedPreferences preferences;
    ProgressDialog progressDialog;
    /**
     * Holds whichever loader was created last and is shared by both ad methods, CallOptionsAdTask
     * and onDestroy.
     */
    NativeAdLoader adLoader;
    /**
     * Container from the layout, used as the parent for inflate and as the view that ad rows are
     * added to.
     */
    private LinearLayout adView;
    /**
     * Inflated ad row, overwritten by each successful onLoaded.
     */
    private LinearLayout adItemView;

    /**
     * True between onPause and onResume, false otherwise.
     */
    boolean paused = false;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId()==android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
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
     * Starts custom ad "2", whose onFailed switches to loadFallbackAd("1"). Both methods write
     * adLoader, so the fallback replaces the first loader.
     */
    void loadCustomAd(String adId){
        adLoader = new NativeAdLoader(CallOptions.this, adId);
        adLoader.setListener(new ContactEventListener() {
            @Override
            public void onLoaded(String message) {
                // The whole fill sits in try, so a missing view or null adData is printed instead
                // of crashing the activity.
                try {
                    LayoutInflater inflater = LayoutInflater.from(CallOptions.this);
                    // Add the ad view to your activity layout

                    adItemView = (LinearLayout) inflater.inflate(R.layout.customnativesmallxml, adView, false);
                    ImageView nativeAdIcon = (ImageView) adItemView.findViewById(R.id.native_ad_icon);
                    TextView nativeAdTitle = (TextView) adItemView.findViewById(R.id.native_ad_title);
                    TextView nativeAdBody = (TextView) adItemView.findViewById(R.id.native_ad_body);

                    // Create native UI using the ad metadata.
                    Button nativeAdCallToAction = (Button) adItemView.findViewById(R.id.native_ad_call_to_action);
                    nativeAdCallToAction.setText(adLoader.adData.callToAction);
                    nativeAdTitle.setText(adLoader.adData.title);
                    nativeAdBody.setText(adLoader.adData.body);

                    // Only the icon image is loaded; this small layout has no media view.
                    adLoader.loadImage(adLoader.adData.iconUrl, nativeAdIcon);

                    // Register the CTA button to listen for clicks.
                    adLoader.bindButton(nativeAdCallToAction);

                    // Each successful load appends one more row to adView.
                    adView.addView(adItemView);
                } catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onClosed(String message) {

            }

            @Override
            public void onFailed(String message) {
                // runOnUiThread makes the fallback create its loader and start its task on the UI
                // thread, whichever thread reported the failure.
                CallOptions.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadFallbackAd("1");
                    }
                });
            }

            @Override
            public void onImpression(String message) {

            }

            @Override
            public void onShown(String message) {

            }

            @Override
            public void onClicked(String message) {

            }
        });
        new CallOptionsAdTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Same as loadCustomAd, except its onFailed does nothing, so the chain of loaders ends here.
     */
    void loadFallbackAd(String adId){
        // The new loader replaces the field, and CallOptionsAdTask reads the field when it runs,
        // so it loads this one.
        adLoader = new NativeAdLoader(CallOptions.this, adId);
        adLoader.setListener(new ContactEventListener() {
            @Override
            public void onLoaded(String message) {
                try {
                    LayoutInflater inflater = LayoutInflater.from(CallOptions.this);
                    // Add the ad view to your activity layout

                    adItemView = (LinearLayout) inflater.inflate(R.layout.customnativesmallxml, adView, false);
                    ImageView nativeAdIcon = (ImageView) adItemView.findViewById(R.id.native_ad_icon);
                    TextView nativeAdTitle = (TextView) adItemView.findViewById(R.id.native_ad_title);
                    TextView nativeAdBody = (TextView) adItemView.findViewById(R.id.native_ad_body);

                    // Create native UI using the ad metadata.
                    Button nativeAdCallToAction = (Button) adItemView.findViewById(R.id.native_ad_call_to_action);
                    nativeAdCallToAction.setText(adLoader.adData.callToAction);
                    nativeAdTitle.setText(adLoader.adData.title);
                    nativeAdBody.setText(adLoader.adData.body);

                    adLoader.loadImage(adLoader.adData.iconUrl, nativeAdIcon);

                    // Register the CTA button to listen for clicks.
                    adLoader.bindButton(nativeAdCallToAction);
                    adView.addView(adItemView);
                } catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onClosed(String message) {

            }

            // Empty, so after the fallback fails no ad row is added.
            @Override
            public void onFailed(String message) {

            }

            @Override
            public void onImpression(String message) {

            }

            @Override
            public void onShown(String message) {

            }

            @Override
            public void onClicked(String message) {

            }
        });
        new CallOptionsAdTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Runs adLoader.loadAd on a pool thread; any exception is printed and the task ends with no UI
     * change.
     */
    private class CallOptionsAdTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Checks the field when the task runs, so it loads whichever loader is current at
                // that point.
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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_options);

        actionBar = getSupportActionBar();
        typeface = Typeface.createFromAsset(this.getAssets(), "Comme-Regular.ttf");
        SpannableString s = new SpannableString("Call Options");
        s.setSpan(new ActionbarCus("", typeface), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        actionBar.setTitle(s);

        actionBar.setDisplayHomeAsUpEnabled(true);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        adView = (LinearLayout) findViewById(R.id.adview);

        // adView must already be assigned, because the listener adds the ad row to it.
        loadCustomAd("2");

        repeatModeRow = (RelativeLayout) findViewById(R.id.repeatMode);
        messageBeforeRow = (RelativeLayout) findViewById(R.id.messageBefore);
        callerNameCheckBox = (CheckBox) findViewById(R.id.chkAndroid);

        // Starts from the stored flag, default false, before the listener is attached, so this
        // initial setChecked does not write back.
        callerNameCheckBox.setChecked(preferences.getBoolean("callername", false));
        callerNameCheckBox.setOnCheckedChangeListener(this);

        repeatModeRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(CallOptions.this, PickCallOptions.class);
                intent.putExtra("call", "call");
                startActivity(intent);
            }
        });

        messageBeforeRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(CallOptions.this, AfterCallerName.class);
                intent.putExtra("title", "before");
                intent.putExtra("titlename", "Message Before Caller Name");
                startActivity(intent);
            }
        });

        try {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Please Wait...");
            progressDialog.setCancelable(false);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

        // Switching on the view ID means only chkAndroid changes preferences; any other button
        // sent here is ignored.
        switch (compoundButton.getId()) {
            case R.id.chkAndroid:
                // commit saves synchronously before returning; its boolean result is not checked.
                preferences.edit().putBoolean("callername", b).commit();
                break;
            default:
                break;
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
}
