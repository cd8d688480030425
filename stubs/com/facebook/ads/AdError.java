// Stand-in for the Facebook Audience Network SDK, which no registry here serves: no ad network
// can be reached, so every load answers onError and nothing is ever shown.
package com.facebook.ads;

public class AdError {
}
