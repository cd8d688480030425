/*
 * Lets the user toggle the "smsname" preference and open two related setting screens, with a
 * native ad in adContainer. onCreate styles the action bar, reads the default SharedPreferences,
 * starts loadAdWithFallback("2") and binds the checkbox to onCheckedChanged. If the placement "2"
 * ad fails, loadSmallAd("1") replaces adHelper and loads again. Both paths share AdLoadTask, which
 * loads whichever loader adHelper holds, and onDestroy destroys the one held at that point.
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

public class SmsOptions extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener {
    ActionBar actionBar;
    CheckBox smsCheckBox;
    Typeface typeface;
    /**
     * App-wide default SharedPreferences. This class reads and writes only the "smsname" key.
     */
    SharedPreferences preferences;
    RelativeLayout repeatModeLayout, messageBeforeLayout;



    /**
     * Holds the most recently created loader. loadSmallAd overwrites it, and AdLoadTask and
     * onDestroy act on whichever loader it holds at that moment.
     */
    NativeAdLoader adHelper;
    private LinearLayout adContainer;
    private LinearLayout adItemView;
    ProgressDialog progressDialog;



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
        // Exceptions from destroy are printed so that super.onDestroy is still reached.
        try {
            if (adHelper != null) {
                adHelper.destroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();



    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Here the up arrow returns true, consuming the event without calling the superclass.
        switch (item.getItemId()) {


            case android.R.id.home:
                finish();
                return true;

            default:

        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Loads a small native ad for the placement. onLoaded renders it, and onFailed switches to
     * loadSmallAd with placement "1".
     */
    void loadAdWithFallback(final String placement){


        // Creates a new loader on each call. The AdLoadTask started below reads adHelper only when
        // it runs.
        adHelper = new NativeAdLoader(this,placement);

        adHelper.setListener(new ContactEventListener() {
            @Override
            public void onLoaded(String s) {

                // Any failure, including a null adHelper.adData, is only printed and no view is added.
                try {
                    LayoutInflater inflater = LayoutInflater.from(SmsOptions.this);
                    adItemView = (LinearLayout) inflater.inflate(
                            R.layout.customnativesmallxml, adContainer, false);

                    ImageView nativeAdIcon = (ImageView) adItemView.findViewById(R.id.native_ad_icon);
                    TextView nativeAdTitle = (TextView) adItemView.findViewById(R.id.native_ad_title);
                    TextView nativeAdBody = (TextView) adItemView.findViewById(R.id.native_ad_body);
                    Button nativeAdCallToAction = (Button) adItemView.findViewById(R.id.native_ad_call_to_action);

                    nativeAdCallToAction.setText(adHelper.adData.callToAction);
                    nativeAdTitle.setText(adHelper.adData.title);
                    nativeAdBody.setText(adHelper.adData.body);
                    adHelper.loadImage(adHelper.adData.iconUrl, nativeAdIcon);

                    // The view is added only after every field is set, so an exception thrown
                    // earlier leaves adContainer unchanged.
                    adHelper.bindButton(nativeAdCallToAction);
                    adContainer.addView(adItemView);
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onImpression(String s) {

            }

            @Override
            public void onFailed(String s) {
                // The fallback is started through runOnUiThread, so its AsyncTask is created and
                // executed on the main thread whatever thread calls onFailed.
                SmsOptions.this.runOnUiThread(new Runnable(){

                    @Override
                    public void run() {
                        loadSmallAd("1");
                    }
                });

            }

            @Override
            public void onClicked(String s) {

            }


            @Override
            public void onShown(String s) {

            }

            @Override
            public void onClosed(String s) {

            }
        });
        // Executes on the thread pool, so the load does not wait behind other AsyncTasks on the
        // serial executor.
        new AdLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Same rendering as loadAdWithFallback, but with no further fallback. Every callback except
     * onLoaded is empty.
     */
    void loadSmallAd(final  String pl){
        // Overwrites adHelper, so AdLoadTask and onDestroy now use this placement "1" loader in
        // place of the failed one.
        adHelper = new NativeAdLoader(this,pl);
        adHelper.setListener(new ContactEventListener() {
            @Override
            public void onLoaded(String s) {
                try {
                    LayoutInflater inflater = LayoutInflater.from(SmsOptions.this);
                    adItemView = (LinearLayout) inflater.inflate(
                            R.layout.customnativesmallxml, adContainer, false);


                    ImageView nativeAdIcon = (ImageView) adItemView.findViewById(R.id.native_ad_icon);
                    TextView nativeAdTitle = (TextView) adItemView.findViewById(R.id.native_ad_title);
                    TextView nativeAdBody = (TextView) adItemView.findViewById(R.id.native_ad_body);
                    Button nativeAdCallToAction = (Button) adItemView.findViewById(R.id.native_ad_call_to_action);

                    nativeAdCallToAction.setText(adHelper.adData.callToAction);
                    nativeAdTitle.setText(adHelper.adData.title);
                    nativeAdBody.setText(adHelper.adData.body);
                    // Only the icon is loaded. No media image is bound in this layout path.
                    adHelper.loadImage(adHelper.adData.iconUrl, nativeAdIcon);

                    adHelper.bindButton(nativeAdCallToAction);
                    adContainer.addView(adItemView);

                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onImpression(String s) {

            }

            // No retry follows this fallback, so on failure adContainer gets no ad view.
            @Override
            public void onFailed(String s) {

            }

            @Override
            public void onClicked(String s) {

            }

            @Override
            public void onShown(String s) {

            }

            @Override
            public void onClosed(String s) {

            }
        });
        new AdLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * Runs loadAd off the main thread on whichever loader adHelper holds when it runs. Exceptions
     * are printed and dropped.
     */
    private class AdLoadTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {


            try {
                // Read at run time, so the task loads whichever loader was assigned last.
                if (adHelper != null) {

                    adHelper.loadAd();
                }
            }
            catch (Exception e){
                e.printStackTrace();
            }


            return null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms_options);

        actionBar = getSupportActionBar();
        typeface=Typeface.createFromAsset(getAssets(), "Comme-Regular.ttf");

        SpannableString s = new SpannableString("SMS Options");
        s.setSpan(new ActionbarCus("", typeface), 0, s.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        actionBar.setTitle(s);
        actionBar.setDisplayHomeAsUpEnabled(true);




        // Read before the checkbox is set up, because setChecked below needs the stored value.
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        adContainer=(LinearLayout) findViewById(R.id.adview);
        // Started after adContainer is found, because the loader callbacks add views to it.
        loadAdWithFallback("2");

        smsCheckBox=(CheckBox)findViewById(R.id.chkSms);
        // The stored value is restored before the listener is attached, so setting it (default
        // false) does not write "smsname" back through onCheckedChanged.
        smsCheckBox.setChecked(preferences.getBoolean("smsname", false));
        smsCheckBox.setOnCheckedChangeListener(this);

        repeatModeLayout=(RelativeLayout)findViewById(R.id.repeatMode);
        repeatModeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sms=new Intent(SmsOptions.this,PickCallOptions.class);
                sms.putExtra("sms","sms");
                startActivity(sms);
            }
        });
        messageBeforeLayout=(RelativeLayout)findViewById(R.id.messageBefore);

        messageBeforeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sms=new Intent(SmsOptions.this,AfterCallerName.class);
                sms.putExtra("title","smsbefore");
                sms.putExtra("titlename","Message Before SMS Name");
                startActivity(sms);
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

    /**
     * Persists the state only for the chkSms id, and commit() writes "smsname" synchronously
     * before returning. Any other id matches no case and does nothing.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()){
            case R.id.chkSms:preferences
                    .edit()
                    .putBoolean("smsname", isChecked)
                    .commit();


        }

    }
}
