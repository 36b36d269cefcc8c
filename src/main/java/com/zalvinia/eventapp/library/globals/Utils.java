/*
 * Holds static helpers used across the library: parsing .NET dates, shifting times between zones,
 * applying a condensed sans-serif typeface down a view tree, reading the single Festival row,
 * creating photo files and decoding them downsampled. One progress dialog is kept in a static
 * field, so showProgress and dismissProgress act on the same dialog across callers, and showing a
 * new one dismisses the old.
 */
package com.zalvinia.eventapp.library.globals;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvinia.eventapp.library.dao_entities_gen.Festival;

import java.io.File;
import java.io.IOException;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {
    private static final Typeface APP_TYPEFACE = Typeface.create("sans-serif-condensed", Typeface.NORMAL);
    /**
     * Matches an optional minus and a run of digits; find takes the first run, so in
     * "/Date(1500000000000+0200)/" it yields 1500000000000 and "0200" is never read.
     */
    private static final Pattern DOT_NET_MILLISECONDS = Pattern.compile("-?\\d+");

    private static ProgressDialog sProgressDialog;

    /**
     * The milliseconds of a .NET date such as "/Date(1500000000000+0200)/"; its offset is left to
     * the caller.
     */
    public static long getTimestampFromDotNetString(String dotNetDate) {
        Matcher matcher = DOT_NET_MILLISECONDS.matcher(dotNetDate);
        if (!matcher.find()) {
            throw new IllegalArgumentException("Not a .NET date: " + dotNetDate);
        }
        // A run of digits too long for a long throws NumberFormatException.
        return Long.parseLong(matcher.group());
    }

    /**
     * Reads the time as the wall-clock time of one zone and gives the same wall-clock time in the
     * other.
     */
    public static long convertTimeFromZoneToZone(long time, TimeZone from, TimeZone to) {
        // Both offsets are taken at the same instant; with from at +1h and to at +3h, the result
        // is time plus 2h (7200000 ms).
        return time - from.getOffset(time) + to.getOffset(time);
    }

    /**
     * Puts the app's typeface on every text view in the view and below it.
     */
    public static void updateFonts(View view) {
        if (view instanceof TextView) {
            updateFont((TextView) view);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Walks the whole subtree recursively, depth first.
            for (int i = 0; i < group.getChildCount(); i++) {
                updateFonts(group.getChildAt(i));
            }
        }
    }

    public static void updateFont(TextView view) {
        Typeface typeface = view.getTypeface();
        // Keeps the view's bold or italic style; a view with no typeface gets NORMAL.
        view.setTypeface(APP_TYPEFACE, typeface == null ? Typeface.NORMAL : typeface.getStyle());
    }

    public static Festival getFestival() {
        // greenDAO's unique gives null when there is no row and throws when there is more than
        // one; Splash inserts exactly one.
        return Globals.getDaoSession().getFestivalDao().queryBuilder().unique();
    }

    public static File createImageFile() throws IOException {
        // If the external files directory is unavailable and null is passed, File.createTempFile
        // falls back to the system temp directory.
        return File.createTempFile("photo", ".jpg",
                Globals.getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES));
    }

    /**
     * Decodes the image halved as often as it stays at least the asked size.
     */
    public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass decodes only the bounds into outWidth and outHeight, without allocating
        // pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        options.inSampleSize = 1;
        // Example: a 4000x3000 image asked at 1000x750 steps from 1 to 2 to 4 and stops before 8,
        // since 4000/8 = 500 is below 1000; it decodes at 1000x750.
        while (options.outWidth / (options.inSampleSize * 2) >= reqWidth
                && options.outHeight / (options.inSampleSize * 2) >= reqHeight) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    public static void showProgress(Activity activity, String message) {
        dismissProgress();
        // An indeterminate dialog tied to the given activity, with no title.
        sProgressDialog = ProgressDialog.show(activity, null, message, true);
    }

    public static void dismissProgress() {
        if (sProgressDialog != null) {
            sProgressDialog.dismiss();
            // Cleared so that a second dismiss, or the dismiss inside showProgress, does nothing.
            sProgressDialog = null;
        }
    }
}
