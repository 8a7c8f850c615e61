package com.example.redhat.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.example.redhat.models.User;

//The SharedPreferencesManager is a singleton class
// as we need only once instance of it throughout the application
// so we had created the instance through a method
//So the first time getInstance() will be called it will create an instance of
//this class and also will set the local static context variable
public class SharedPrefManager {

    // Activity Context. We can pass application context too
    private static Context mCtx;

    // shared pref name
    private static final String USER = "user";

    // login status check
    private static final String IS_LOGGED_IN = "isLoggedIn";

    // key names
    private static final String MOBILE = "mobile";
    private static final String NAME = "name";
    private static final String STATUS = "status";
    private static final String IMG = "img";
    private static final String MPIN = "mpin";
    private static final String EWALLET_BALANCE = "ewallet_balance";
    /**
     * These key names are the stored file's schema. Renaming one orphans values saved under the
     * old name on existing installs.
     */
    private static final String ACCESS_KEY = "access_key";

    // For Making Class a Singleton
    private static SharedPrefManager mInstance;

    private SharedPrefManager(Context context) {
        mCtx = context;
    }

    // Returns singleton class instance
    public static synchronized SharedPrefManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new SharedPrefManager(context);
        }
        return mInstance;
    }

    // Store details of logged in user
    public boolean userLogin(User user) {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(USER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(IS_LOGGED_IN, true);
        editor.putString(MOBILE, user.getMobile());
        editor.putString(NAME, user.getName());
        editor.putString(STATUS, user.getStatus());
        editor.putString(IMG, user.getImg());
        editor.putString(MPIN, user.getMpin());
        editor.putString(EWALLET_BALANCE, user.getEwalletBalance());
        editor.putString(ACCESS_KEY, user.getAccess_key());
        // apply writes to disk asynchronously, so the returned true does not mean the data is
        // persisted. In-memory reads see it at once.
        editor.apply();
        return true;
    }

    //    update mpin
    public boolean updateMpin(String mPin) {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(USER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(MPIN, mPin);
        editor.apply();
        return true;
    }

    //    update ewallet balance
    public boolean updateEWalletBalance(String ewalletBalance) {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(USER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(EWALLET_BALANCE, ewalletBalance);
        editor.apply();
        return true;
    }

    //    update access_key
    public boolean updateAccessKey(String access_key) {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(USER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(ACCESS_KEY, access_key);
        editor.apply();
        return true;
    }

    /**
     * Defaults to false when nothing has been stored.
     */
    public boolean isLoggedIn() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(USER, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(IS_LOGGED_IN, false);
    }

    /**
     * Every missing key reads as null. Before login or after logout this returns a User whose
     * fields are all null, rather than null itself.
     */
    public User getUser() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(USER, Context.MODE_PRIVATE);
        return new User(
                sharedPreferences.getString(MOBILE, null),
                sharedPreferences.getString(NAME, null),
                sharedPreferences.getString(STATUS, null),
                sharedPreferences.getString(IMG, null),
                sharedPreferences.getString(MPIN, null),
                sharedPreferences.getString(EWALLET_BALANCE, null),
                sharedPreferences.getString(ACCESS_KEY, null)
        );
    }

    //clearing all the data from shared preferences
    public boolean logout() {
        // Clears every key in the "user" file, IS_LOGGED_IN included, so isLoggedIn turns false.
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(USER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        editor.apply();
        return true;
    }
}
