/*
 * A background task reads the policy asset while a non-cancelable progress dialog shows. The text
 * is split on "&&" and "seperate" markers into five sections, which fill the text views. The
 * hidden container is revealed afterwards. The dialog is created in onPreExecute and dismissed in
 * showPolicy on the main thread.
 */
package landetix.callernametalker;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.nio.charset.Charset;

/**
 * Shows the privacy policy from the asset "landetix.txt", split across five text views.
 */
public class DisplayPData extends AppCompatActivity {
    Typeface typeface;
    /**
     * Asset bytes are decoded as UTF-8, whatever the platform default is.
     */
    Charset charset= Charset.forName("UTF-8");
    ProgressDialog progressDialog;
    TextView contentView;
    TextView infoView;
    TextView optOutView;
    TextView securityView;
    TextView contactView;
    LinearLayout policyContainer;
    private ActionBar actionBar;

    /**
     * Appends each line plus "\n", so the result always ends in a newline and CRLF endings become
     * LF. If opening or reading fails, whatever was read so far is returned (possibly ""), never
     * null.
     */
    public String readAssetFile(Context context, String filename) {
        String data="";
        try {
            InputStream in = context.getAssets().open(filename);
            BufferedReader reader= new BufferedReader(new InputStreamReader(in,charset),8192);
            String line;

            while ((line = reader.readLine())!= null) {
                data=data+line;
                data=data+"\n";
            }
            reader.close();
        }catch (MalformedURLException ex){
            ex.printStackTrace();
        }catch (IOException e){
            e.printStackTrace();
        }
        return data;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId=item.getItemId();
        switch (itemId){
            case android.R.id.home:
                finish();
                // Returning true marks up navigation as handled, so super is not called for it.
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_policy);
        actionBar=getSupportActionBar();
        typeface=Typeface.createFromAsset(getAssets(),"Comme-Regular.ttf");
        final SpannableString s = new SpannableString("Privacy Policy");
        s.setSpan(new ActionbarCus("", typeface), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        policyContainer=(LinearLayout) findViewById(R.id.policy1);
        actionBar.setTitle(s);
        actionBar.setDisplayHomeAsUpEnabled(true);
        contentView=(TextView) findViewById(R.id.content);
        infoView=(TextView) findViewById(R.id.info1);
        optOutView=(TextView) findViewById(R.id.optout1);
        securityView=(TextView) findViewById(R.id.security1);
        contactView=(TextView) findViewById(R.id.contact1);

        try{
            new LoadPolicyTask().execute();
        }catch (Exception e){
            progressDialog.dismiss();
            e.printStackTrace();
        }

    }

    /**
     * doInBackground and onPostExecute only delegate: reading runs off the main thread in
     * readPolicyText, and view updates run on it in showPolicy.
     */
    class LoadPolicyTask extends AsyncTask<Void,Void,String>{
        @Override
        protected String doInBackground(Void... params) {
            return readPolicyText(params);
        }

        @Override
        protected void onPostExecute(String s) {
            showPolicy(s);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog=new ProgressDialog(DisplayPData.this);
            progressDialog.setMessage("Please wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        protected String readPolicyText(Void... voids){
            // Stays null only if readAssetFile throws an unchecked exception. In that case
            // showPolicy leaves the text views empty.
            String policy=null;
            try{
                policy=readAssetFile(DisplayPData.this,"landetix.txt");
            }catch (Exception e){
                e.printStackTrace();
            }
            return policy;
        }

        protected void showPolicy(String s){
            super.onPostExecute(s);
            if(s!=null){
                // Only the even parts 0, 2, 4, 6 and 8 are used, so the text needs at least nine
                // "&&"-separated parts or an ArrayIndexOutOfBoundsException follows. For example,
                // "A&&x&&B&&y&&C&&z&&D&&w&&E" gives content A, info B, opt-out C, security D,
                // contact E.
                String[]policyPart=s.split("&&");
                String contentText=policyPart[0];
                String infoText=policyPart[2];
                String[]infoTextData=infoText.split("seperate");
                // The info section needs at least six "seperate"-delimited pieces. The first six
                // are joined with the line separator and any extra pieces are dropped, e.g.
                // "1seperate2seperate3seperate4seperate5seperate6" becomes six lines.
                infoText=infoTextData[0]+System.getProperty("line.separator")+infoTextData[1]+System.getProperty("line.separator")+infoTextData[2]+System.getProperty("line.separator")+infoTextData[3]+System.getProperty("line.separator")+infoTextData[4]+System.getProperty("line.separator")+infoTextData[5];
                String optoutText=policyPart[4];
                String securityText=policyPart[6];
                String contactText=policyPart[8];
                // The contact section needs at least two "seperate" pieces. The first two are
                // joined onto separate lines.
                contactText=contactText.split("seperate")[0]+System.getProperty("line.separator")+contactText.split("seperate")[1];
                contentView.setText(contentText);
                infoView.setText(infoText);
                optOutView.setText(optoutText);
                securityView.setText(securityText);
                contactView.setText(contactText);
            }
            // The container is revealed even when s is null, showing the views with whatever text
            // the layout gave them.
            policyContainer.setVisibility(View.VISIBLE);
            try{
                // Wrapped in a try so a failed dismiss does not interrupt the already shown
                // content.
                progressDialog.dismiss();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
