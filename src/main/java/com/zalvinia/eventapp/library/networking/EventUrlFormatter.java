/*
 * Prefixes paths with the backend_url string resource.
 */
package com.zalvinia.eventapp.library.networking;

import com.zalvinia.eventapp.library.R;
import com.zalvinia.eventapp.library.globals.Globals;

/**
 * The backend's URLs, under the "backend_url" setting.
 */
public class EventUrlFormatter {

    public enum ScaledImageMode {
        AspectFill
    }

    public static String format(String path) {
        return Globals.getContext().getString(R.string.backend_url) + path;
    }

    /**
     * Id 5 at 200 by 100 gives backend_url followed by
     * image/5?width=200&height=100&mode=AspectFill, using the enum constant's name.
     */
    public static String formatForScaledImage(long imageId, int width, int height, ScaledImageMode mode) {
        return format("image/" + imageId + "?width=" + width + "&height=" + height + "&mode=" + mode);
    }
}
