package com.example.redhat.retrofit;

import com.example.redhat.models.User;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Response envelope shared by login, getMemberInfo, the password and MPin calls and the recharges.
 * The user in "data" is null when the server sends none.
 */
public class SRLogin {

    @SerializedName("data")
    @Expose
    private User user;

    @SerializedName("resp_code")
    @Expose
    private String respCode;

    @SerializedName("resp_msg")
    @Expose
    private String respMsg;

    @SerializedName("response")
    @Expose
    private String response;

    public User getUser() {
        return user;
    }

    public String getRespCode() {
        return respCode;
    }

    public String getRespMsg() {
        return respMsg;
    }

    public String getResponse() {
        return response;
    }
}
