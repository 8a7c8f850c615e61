/*
 * Carries one recharge report row from Gson into the report list. Gson fills the private fields by
 * reflection, so the class needs no setters or constructor, and a field stays null when its key is
 * absent from the row.
 */
package com.example.redhat.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model for one recharge report row. Like Passbook, every field stays the string the server
 * sent.
 */
public class Report {

    @SerializedName("id")
    @Expose
    private String id;

    @SerializedName("amount")
    @Expose
    private String amount;

    @SerializedName("commission")
    @Expose
    private String commission;

    @SerializedName("provider_name")
    @Expose
    private String providerName;

    @SerializedName("service_type")
    @Expose
    private String serviceType;

    @SerializedName("provider_img")
    @Expose
    private String providerImg;

    @SerializedName("status")
    @Expose
    private String status;

    /**
     * Kept as the raw string rather than a boolean, so any check on it has to compare text.
     */
    @SerializedName("is_refunded")
    @Expose
    private String isRefunded;

    /**
     * Raw timestamp text as received; no parsing or formatting happens in this model.
     */
    @SerializedName("created_date")
    @Expose
    private String createdDate;

    /**
     * The number the recharge was made for, kept as text so leading digits and length stay exactly
     * as sent.
     */
    @SerializedName("mobile_no")
    @Expose
    private String mobileNo;

    public String getId() {
        return id;
    }

    public String getAmount() {
        return amount;
    }

    public String getCommission() {
        return commission;
    }

    public String getProviderName() {
        return providerName;
    }

    public String getServiceType() {
        return serviceType;
    }

    public String getProviderImg() {
        return providerImg;
    }

    public String getStatus() {
        return status;
    }

    public String getIsRefunded() {
        return isRefunded;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public String getMobileNo() {
        return mobileNo;
    }
}
