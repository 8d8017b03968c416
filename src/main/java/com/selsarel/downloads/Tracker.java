package com.selsarel.downloads;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keys are read from string resources, so changing a resource's text points at a new key and
 * leaves earlier stored values unread.
 */
public class Tracker {

    /**
     * getSharePreFile will return an instance of SharedPreference
     *
     * @param context -> the Context in which we want the SharedPreference
     * @return a SharedPreference
     */
    public static SharedPreferences getSharePreFile(Context context) {

        // Every helper reads and writes the one file named by preference_file_key. MODE_PRIVATE
        // keeps it to this app.
        return context.getSharedPreferences(
                context.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
    }

    /**
     *getNumberOfUse will return the number Of Use
     * @param sharedPref -> a SharedPrefernce object
     * @param context -> a Contenxt object
     * @return a Integer
     */
    public static Integer getNumberOfUse(SharedPreferences sharedPref, Context context) {
        // Returns 0 until incrementNumberOfUse has run at least once.
        return sharedPref.getInt(context.getString(R.string.numberOfUse), 0);
    }


    /**
     * isTheUserAlreadyShared will return true if the users already share the app
     *
     * @param shareFile a SharedPrefernce object
     * @param context a Contenxt object
     * @return a Boolean according to the stored value
     */
    public static Boolean isTheUserAlreadyShared(SharedPreferences shareFile, Context context) {
        // Reads false until turnShareOn runs, and again after turnShareOff.
        return shareFile.getBoolean(context.getString(R.string.isTheUserAlreadyShared), false);
    }

    /**
     * isTheUserAlreadyReview will return true if the users already review the app
     *
     * @param shareFile a SharedPrefernce object
     * @param context a Context object
     * @return a Boolean value
     */
    public static Boolean isTheUserAlreadyReview(SharedPreferences shareFile, Context context) {
        return shareFile.getBoolean(context.getString(R.string.isTheUserAlreadyReview), false);
    }

    /**
     * introAlreadyShown will return true if the intro was already shown
     *
     * @param shareFile a SharedPrefernce object
     * @param context a Context object
     * @return a Boolean value
     */
    public static Boolean introAlreadyShown(SharedPreferences shareFile, Context context) {
        return shareFile.getBoolean(context.getString(R.string.introAlreadyShown), false);
    }

    /**
     * incrementNumberOfUse will add one to the numbers of use want
     */
    public static void incrementNumberOfUse(SharedPreferences sharedPref, Context context) {
        SharedPreferences.Editor editor = sharedPref.edit();
        // A missing key reads as 0, so the first call stores 1. At Integer.MAX_VALUE the sum wraps
        // to a negative count.
        editor.putInt(context.getString(R.string.numberOfUse), getNumberOfUse(sharedPref, context) + 1);

        // apply() updates the in-memory values at once, so a read right after sees the new count.
        // The disk write happens later in the background, and a failed write is not reported here.
        editor.apply();
    }

    /**
     * resetNumberOfUse will make the numbers of use of one back 0
     */
    public static void resetNumberOfUse(SharedPreferences sharedPref, Context context) {
        SharedPreferences.Editor editor = sharedPref.edit();
        // Storing 0 reads the same as a key that was never set.
        editor.putInt(context.getString(R.string.numberOfUse), 0);

        editor.apply();
    }

    /**
     * turnShareOn will change the status of if we have already shared the app to true
     */
    public static void turnShareOn(SharedPreferences sharedPref, Context context) {
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(context.getString(R.string.isTheUserAlreadyShared), true);

        editor.apply();
    }

    /**
     * turnIntroOn will change the status of if we have already shown the intro to true
     */
    public static void turnIntroOn(SharedPreferences sharedPref, Context context) {
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(context.getString(R.string.introAlreadyShown), true);

        editor.apply();
    }

    /**
     * turnShareOff will change the status of if we have already shared the app to false
     */
    public static void turnShareOff(SharedPreferences sharedPref, Context context) {
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(context.getString(R.string.isTheUserAlreadyShared), false);
        editor.apply();

    }

    /**
     * turnReviewOn will change the status of if we have already review the app to true
     */
    public static void turnReviewOn(SharedPreferences sharedPref, Context context) {
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(context.getString(R.string.isTheUserAlreadyReview), true);

        editor.apply();
    }

}
