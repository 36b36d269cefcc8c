// Stand-in for the Twitter kit's TwitterAuthConfig (sign-in is not rebuilt): holds nothing.
package com.twitter.sdk.android.core;

public class TwitterAuthConfig {

    public TwitterAuthConfig(String consumerKey, String consumerSecret) {
    }
}
