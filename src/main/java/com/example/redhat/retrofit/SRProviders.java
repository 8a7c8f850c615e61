/*
 * Wraps a list of operators together with the server's response code and message. Gson fills all
 * three fields.
 */
package com.example.redhat.retrofit;

import com.example.redhat.models.Provider;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Response envelope of every getProviderList call, with the operators in "data".
 */
public class SRProviders {

    /**
     * Null, not empty, when the response carries no "data" key.
     */
    @SerializedName("data")
    @Expose
    private Provider[] providers;

    @SerializedName("resp_code")
    @Expose
    private String respCode;

    @SerializedName("resp_msg")
    @Expose
    private String respMsg;

    public String getRespCode() {
        return respCode;
    }

    public String getRespMsg() {
        return respMsg;
    }

    public Provider[] getProviders() {
        return providers;
    }
}
