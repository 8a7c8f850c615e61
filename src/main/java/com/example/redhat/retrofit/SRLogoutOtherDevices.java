/*
 * Gson target for the logout-other-devices reply: the data object maps to Invalidate, while
 * resp_code, resp_msg and response stay raw strings. setResponse lets a caller replace the
 * response text after parsing.
 */
package com.example.redhat.retrofit;

import com.example.redhat.models.Invalidate;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SRLogoutOtherDevices {

    @SerializedName("data")
    @Expose
    private Invalidate data;

    @SerializedName("resp_code")
    @Expose
    private String respCode;

    @SerializedName("resp_msg")
    @Expose
    private String respMsg;

    @SerializedName("response")
    @Expose
    private String response;

    public Invalidate getData() {
        return data;
    }

    public String getRespCode() {
        return respCode;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public String getRespMsg() {
        return respMsg;
    }
}
