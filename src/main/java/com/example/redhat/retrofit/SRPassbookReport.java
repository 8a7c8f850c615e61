/*
 * Gson target for the passbook report reply, turning the data array into Passbook entries beside
 * the resp_code, resp_msg and response strings.
 */
package com.example.redhat.retrofit;

import com.example.redhat.models.Passbook;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SRPassbookReport {

    /**
     * Null when the reply has no data key, so check it before iterating.
     */
    @SerializedName("data")
    @Expose
    private Passbook[] reports;

    @SerializedName("resp_code")
    @Expose
    private String respCode;

    @SerializedName("resp_msg")
    @Expose
    private String respMsg;

    @SerializedName("response")
    @Expose
    private String response;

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

    public Passbook[] getReports() {
        return reports;
    }
}
