/*
 * Holds constant arrays of Manifest permission names and one Bitmap.Config. ARGB_8888 stores four
 * bytes per pixel, so a 100×100 bitmap takes 40,000 bytes.
 */
package top.statussaver.base.utils;

import android.Manifest;
import android.graphics.Bitmap;

/**
 * Permission groups the screens ask for together, and the bitmap format of the app's drawn bitmaps.
 */
public class Constants {

    public static final String[] STORAGE_PERMISSION = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public static final String[] CONTACTS_PERMISSION = new String[]{Manifest.permission.READ_CONTACTS};

    public static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;
}
