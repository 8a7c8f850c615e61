/*
 * Holds one passbook entry that Gson fills from a JSON object, binding each field to the key named
 * in its SerializedName annotation. Every value is kept as a String, amounts and dates included,
 * so callers must parse before doing arithmetic or date work.
 */
package com.example.redhat.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Passbook {

    /**
     * Each field carries Expose, so Gson reads it even when built to skip fields without that
     * annotation. A key missing from the JSON leaves its field null.
     */
    @SerializedName("id")
    @Expose
    private String id;

    @SerializedName("order_id")
    @Expose
    private String orderId;

    @SerializedName("order_type")
    @Expose
    private String orderType;

    @SerializedName("txn_amount")
    @Expose
    private String txnAmount;

    @SerializedName("txn_desc")
    @Expose
    private String txnDesc;

    @SerializedName("txn_type")
    @Expose
    private String txnType;

    @SerializedName("balance_after")
    @Expose
    private String balanceAfter;

    @SerializedName("created_date")
    @Expose
    private String createdDate;

    public String getId() {
        return id;
    }

    public String getTxnAmount() {
        return txnAmount;
    }

    public String getTxnType() {
        return txnType;
    }

    public String getBalanceAfter() {
        return balanceAfter;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public String getTxnDesc() {
        return txnDesc;
    }

    public void setTxnDesc(String txnDesc) {
        this.txnDesc = txnDesc;
    }

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }
}
