// Stand-in for the Facebook Audience Network SDK (not served); not the real SDK: a plain
// placeholder banner that reports loaded, unless a test called AdView.failNextLoad().
package com.facebook.ads;

public class AdError {
}
