/*
 * Holds shared strings: the server base address, user-facing error messages, response codes,
 * status and transaction-type words, and endpoint paths. The adapters compare report statuses and
 * passbook types against these words with equalsIgnoreCase, so the server's letter case does not
 * matter.
 */
package com.example.redhat.constants;

public class Constants {
    public static final String BASE_URL = "https://www.mobiletopup.example/login/";
    public static final String SERVER_ERROR = "Error connecting to server, plz try again!";
    public static final String NETWORK_ERROR = "No active internet connection!";

    /**
     * Codes are strings, not numbers, so they compare only with string values.
     */
    public static final String LOGOUT = "310";
    public static final String SUCCESS_RESP_CODE = "300";

    /**
     * RechargeReportAdapter matches only SUCCESS and FAILED, so any other status, PENDING
     * included, falls to its pending branch; PassbookReportAdapter matches CREDIT and DEBIT.
     */
    public static final String SUCCESS = "success";
    public static final String PENDING = "pending";
    public static final String CREDIT = "credit";
    public static final String DEBIT = "debit";
    public static final String FAILED = "failed";

    /**
     * These paths have no leading slash, while BASE_URL ends with one.
     */
    public static final String LOGIN = "WebService/login";
    public static final String GET_MEMBER_INFO = "WebService/getMemberInfo";
    public static final String PROVIDERS_MOBILE_PREPAID = "WebService/getProviderList/mobile_prepaid";
    public static final String PROVIDERS_MOBILE_POSTPAID = "WebService/getProviderList/mobile_postpaid";
    public static final String PROVIDERS_LANDLINE = "WebService/getProviderList/landline";
    public static final String PROVIDERS_DATA_CARD = "WebService/getProviderList/datacard";
    public static final String PROVIDERS_DTH = "WebService/getProviderList/dth";
    public static final String PROVIDERS_ELECTRICITY = "WebService/getProviderList/electricity";
    public static final String PROVIDERS_GAS = "WebService/getProviderList/gas";
    public static final String RECHARGE_MOBILE_PREPAID = "WebService/recharge/mobile_prepaid";
    public static final String RECHARGE_REPORT = "WebService/getRechargeReport";
    public static final String PASSBOOK_REPORT = "WebService/getPassbookReport";
    public static final String UPDATE_PASSWORD = "WebService/updatePassword";
    public static final String VALIDATE_MPIN = "WebService/validateMpin";
    public static final String UPDATE_MPIN = "WebService/updateMpin";
    public static final String SET_MPIN = "WebService/setMpin";

    /**
     * Bus booking paths sit under their own prefix, apart from the WebService ones.
     */
    public static final String BUS_STATIONS = "BusBooking/getStations";
    public static final String AVAILABLE_BUSES = "BusBooking/getAvailableBuses";
    public static final String BUS_LAYOUT = "BusBooking/getBusLayout";

}
