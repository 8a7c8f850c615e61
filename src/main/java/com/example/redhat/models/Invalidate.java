package com.example.redhat.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the "data" of logoutOtherDevices: the new access key that replaces every other
 * session's.
 */
public class Invalidate {

    @SerializedName("access_key")
    @Expose
    private String accessKey;

    public String getAccessKey() {
        return accessKey;
    }
}
