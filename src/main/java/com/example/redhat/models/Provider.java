/*
 * Holds one provider entry that Gson maps from JSON keys, keeping every value as a String with a
 * getter and setter for each field.
 */
package com.example.redhat.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Provider {

    @SerializedName("provider_id")
    @Expose
    private String providerId;

    @SerializedName("provider_name")
    @Expose
    private String providerName;

    /**
     * img holds whatever string the server sends; nothing here loads or checks it.
     */
    @SerializedName("img")
    @Expose
    private String img;

    /**
     * comm_per and bill_fetch keep the JSON key spelling as Java names, so their accessors are
     * getComm_per and getBill_fetch. SerializedName fixes the JSON key, so renaming a field does
     * not change it.
     */
    @SerializedName("comm_per")
    @Expose
    private String comm_per;

    @SerializedName("bill_fetch")
    @Expose
    private String bill_fetch;

    public String getProviderId() {
        return providerId;
    }

    public void setProviderId(String providerId) {
        this.providerId = providerId;
    }

    public String getProviderName() {
        return providerName;
    }

    public void setProviderName(String providerName) {
        this.providerName = providerName;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getComm_per() {
        return comm_per;
    }

    public void setComm_per(String comm_per) {
        this.comm_per = comm_per;
    }

    public String getBill_fetch() {
        return bill_fetch;
    }

    public void setBill_fetch(String bill_fetch) {
        this.bill_fetch = bill_fetch;
    }
}
