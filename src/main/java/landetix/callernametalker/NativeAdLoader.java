package landetix.callernametalker;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads one of the app's own ("house") ads from the house-ad server, whose base address is the
 * string resource ad_server_url: the ad of type "1" or "2" is the JSON at that address plus
 * "&lt;type&gt;.json". loadAd works on the calling thread and answers the listener on the main
 * thread: onLoaded then onShown once adData holds the ad, onFailed when no ad could be
 * had.
 */
public class NativeAdLoader {

    /**
     * The ad's fields as the server sends them. trackingUrl is the link the button opens.
     */
    public static class AdData {
        public String title;
        public String body;
        public String callToAction;
        public String iconUrl;
        public String mediaUrl;
        public String trackingUrl;
    }

    Context context;
    String type;
    AdData adData;
    ContactEventListener listener;
    Handler handler = new Handler(Looper.getMainLooper());

    public NativeAdLoader(Context context, String type) {
        this.context = context;
        this.type = type;
    }

    public void setListener(ContactEventListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        try {
            URL url = new URL(context.getString(R.string.ad_server_url) + type + ".json");
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            Reader reader = new InputStreamReader(connection.getInputStream(), "UTF-8");
            final AdData data;
            try {
                data = new Gson().fromJson(reader, AdData.class);
            } finally {
                reader.close();
            }
            // Image links may be given relative to the ad's own address.
            data.iconUrl = new URL(url, data.iconUrl).toString();
            data.mediaUrl = new URL(url, data.mediaUrl).toString();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    adData = data;
                    if (listener != null) {
                        listener.onLoaded(type);
                        listener.onShown(type);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onFailed(type);
                    }
                }
            });
        }
    }

    public void loadImage(String url, ImageView imageView) {
        Picasso.with(context).load(url).into(imageView);
    }

    /**
     * A click on the button opens the ad's link.
     */
    public void bindButton(Button button) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(adData.trackingUrl)));
            }
        });
    }

    /**
     * Drops the listener, so an answer that comes after the screen has finished touches nothing.
     */
    public void destroy() {
        listener = null;
    }
}
