// Stand-in for the Facebook Audience Network SDK, which no registry here serves: no ad network
// can be reached, so every load answers onError and nothing is ever shown.
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

public class AdError {

    /** Answers onError on the main thread, as the network does when it has no ad. */
    static void noFill(final AdListener adListener, final Ad ad) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onError(ad, new AdError());
                }
            }
        });
    }
}
