/*
 * Declares the backend's HTTP endpoints as a Retrofit interface: Retrofit generates the
 * implementation, and each method's annotations describe one request. Most methods are
 * form-encoded POSTs whose arguments become form fields named by @Field. editProfile sends a
 * multipart body instead, and getAppConfig and getAppMedia are GETs with no parameters. Every
 * method returns Call<ResponseBody>, so the caller receives the raw body and parses it, for
 * example into DefaultResponse. Most calls after registration and login send a "deviceid" field
 * and a session "token" field; the caller supplies both on each call, because nothing here stores
 * them.
 */
package com.teltelin.quicpay.api;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/**
 * The paths have no leading slash, so Retrofit resolves each one against the base URL set where
 * the Retrofit instance is built. A returned Call can be executed or enqueued only once, and
 * repeating a request needs clone().
 */
public interface Api {

    /**
     * This shorter overload sends only name, password, email and mobile. The token, deviceid and
     * plan_id fields of the other overload are left out of the form.
     */
    @FormUrlEncoded
    @POST("apis/android_registration")
    Call<ResponseBody> registration(@Field("name") String name, @Field("password") String pass, @Field("email") String mail, @Field("mobile") String mobile);

    @FormUrlEncoded
    @POST("apis/android_registration")
    Call<ResponseBody> registration(@Field("name") String name, @Field("password") String pass, @Field("email") String mail, @Field("mobile") String mobile,
                                    @Field("token") String token,
                                    @Field("deviceid") String deviceid,
                                    @Field("plan_id") String planid);

    /**
     * The mobile number goes out under the form key "username" and the password under "pass". The
     * deviceToken argument travels as "fcm_token_key", and device_info and device_details are sent
     * as opaque strings.
     */
    @FormUrlEncoded
    @POST("apis/android_login")
    Call<ResponseBody> userLogin(@Field("username") String mobile,
                                 @Field("pass") String password,
                                 @Field("deviceid") String deviceId,
                                 @Field("fcm_token_key") String deviceToken,
                                 @Field("device_info") String device_info,
                                 @Field("device_details") String device_details);

    /**
     * It hits the same login endpoint as userLogin with the same fields plus "otp". The only
     * difference the server sees between a plain login and an OTP confirmation is whether that
     * field is present.
     */
    @FormUrlEncoded
    @POST("apis/android_login")
    Call<ResponseBody> userPhoneOtpVerify(@Field("username") String mobile,
                                          @Field("pass") String password,
                                          @Field("deviceid") String deviceId,
                                          @Field("fcm_token_key") String deviceToken,
                                          @Field("device_info") String device_info,
                                          @Field("otp") String otp,
                                          @Field("device_details") String device_details);

    /**
     * Only the mobile number is sent, with no device id or token, so this call does not depend on
     * an existing session.
     */
    @FormUrlEncoded
    @POST("apis/android_resend_otp")
    Call<ResponseBody> resendOtpRequest(@Field("mobile") String mobileNo);

    /**
     * Like resendOtpRequest it sends no session token; the account is identified by username
     * together with the device id.
     */
    @FormUrlEncoded
    @POST("apis/android_forget_password")
    Call<ResponseBody> forgotPassword(@Field("username") String username,
                                      @Field("deviceid") String deviceid);
    /**
     * The current password ("pass") must be sent along with the new one ("newpass"), the session
     * token and the device id.
     */
    @FormUrlEncoded
    @POST("apis/android_change_password")
    Call<ResponseBody> userChangePassword(@Field("token") String token,
                                          @Field("pass") String pass,
                                          @Field("newpass") String newpass,
                                          @Field("deviceid") String deviceid);

    /**
     * The operator_id selects which operator's parameter set the server returns. The response is
     * handed back unparsed, like every other call here.
     */
    @FormUrlEncoded
    @POST("apis/android_getparams")
    Call<ResponseBody> getTopupParams(@Field("deviceid") String deviceId,
                                      @Field("token") String sessionToken,
                                      @Field("operator_id") String operator_id);

    @FormUrlEncoded
    @POST("apis/android_purchase_user_order_web_service")
    Call<ResponseBody> getCustomerOperatorDenominationdata(@Field("deviceid") String deviceId,
                                                           @Field("token") String sessionToken);

    @FormUrlEncoded
    @POST("apis/android_balance_enquiry")
    Call<ResponseBody> getuserBalance(@Field("deviceid") String deviceId,
                                      @Field("token") String sessionToken);

    /**
     * planType is sent under the key "service_id". params travels as a single string field, so any
     * structure inside it must already be serialized by the caller before this call.
     */
    @FormUrlEncoded
    @POST("apis/recharge3")
    Call<ResponseBody> topupRecharge(@Field("deviceid") String deviceId,
                                     @Field("token") String token,
                                     @Field("service_id") String planType,
                                     @Field("operator_id") String operator_id,
                                     @Field("params") String params,
                                     @Field("plan_id") String plan_id);

    /**
     * type is passed through as text. The accepted values are decided by the server, not checked
     * here.
     */
    @FormUrlEncoded
    @POST("apis/android_fund_requests")
    Call<ResponseBody> getFundRequests(@Field("token") String sessionToken,
                                       @Field("deviceid") String deviceId,
                                       @Field("type") String type);

    @FormUrlEncoded
    @POST("apis/android_view_stock")
    Call<ResponseBody> getPinsStock(@Field("deviceid") String deviceId,
                                    @Field("token") String sessionToken);
    @FormUrlEncoded
    @POST("apis/android_rewards")
    Call<ResponseBody> getRewards(@Field("token") String sessionToken,
                                  @Field("deviceid") String deviceId);
    @FormUrlEncoded
    @POST("apis/android_admin_bankers")
    Call<ResponseBody> getSystemBankdata(@Field("deviceid") String deviceId,
                                         @Field("token") String sessionToken);
    @FormUrlEncoded
    @POST("apis/get_my_bankers")
    Call<ResponseBody> getMyBankers(@Field("deviceid") String deviceId,
                                    @Field("token") String sessionToken);
    @FormUrlEncoded
    @POST("apis/android_bank_list")
    Call<ResponseBody> getBanksNameList(@Field("deviceid") String deviceId,
                                        @Field("token") String sessionToken);
    /**
     * bankId goes out under the short key "bid", which limits the returned branches to that one
     * bank.
     */
    @FormUrlEncoded
    @POST("apis/android_branch_list")
    Call<ResponseBody> getBankBranchList(@Field("deviceid") String deviceId,
                                         @Field("token") String sessionToken,
                                         @Field("bid") String bankId);


    /**
     * The user's banker and the admin banker ids go in two separate fields. amount is a String, so
     * number formatting and decimal handling happen in the caller before the request is built.
     */
    @FormUrlEncoded
    @POST("apis/android_add_fundrequest")
    Call<ResponseBody> addFundRequest(@Field("deviceid") String deviceId,
                                      @Field("token") String sessionToken,
                                      @Field("user_banker_id") String bankerId,
                                      @Field("admin_banker_id") String adminBankerId,
                                      @Field("amount") String amount,
                                      @Field("remark") String remark);
    @FormUrlEncoded
    @POST("apis/android_get_planby_ranks")
    Call<ResponseBody> getPlanByRanks(@Field("deviceid") String deviceId,
                                      @Field("token") String sessionToken,
                                      @Field("rank_id") String rankId);

    @FormUrlEncoded
    @POST("apis/android_get_down_ranks")
    Call<ResponseBody> getDownlineRanks(@Field("deviceid") String deviceId,
                                        @Field("token") String sessionToken);

    /**
     * In this multipart request the unnamed photo part must be a MultipartBody.Part that already
     * carries its own form name and file name. Each named part wraps a RequestBody the caller
     * builds, for example a plain-text body for the name. A null part is left out of the request,
     * so the profile can be sent without a photo.
     */
    @Multipart
    @POST("apis/android_update_profile")
    Call<ResponseBody> editProfile(@Part MultipartBody.Part photo,
                                   @Part("token") RequestBody sessionToken,
                                   @Part("deviceid") RequestBody deviceId,
                                   @Part("username") RequestBody username,
                                   @Part("name") RequestBody name,
                                   @Part("email") RequestBody email,
                                   @Part("mobile") RequestBody phone,
                                   @Part("address") RequestBody address,
                                   @Part("latitude") RequestBody latitude,
                                   @Part("longitude") RequestBody longitude,
                                   @Part("language_id") RequestBody langId);

    @FormUrlEncoded
    @POST("apis/android_logout")
    Call<ResponseBody> userLogout(@Field("deviceid") String deviceId,
                                  @Field("token") String sessionToken);
    /**
     * All filters are strings. The operator goes out as "opr" and the reference number as
     * "reload_no"; date, offset and maintype are passed through as text.
     */
    @FormUrlEncoded
    @POST("apis/get_all_transactions")
    Call<ResponseBody> getAllTranasactions(@Field("deviceid") String deviceId,
                                           @Field("token") String sessionToken,
                                           @Field("opr") String optr,
                                           @Field("reload_no") String ref_no,
                                           @Field("date") String date,
                                           @Field("offset") String offset,
                                           @Field("maintype") String maintype);

    /**
     * The bank and branch are referenced by id (bank_id, bank_branch_id), unlike editUserBank.
     */
    @FormUrlEncoded
    @POST("apis/android_add_user_bankers")
    Call<ResponseBody> addUserBank(@Field("deviceid") String deviceId,
                                   @Field("token") String sessionToken,
                                   @Field("acc_number") String acc_number,
                                   @Field("acc_name") String acc_name,
                                   @Field("bank_id") String bank_id,
                                   @Field("bank_branch_id") String bankBranchId);

    /**
     * Unlike addUserBank, this sends bank name, branch name, IFSC and MICR codes as free text. The
     * existing record is picked by the "id" field.
     */
    @FormUrlEncoded
    @POST("apis/android_manage_user_bankers")
    Call<ResponseBody> editUserBank(@Field("deviceid") String deviceId,
                                    @Field("token") String sessionToken,
                                    @Field("id") String id,
                                    @Field("acc_number") String acc_number,
                                    @Field("acc_name") String acc_name,
                                    @Field("ifsc_code") String ifsc_code,
                                    @Field("bank_name") String bank_name,
                                    @Field("micr_code") String micr_code,
                                    @Field("branch_name") String branch_name);

    /**
     * The mobile number, service_id and amount are checked together. Amount is text, for example
     * "100", formatted by the caller.
     */
    @FormUrlEncoded
    @POST("apis/lumicash_validate_account")
    Call<ResponseBody> userValidateCustomer(@Field("token") String sessionToken,
                                            @Field("mobile") String mobile,
                                            @Field("deviceid") String deviceId,
                                            @Field("service_id") String service_id,
                                            @Field("amount") String amount);

    /**
     * Only the type field narrows the result; there is no offset, unlike getAllTranasactions.
     */
    @FormUrlEncoded
    @POST("apis/get_latest_transactions")
    Call<ResponseBody> getLatestTransactions(@Field("token") String sessionToken,
                                             @Field("deviceid") String deviceId,
                                             @Field("type") String type);

    /**
     * This uses the same service_id, mobile and amount fields as userValidateCustomer but in a
     * different order. Retrofit matches form fields by key, so only the names matter to the body.
     */
    @FormUrlEncoded
    @POST("apis/lumicash_deposit_withdarawal")
    Call<ResponseBody> depositWithdarawal(@Field("token") String sessionToken,
                                          @Field("service_id") String service_id,
                                          @Field("mobile") String mobile,
                                          @Field("amount") String amount,
                                          @Field("deviceid") String deviceId);

    @FormUrlEncoded
    @POST("apis/get_my_active_downline")
    Call<ResponseBody> getMyDownlineUsers(@Field("deviceid") String deviceId,
                                          @Field("token") String sessionToken);

    @FormUrlEncoded
    @POST("apis/languages")
    Call<ResponseBody> getLanguageList(@Field("deviceid") String deviceId,
                                       @Field("token") String sessionToken);

    /**
     * The msg argument is sent under the form key "message", which callRequestthree also uses.
     */
    @FormUrlEncoded
    @POST("apis/get_pins_for_sale")
    Call<ResponseBody> getPinsForeSale(@Field("token") String sessionToken,
                                       @Field("message") String msg,
                                       @Field("deviceid") String deviceId);
    @FormUrlEncoded
    @POST("apis/get_my_pins_report")
    Call<ResponseBody> getPinsReport(@Field("token") String sessionToken,
                                     @Field("opr") String opr,
                                     @Field("deviceid") String deviceId);

    @FormUrlEncoded
    @POST("apis/get_xml")
    Call<ResponseBody> getConfigdata(@Field("deviceid") String deviceId,
                                     @Field("token") String sessionToken);

    /**
     * type and value are sent as a pair; value is read according to type by the server.
     */
    @FormUrlEncoded
    @POST("apis/android_get_wallet")
    Call<ResponseBody> getWalletDetails(@Field("token") String sessionToken,
                                        @Field("deviceid") String deviceId,
                                        @Field("type") String type,
                                        @Field("value") String value);

    /**
     * sesstionToken is only the Java parameter name; the form key is still "token".
     * validateOperatorMobile below takes the same four fields.
     */
    @FormUrlEncoded
    @POST("apis/operator_get_plans")
    Call<ResponseBody> getOperatorPlans(@Field("token") String sesstionToken,
                                        @Field("mobile") String mobile,
                                        @Field("deviceid") String deviceId,
                                        @Field("operator_id") String operator_id);
    @FormUrlEncoded
    @POST("apis/validate_operator_mobile")
    Call<ResponseBody> validateOperatorMobile(@Field("token") String sesstionToken,
                                              @Field("mobile") String mobile,
                                              @Field("deviceid") String deviceId,
                                              @Field("operator_id") String operator_id);

    /**
     * getAppConfig and getAppMedia are GETs with no parameters, so they carry neither a device id
     * nor a token.
     */
    @GET("apis/android_app_config")
    Call<ResponseBody> getAppConfig();

    @GET("apis/android_app_media")
    Call<ResponseBody> getAppMedia();


    /**
     * The order id is sent under the form key "string", not "oid" as in posOrderStatusUpdate.
     */
    @FormUrlEncoded
    @POST("apis/android_get_order_status")
    Call<ResponseBody> getUserOrderStatus(@Field("deviceid") String deviceId,
                                          @Field("token") String sesstionToken,
                                          @Field("string") String oid);

    /**
     * offset is sent as text, so paging values are formatted by the caller.
     */
    @FormUrlEncoded
    @POST("apis/android_get_user_orders")
    Call<ResponseBody> getUserOrder(@Field("deviceid") String deviceId,
                                          @Field("token") String sesstionToken,
                                          @Field("offset") String offset);

    /**
     * The dates are plain strings, so their format must match what the server parses.
     */
    @FormUrlEncoded
    @POST("apis/pos_get_mis_reports_new")
    Call<ResponseBody> getMisReport(@Field("deviceid") String deviceId,
                                    @Field("token") String sesstionToken,
                                    @Field("from_date") String from,
                                    @Field("to_date") String to);

    /**
     * The order id and the new status go out under the short keys "oid" and "osts".
     */
    @FormUrlEncoded
    @POST("apis/pos_update_status")
    Call<ResponseBody> posOrderStatusUpdate(@Field("deviceid") String deviceId,
                                            @Field("token") String sesstionToken,
                                            @Field("oid") String orderId,
                                            @Field("osts") String orderStatus);


    /**
     * The val argument is sent as the "settlement" field. The path is used exactly as written,
     * including its ending slash.
     */
    @FormUrlEncoded
    @POST("apis/pos_download_order/")
    Call<ResponseBody> posDownloadOrder(@Field("deviceid") String deviceId,
                                        @Field("token") String sesstionToken,
                                        @Field("settlement") String val);

    @FormUrlEncoded
    @POST("apis/pos_get_service_operator_denomination")
    Call<ResponseBody> getOperatorDenominationdata(@Field("deviceid") String deviceId,
                                                   @Field("token") String sesstionToken);

    /**
     * Like getUserOrderStatus, the payload is sent under the form key "string".
     */
    @FormUrlEncoded
    @POST("apis/pos_update_pin_status")
    Call<ResponseBody> updateLocalPinStock(@Field("deviceid") String deviceId,
                                           @Field("token") String sesstionToken,
                                           @Field("string") String msg);
    /**
     * This is the only call under "users/" rather than "apis/", and it sends username and password
     * instead of a token. The double coordinates become text through toString, for example 12.5
     * becomes "12.5".
     */
    @FormUrlEncoded
    @POST("users/pos_set_key")
    Call<ResponseBody> getPosKey(@Field("uname") String username,
                                 @Field("pass") String password,
                                 @Field("latitude") double lat,
                                 @Field("longitude") double lon);

    /**
     * The message text goes in one "message" field; any structure inside it is up to the caller.
     */
    @FormUrlEncoded
    @POST("apis/request3")
    Call<ResponseBody> callRequestthree(@Field("deviceid") String deviceId,
                                        @Field("token") String sesstionToken,
                                        @Field("message") String msg);

    @FormUrlEncoded
    @POST("apis/pos_get_operator_plan_types")
    Call<ResponseBody> getPlansList(@Field("deviceid") String deviceId,
                                    @Field("token") String sesstionToken,
                                    @Field("operator_id") String operator_id);

    /**
     * It sends only the device id and token, with no filter fields.
     */
    @FormUrlEncoded
    @POST("apis/android_get_vmnslist")
    Call<ResponseBody> getVmnList(@Field("deviceid") String deviceId,
                                  @Field("token") String sesstionToken);
}
