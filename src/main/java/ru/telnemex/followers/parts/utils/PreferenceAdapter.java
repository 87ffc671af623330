/*
 * Static helpers that store and read single values in the app's private shared preferences, with
 * one named file per value type: booleans in OPTIONS, floats and ints together in FLOAT, longs in
 * LONG and strings in STRING. The key constants name the stored profile, registration state and
 * counters, and User reads and writes the profile keys through these methods. Each setter commits
 * at once, and each getter returns the caller's default when the key is absent.
 */
package ru.telnemex.followers.parts.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceAdapter {
    /**
     * Key strings must stay as they are, since changing one orphans the value already saved under
     * it.
     */
    public static final String FLAG_ACCESS_TOKEN = "acctoken";
    public static final String FLAG_USERNAME = "username";
    public static final String FLAG_BIO = "boi";
    public static final String FLAG_WEBSITE = "website";
    public static final String FLAG_PICTURE = "picture";
    public static final String FLAG_FULL_NAME = "fullname";
    public static final String FLAG_ID = "id";
    public static final String FLAG_ACTIVE = "active";
    public static final String FLAG_GPS_REGISTRATION_ID = "regid";
    public static final String FLAG_GPS_SERVER_REGISTRATION = "regse";
    public static final String FLAG_EXT2_ACCESS = "fe2a";

    public static final String FLAG_FOLLOWS = "follo";
    public static final String FLAG_FOLLOWERS = "flwrs";
    public static final String FLAG_MEDIA = "media";

    public static final String FLAG_TOTAL_FOLLOWS_PREV_NEW = "tfn";
    public static final String FLAG_TOTAL_FOLLOWS_PREV_LOST = "tfl";
    public static final String FLAG_TOTAL_FOLLOWERS_PREV_NEW = "tfsn";
    public static final String FLAG_TOTAL_FOLLOWERS_PREV_LOST = "tfsl";

    public static void setBoolean(Context context, String flag, boolean value) {
        SharedPreferences sPref = context.getSharedPreferences("OPTIONS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sPref.edit();
        editor.putBoolean(flag, value);
        // commit writes to disk before returning and blocks the calling thread; its success flag
        // is dropped.
        editor.commit();
    }

    /**
     * Reads the same OPTIONS file that setBoolean writes; a key written only in another file reads
     * as absent here.
     */
    public static boolean isBoolean(Context context, String flag, boolean default_) {
        SharedPreferences sPref = context.getSharedPreferences("OPTIONS", Context.MODE_PRIVATE);
        return sPref.getBoolean(flag, default_);
    }

    public static void setFloat(Context context, String flag, float value) {
        SharedPreferences sPref = context.getSharedPreferences("FLOAT", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sPref.edit();
        editor.putFloat(flag, value);
        editor.commit();
    }

    public static float getFloat(Context context, String flag, float default_value) {
        SharedPreferences sPref = context.getSharedPreferences("FLOAT", Context.MODE_PRIVATE);
        return sPref.getFloat(flag, default_value);
    }

    public static void setInt(Context context, String flag, int value) {
        // Ints share the FLOAT file with floats, so a key's stored type decides which getter
        // works: SharedPreferences throws ClassCastException when getFloat meets a stored int, or
        // the reverse.
        SharedPreferences sPref = context.getSharedPreferences("FLOAT", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sPref.edit();
        editor.putInt(flag, value);
        editor.commit();
    }

    public static int getInt(Context context, String flag, int default_value) {
        SharedPreferences sPref = context.getSharedPreferences("FLOAT", Context.MODE_PRIVATE);
        return sPref.getInt(flag, default_value);
    }

    public static void setLong(Context context, String flag, long value) {
        SharedPreferences sPref = context.getSharedPreferences("LONG", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sPref.edit();
        editor.putLong(flag, value);
        editor.commit();
    }

    public static long getLong(Context context, String flag, long default_value) {
        SharedPreferences sPref = context.getSharedPreferences("LONG", Context.MODE_PRIVATE);
        return sPref.getLong(flag, default_value);
    }

    public static void setString(Context context, String flag, String value) {
        SharedPreferences sPref = context.getSharedPreferences("STRING", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sPref.edit();
        // Storing null removes the key, so getString then returns the default.
        editor.putString(flag, value);
        editor.commit();
    }

    public static String getString(Context context, String flag, String default_value) {
        SharedPreferences sPref = context.getSharedPreferences("STRING", Context.MODE_PRIVATE);
        return sPref.getString(flag, default_value);
    }
}
