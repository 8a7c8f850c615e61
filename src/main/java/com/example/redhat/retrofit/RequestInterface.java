package com.example.redhat.retrofit;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Retrofit endpoints. Paths have no leading slash, so they resolve under the base URL's path.
 * Every call is a form-encoded POST, and Retrofit rejects a FormUrlEncoded method without at least
 * one Field.
 */
public interface RequestInterface {

    @FormUrlEncoded
    @POST("WebService/getMemberInfo")
    Call<SRLogin> getMemberInfo(
            @Field("access_key") String access_key,
            @Field("column_name") String column_name);


    @FormUrlEncoded
    @POST("WebService/login")
    Call<SRLogin> login(
            @Field("mobile") String mobile,
            @Field("password") String password);


    /**
     * The current password and both copies of the new one are sent as given; this interface does
     * not compare them.
     */
    @FormUrlEncoded
    @POST("WebService/updatePassword")
    Call<SRLogin> updatePassword(
            @Field("access_key") String access_key,
            @Field("password") String password,
            @Field("new_password") String new_password,
            @Field("new_password2") String new_password2);

    /**
     * Same shape as updatePassword: the current mPIN plus the new one twice.
     */
    @FormUrlEncoded
    @POST("WebService/updateMpin")
    Call<SRLogin> updateMPin(
            @Field("access_key") String access_key,
            @Field("mpin") String mpin,
            @Field("new_mpin") String new_mpin,
            @Field("new_mpin2") String new_mpin2);

    @FormUrlEncoded
    @POST("WebService/setMpin")
    Call<SRLogin> setMPin(
            @Field("access_key") String access_key,
            @Field("mpin") String mpin);

    @FormUrlEncoded
    @POST("WebService/validateMpin")
    Call<SRLogin> validateMPin(
            @Field("access_key") String access_key,
            @Field("mpin") String mpin,
            @Field("reset") String reset);


    /**
     * Same endpoint and fields as validateMPin. Only the response type differs, so the JSON is
     * read into SRLogoutOtherDevices with its Invalidate data.
     */
    @FormUrlEncoded
    @POST("WebService/validateMpin")
    Call<SRLogoutOtherDevices> logoutOtherDevices(
            @Field("access_key") String access_key,
            @Field("mpin") String mpin,
            @Field("reset") String reset);

    // ------------------ Reports --------------------------------

    @FormUrlEncoded
    @POST("WebService/getRechargeReport")
    Call<SRRechargeReport> getRechargeReport(
            @Field("access_key") String access_key,
            @Field("data_count") String data_count);

    /**
     * data_count is sent as text exactly as given; nothing here bounds it.
     */
    @FormUrlEncoded
    @POST("WebService/getPassbookReport")
    Call<SRPassbookReport> getPassbookReport(
            @Field("access_key") String access_key,
            @Field("data_count") String data_count);


    // ------------------ Providers --------------------------------
    @FormUrlEncoded
    @POST("WebService/getProviderList/mobile_postpaid")
    Call<SRProviders> getPostpaidMobileProviders(@Field("access_key") String access_key);

    /**
     * The provider category is fixed in the path, so each category needs its own method. All of
     * them return SRProviders.
     */
    @FormUrlEncoded
    @POST("WebService/getProviderList/mobile_prepaid")
    Call<SRProviders> getPrepaidMobileProviders(@Field("access_key") String access_key);

    @FormUrlEncoded
    @POST("WebService/getProviderList/dth")
    Call<SRProviders> getDTHProviders(@Field("access_key") String access_key);

    @FormUrlEncoded
    @POST("WebService/getProviderList/datacard")
    Call<SRProviders> getDataCardProviders(@Field("access_key") String access_key);

    @FormUrlEncoded
    @POST("WebService/getProviderList/electricity")
    Call<SRProviders> getElectricityProviders(@Field("access_key") String access_key);

    @FormUrlEncoded
    @POST("WebService/getProviderList/gas")
    Call<SRProviders> getGasProviders(@Field("access_key") String access_key);

    @FormUrlEncoded
    @POST("WebService/getProviderList/landline")
    Call<SRProviders> getLandlineProviders(@Field("access_key") String access_key);


    // ------------------ RECHARGE --------------------------------

    @FormUrlEncoded
    @POST("WebService/recharge/mobile_prepaid")
    Call<SRLogin> rechargeMobilePrepaid(
            @Field("access_key") String access_key,
            @Field("mobile") String mobile,
            @Field("provider_id") String provider_id,
            @Field("recharge_amount") String recharge_amount);

    @FormUrlEncoded
    @POST("WebService/recharge/mobile_prepaid")
    Call<SRLogin> rechargeDTH(
            @Field("access_key") String access_key,
            @Field("mobile") String mobile,
            @Field("provider_id") String provider_id,
            @Field("recharge_amount") String recharge_amount);
}
