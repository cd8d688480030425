/*
 * Shows a two-button menu under a custom-font action-bar title with an up arrow. Each button
 * starts its own menu screen, and the up arrow closes this one. The typeface loaded in onCreate is
 * shared by the title span and both buttons.
 */
package landetix.callernametalker;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

/**
 * First-level menu opened from Home: one button opens the call announcer menu, the other the SMS
 * talker menu.
 */
public class MenuActivity extends AppCompatActivity {
    ActionBar actionBar;
    Typeface typeface;
    Button callMenuButton, smsMenuButton;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreate arrives as android.R.id.home, and finishing returns to
        // whichever screen opened this one. Other items fall through to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);

        actionBar = getSupportActionBar();
        typeface = Typeface.createFromAsset(getAssets(), "Comme-Regular.ttf");
        SpannableString s = new SpannableString("Caller Name Announcer");
        // The span runs from index 0 to the title's full length, so every character of the title
        // is drawn and measured in the asset font.
        s.setSpan(new ActionbarCus("", typeface), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        actionBar.setTitle(s);
        actionBar.setDisplayHomeAsUpEnabled(true);

        callMenuButton = (Button) findViewById(R.id.callMenu);
        smsMenuButton = (Button) findViewById(R.id.smsMenu);
        // The buttons reuse the same Typeface object instead of loading the asset again.
        callMenuButton.setTypeface(typeface);
        smsMenuButton.setTypeface(typeface);

        callMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MenuActivity.this, CallMenuActivity.class));
            }
        });
        smsMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MenuActivity.this, SmsMenuActivity.class));
            }
        });
    }
}
