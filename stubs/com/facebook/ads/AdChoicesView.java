// Stand-in for the Facebook Audience Network SDK, which no registry here serves: no ad network
// can be reached, so every load answers onError and nothing is ever shown.
package com.facebook.ads;

import android.content.Context;
import android.widget.LinearLayout;

public class AdChoicesView extends LinearLayout {
    public AdChoicesView(Context context, NativeAd nativeAd, boolean expandable) {
        super(context);
    }
}
