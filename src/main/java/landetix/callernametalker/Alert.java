/*
 * Confirmation screen that shows the text of the "alert" intent extra with a single button;
 * pressing it sets result code 2 and finishes the screen.
 */
package landetix.callernametalker;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;

public class Alert extends AppCompatActivity {
    TextView messagetv;
    Button cancel;
    Typeface typeface;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.alert);

        messagetv = (TextView) findViewById(R.id.savefile);
        cancel = (Button) findViewById(R.id.cancel);

        // Touches outside the window do not close it on API 14 and up. Together with the empty
        // onBackPressed, this makes the button the only way out.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            setFinishOnTouchOutside(false);
        }


        typeface = Typeface.createFromAsset(getAssets(), "Comme-Regular.ttf");

        messagetv.setText(getIntent().getStringExtra("alert"));
        cancel.setTypeface(typeface);

        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setResult(2);
                finish();
            }
        });

    }

    @Override
    public void onBackPressed() {

    }

}
