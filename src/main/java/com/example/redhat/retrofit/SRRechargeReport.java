/*
 * Gson target for the recharge report reply, turning data into a Report array next to the
 * resp_code, resp_msg and response strings.
 */
package com.example.redhat.retrofit;

import com.example.redhat.models.Report;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SRRechargeReport {

    /**
     * Gson leaves this null when data is missing; an empty JSON array gives a zero-length array.
     */
    @SerializedName("data")
    @Expose
    private Report[] reports;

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

    public Report[] getReports() {
        return reports;
    }
}
