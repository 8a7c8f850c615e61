/*
 * Declares the Retrofit endpoints for login, PIN and password changes, reports, provider lists and
 * recharges. Each method posts a form-encoded body to a path from Constants and returns an
 * unstarted Call, whose reply Gson maps into an SR type. Nothing is sent until the caller runs
 * execute or enqueue. One Call runs only once, so a retry needs clone. Every method except login
 * sends an access_key field.
 */
package com.example.redhat.retrofit;

import com.example.redhat.constants.Constants;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface RequestInterface {

    /**
     * The strings in Field are the form keys the server reads; renaming a Java parameter leaves
     * the request unchanged.
     */
    @FormUrlEncoded
    @POST(Constants.GET_MEMBER_INFO)
    Call<SRLogin> getMemberInfo(
            @Field("access_key") String access_key,
            @Field("column_name") String column_name);


    /**
     * login is the only call without access_key; it sends mobile and password and reads the reply
     * as SRLogin.
     */
    @FormUrlEncoded
    @POST(Constants.LOGIN)
    Call<SRLogin> login(
            @Field("mobile") String mobile,
            @Field("password") String password);


    /**
     * Sends the new password twice, as new_password and new_password2; nothing here compares the
     * two.
     */
    @FormUrlEncoded
    @POST(Constants.UPDATE_PASSWORD)
    Call<SRLogin> updatePassword(
            @Field("access_key") String access_key,
            @Field("password") String password,
            @Field("new_password") String new_password,
            @Field("new_password2") String new_password2);

    @FormUrlEncoded
    @POST(Constants.UPDATE_MPIN)
    Call<SRLogin> updateMPin(
            @Field("access_key") String access_key,
            @Field("mpin") String mpin,
            @Field("new_mpin") String new_mpin,
            @Field("new_mpin2") String new_mpin2);

    @FormUrlEncoded
    @POST(Constants.SET_MPIN)
    Call<SRLogin> setMPin(
            @Field("access_key") String access_key,
            @Field("mpin") String mpin);

    /**
     * validateMPin and logoutOtherDevices post the same fields to the same VALIDATE_MPIN path.
     * They differ only in the type the reply is parsed into: SRLogin here and SRLogoutOtherDevices
     * below.
     */
    @FormUrlEncoded
    @POST(Constants.VALIDATE_MPIN)
    Call<SRLogin> validateMPin(
            @Field("access_key") String access_key,
            @Field("mpin") String mpin,
            @Field("reset") String reset);


    @FormUrlEncoded
    @POST(Constants.VALIDATE_MPIN)
    Call<SRLogoutOtherDevices> logoutOtherDevices(
            @Field("access_key") String access_key,
            @Field("mpin") String mpin,
            @Field("reset") String reset);

    // ------------------ Reports --------------------------------

    @FormUrlEncoded
    @POST(Constants.RECHARGE_REPORT)
    Call<SRRechargeReport> getRechargeReport(
            @Field("access_key") String access_key,
            @Field("data_count") String data_count);

    /**
     * data_count goes as a string, like every field here, so the caller converts any number before
     * the call.
     */
    @FormUrlEncoded
    @POST(Constants.PASSBOOK_REPORT)
    Call<SRPassbookReport> getPassbookReport(
            @Field("access_key") String access_key,
            @Field("data_count") String data_count);


    // ------------------ Providers --------------------------------
    @FormUrlEncoded
    @POST(Constants.PROVIDERS_MOBILE_POSTPAID)
    Call<SRProviders> getPostpaidMobileProviders(@Field("access_key") String access_key);

    /**
     * The provider lists differ only in path; each takes just the access_key and parses into
     * SRProviders.
     */
    @FormUrlEncoded
    @POST(Constants.PROVIDERS_MOBILE_PREPAID)
    Call<SRProviders> getPrepaidMobileProviders(@Field("access_key") String access_key);

    @FormUrlEncoded
    @POST(Constants.PROVIDERS_DTH)
    Call<SRProviders> getDTHProviders(@Field("access_key") String access_key);

    @FormUrlEncoded
    @POST(Constants.PROVIDERS_DATA_CARD)
    Call<SRProviders> getDataCardProviders(@Field("access_key") String access_key);

    @FormUrlEncoded
    @POST(Constants.PROVIDERS_ELECTRICITY)
    Call<SRProviders> getElectricityProviders(@Field("access_key") String access_key);

    @FormUrlEncoded
    @POST(Constants.PROVIDERS_GAS)
    Call<SRProviders> getGasProviders(@Field("access_key") String access_key);

    @FormUrlEncoded
    @POST(Constants.PROVIDERS_LANDLINE)
    Call<SRProviders> getLandlineProviders(@Field("access_key") String access_key);


    // ------------------ RECHARGE --------------------------------

    @FormUrlEncoded
    @POST(Constants.RECHARGE_MOBILE_PREPAID)
    Call<SRLogin> rechargeMobilePrepaid(
            @Field("access_key") String access_key,
            @Field("mobile") String mobile,
            @Field("provider_id") String provider_id,
            @Field("recharge_amount") String recharge_amount);

    @FormUrlEncoded
    @POST(Constants.RECHARGE_MOBILE_PREPAID)
    Call<SRLogin> rechargeDTH(
            @Field("access_key") String access_key,
            @Field("mobile") String mobile,
            @Field("provider_id") String provider_id,
            @Field("recharge_amount") String recharge_amount);
}
