/*
 * A full-screen offer page whose icon URL, text, colors and button label all come from intent
 * extras, with Picasso loading the icon. The download button reports a click to the shared static
 * callback with the "page" extra, opens "trackingUrl" in a VIEW intent, and finishes 100 ms later.
 * The close button and back key report a close instead. Any onPause schedules finish() after 100
 * ms, so the page does not stay alive once something else covers it.
 */
package landetix.callernametalker;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

public class FullAd extends AppCompatActivity {
    RelativeLayout mainLayout;
    SharedPreferences preferences;
    Button downloadButton;
    ImageView appIconView;
    TextView appNameView;
    TextView appDescriptionView;
    ImageView closeButton;
    /**
     * Static, so it is shared by every instance and outlives each activity. It is assigned outside
     * this class, and a null value means clicks and closes are simply not reported.
     */
    static SpeechCallback callback;
    public String errorMessage=null;
    @Override
    public void onBackPressed() {
        if(callback!=null){
            callback.onOfferClosed(getIntent().getStringExtra("page"));
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Every pause, including the one caused by opening the tracking URL, closes the page 100
        // ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try{
                    FullAd.this.finish();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        },100);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.interstitial);
        getSupportActionBar().hide();
        preferences=PreferenceManager.getDefaultSharedPreferences(FullAd.this);
        mainLayout=(RelativeLayout) findViewById(R.id.mainlayout);
        downloadButton=(Button) findViewById(R.id.download);
        appIconView=(ImageView) findViewById(R.id.appicon);
        appNameView=(TextView) findViewById(R.id.appname);
        appDescriptionView=(TextView) findViewById(R.id.appdescription);
        closeButton=(ImageView) findViewById(R.id.close);

        try{
            // Styling happens only when "offerName" is present. Without it, the layout's default
            // text and colors stay.
            if(getIntent().hasExtra("offerName")){
                // The icon load has its own try so a Picasso failure does not skip the styling
                // below.
                try{
                    Picasso.with(FullAd.this).load(getIntent().getStringExtra("imageurl")).into(appIconView);
                }catch (Exception e){
                    e.printStackTrace();
                }
                try{
                    // Color.parseColor throws on a missing or malformed value, which skips every
                    // later setter in this block. For example, a bad "titlebackground" leaves the
                    // name text set but the description and button unstyled.
                    mainLayout.setBackgroundColor(Color.parseColor(getIntent().getStringExtra("mainbackground")));
                    appNameView.setText(getIntent().getStringExtra("offerName"));
                    appNameView.setTextColor(Color.parseColor(getIntent().getStringExtra("titlebackground")));
                    appDescriptionView.setText(getIntent().getStringExtra("offerDesc"));
                    appDescriptionView.setTextColor(Color.parseColor(getIntent().getStringExtra("descbackground")));
                    downloadButton.setBackgroundColor(Color.parseColor(getIntent().getStringExtra("buttbackground")));
                    downloadButton.setTextColor(Color.parseColor(getIntent().getStringExtra("butttextbackground")));
                    downloadButton.setText(getIntent().getStringExtra("butttext"));
                }catch (Exception e){
                    errorMessage=null;
                    e.printStackTrace();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    try{
                        if(callback != null)
                            callback.onOfferClicked(getIntent().getStringExtra("page"));
                        // The callback fires before the URL is opened. If startActivity throws,
                        // for example when no app handles the URL, the catch also skips the
                        // delayed finish.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getIntent().getStringExtra("trackingUrl"))));
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try{
                                    FullAd.this.finish();
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        },100);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(callback != null)
                    callback.onOfferClosed(getIntent().getStringExtra("page"));
                // The close button follows the same path as onBackPressed: report the close with
                // the "page" extra, then finish.
                finish();
            }
        });
    }
}
