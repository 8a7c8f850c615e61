/*
 * Holds one user's profile, wallet balance and session key. Gson fills it from a response, and the
 * constructor lets other code rebuild the same object from saved values. Once built it cannot
 * change, because it has no setters.
 */
package com.example.redhat.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the logged-in user, the "data" of login and getMemberInfo. The JSON keys are the
 * key names under which SharedPrefManager stores each field.
 */
public class User {

    @SerializedName("mobile")
    @Expose
    private String mobile;

    @SerializedName("name")
    @Expose
    private String name;

    @SerializedName("status")
    @Expose
    private String status;

    @SerializedName("img")
    @Expose
    private String img;

    /**
     * Kept as a string, so a leading zero in the MPin is not lost.
     */
    @SerializedName("mpin")
    @Expose
    private String mpin;

    /**
     * Stays text such as "1653.00"; no arithmetic is done on it here.
     */
    @SerializedName("ewallet_balance")
    @Expose
    private String ewalletBalance;

    /**
     * The field and its getter keep the underscore spelling of the JSON key.
     */
    @SerializedName("access_key")
    @Expose
    private String access_key;

    /**
     * Takes the seven values in field order and stores each one as given, null included.
     */
    public User(String mobile, String name, String status, String img, String mpin,
                String ewalletBalance, String access_key) {
        this.mobile = mobile;
        this.name = name;
        this.status = status;
        this.img = img;
        this.mpin = mpin;
        this.ewalletBalance = ewalletBalance;
        this.access_key = access_key;
    }

    public String getMobile() {
        return mobile;
    }

    public String getName() {
        return name;
    }

    public String getStatus() {
        return status;
    }

    public String getImg() {
        return img;
    }

    public String getMpin() {
        return mpin;
    }

    public String getEwalletBalance() {
        return ewalletBalance;
    }

    public String getAccess_key() {
        return access_key;
    }
}
