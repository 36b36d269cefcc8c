// Stand-in for Fabric (crash and sign-in services are not rebuilt): accepts the kits, does nothing else.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    public static Fabric with(Context context, Kit... kits) {
        return new Fabric();
    }
}
