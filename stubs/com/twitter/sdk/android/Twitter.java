// Stand-in for the Twitter kit (sign-in is not rebuilt): a kit that does nothing.
package com.twitter.sdk.android;

import com.twitter.sdk.android.core.TwitterAuthConfig;

import io.fabric.sdk.android.Kit;

public class Twitter extends Kit {

    public Twitter(TwitterAuthConfig authConfig) {
    }
}
