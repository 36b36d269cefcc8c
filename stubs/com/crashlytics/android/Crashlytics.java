// Stand-in for the Crashlytics kit (crash reporting is not rebuilt): a kit that does nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
