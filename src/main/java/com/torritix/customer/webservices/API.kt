/*
 * Declares the Retrofit endpoints the customer app calls. They cover OTP login, service requests
 * and orders, profile and settings, wallet, saved cards, e-tokens, coupons and water e-token
 * purchases, plus two map calls. Each method only builds a Call, which the caller enqueues or
 * executes against the client RestClient creates from this interface. Most responses come wrapped
 * in ApiResponse with the payload in result; a few return their own model, Any or a raw body.
 */
package com.torritix.customer.webservices

import com.torritix.customer.webservices.models.CardModel
import com.torritix.customer.webservices.models.Company
import com.torritix.customer.webservices.models.EContact
import com.torritix.customer.webservices.models.SendMoneyResponseModel
import com.torritix.customer.webservices.models.SendOtp
import com.torritix.customer.webservices.models.WalletBalModel
import com.torritix.customer.webservices.models.WalletHisResponse
import com.torritix.customer.webservices.models.etoken.PurchasedEToken
import com.torritix.customer.webservices.models.etokens.ETokensModel
import com.torritix.customer.webservices.models.homeapi.Category
import com.torritix.customer.webservices.models.homeapi.ServiceDetails
import com.torritix.customer.webservices.models.nearestroad.RoadPoints
import com.torritix.customer.webservices.models.order.Order
import com.torritix.customer.webservices.models.paymentdetails.PaymentDetail
import com.torritix.customer.webservices.models.promocodes.CodeApplyPOJO
import com.torritix.customer.webservices.models.promocodes.PromoCodeResponse
import com.torritix.utilities.webservices.models.AppDetail
import com.torritix.utilities.webservices.models.LoginModel
import com.torritix.utilities.webservices.models.Service
import com.torritix.utilities.webservices.models.SettingSupport

import java.math.BigInteger

import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.PartMap
import retrofit2.http.Query

interface API {

    @POST("/user/sendOtp")
    @FormUrlEncoded
    fun sendOtp(@FieldMap map: Map<String, String>):Call<ApiResponse<SendOtp>>

    @POST("/user/verifyOTP")
    @FormUrlEncoded
    fun verifyOtp(@FieldMap map: Map<String, String>):Call<ApiResponse<LoginModel>>

    @POST("/common/serviceBrands")
    @FormUrlEncoded
    fun serviceBrands(@Field("category_id") categoryId: String):Call<ApiResponse<ArrayList<Category>>>

    @POST("/user/service/Request")
    @Multipart
    fun requestService(@PartMap map:Map<String, @JvmSuppressWildcards RequestBody>, @Part imageArray:List<MultipartBody.Part?>):Call<ApiResponse<Order>>


    @POST("/user/service/Ongoing")
    fun onGoingOrder():Call<ApiResponse<List<Order>>>

    @POST("/user/service/homeApi")
    @FormUrlEncoded
    fun homeApi(@FieldMap map:Map<String, String>):Call<ApiResponse<ServiceDetails>>

    @POST("/common/updateData")
    @FormUrlEncoded
    fun updateData(@FieldMap map:Map<String, String>):Call<ApiResponse<LoginModel>>

    @POST("/user/profileUpdate")
    @Multipart
    fun updateProfile(@PartMap map: HashMap<String, RequestBody>):Call<ApiResponse<AppDetail>>

    @POST("/user/addName")
    @Multipart

    fun addName(@PartMap map: Map<String, @JvmSuppressWildcards RequestBody>):Call<ApiResponse<AppDetail>>

    @POST("/common/eContacts")
    fun eContactsList():Call<ApiResponse<ArrayList<EContact>>>

    @GET("/common/appsetting")
    fun getSupport():Call<ApiResponse<SettingSupport>>

    @POST("/common/logout")
    fun logout():Call<Any>

    @POST("/common/settingUpdate")
    @FormUrlEncoded
    fun updateSettings(@Field("language_id") languageId:String,@Field("notifications")notificationsFlag:String):Call<ApiResponse<Any>>

    @POST("/common/support/list")
    fun supportList():Call<ApiResponse<ArrayList<Service>>>

    @POST("/common/contactus")
    @FormUrlEncoded
    fun sendMessage(@Field("message") message:String):Call<Any>

    @POST("/user/other/order/history")
    @FormUrlEncoded
    fun getBookingsHistory(@Field("skip") skip:Int,@Field("take") take:Int,@Field("type") type:Int):Call<ApiResponse<ArrayList<Order>>>

    @POST("/user/other/order/details")
    @FormUrlEncoded
    fun getOrderDetails(@Field("order_id") orderId:Long):Call<ApiResponse<Order>>

    @POST("/service/addMoneyInWallet")
    @FormUrlEncoded
    fun addToWallet(@Field("amount") amount: Int, @Field("user_card_id") card_id:String,
                    @Field("gateway_unique_id") gateway_unique_id:String): Call<ApiResponse<Order>>

    @GET("/service/getWalletBalance")
    fun getWalletBalance(): Call<ApiResponse<WalletBalModel>>

    /**
     * The take argument is sent under the field name limit, and the reply is parsed straight into
     * WalletHisResponse, without the ApiResponse envelope.
     */
    @POST("/service/walletLogs")
    @FormUrlEncoded
    fun getWalletHistory(@Field("skip") skip:Int,@Field("limit") take:Int): Call<WalletHisResponse>

    /**
     * Values are typed Any, so each is sent in its string form; a null key or value makes Retrofit
     * throw when the request is built.
     */
    @POST("/user/addUserCard")
    @FormUrlEncoded
    fun addCreditCard(@FieldMap map: HashMap<String, Any>): Call<ApiResponse<CardModel>>

    @POST("/user/deleteUserCard")
    @FormUrlEncoded
    fun deleteCreditCard(@Field("card_id") id: String): Call<ApiResponse<CardModel>>

    @POST("/user/getUserCardList")
    fun getCreditCardList():Call<ApiResponse<ArrayList<CardModel>>>

    @POST("/user/service/ETokens")
    @FormUrlEncoded
    fun eTokens(@FieldMap map: Map<String, String>):Call<ApiResponse<ETokensModel>>

    @POST("/user/service/eToken/buy")
    @FormUrlEncoded
    fun buyETokens(@Field("organisation_coupon_id") coupon_id:String):Call<ApiResponse<Any>>

    /**
     * With no leading slash, this path resolves relative to the base URL's path, while the
     * slash-prefixed paths replace that path and keep only the host.
     */
    @POST("user/other/coupons")
    fun getPromoCodesList():Call<ApiResponse<PromoCodeResponse>>

    @POST("/service/walletTransfer")
    @FormUrlEncoded
    fun walletTransfer(@Field("amount") amount: Int,
                       @Field("phone_code") phone_code: String,
                       @Field("phone_number") phone_number: String,
    ): Call<ApiResponse<SendMoneyResponseModel>>

    /**
     * Returns CodeApplyPOJO directly rather than an ApiResponse-wrapped result.
     */
    @POST("/user/other/checkCoupons")
    @FormUrlEncoded
    fun checkCoupenCode(@Field("code") couponCode: String): Call<CodeApplyPOJO>


    @POST("/user/other/payment/details")
    @FormUrlEncoded
    fun paymentDetail(@Field("category_brand_id") categoryBrandId: String,
                      @Field("category_brand_product_id") categoryBrandProductId: String,
    ): Call<ApiResponse<PaymentDetail>>


    @POST("/user/service/Cancel")
    @FormUrlEncoded
    fun cancelService(@FieldMap map: HashMap<String, String>):Call<ApiResponse<Any>>

    @POST("/user/service/Rate")
    @FormUrlEncoded
    fun rateService(@Field("ratings")rating:Int?,@Field("order_id")orderId:BigInteger,@Field("comments")comments:String):Call<Any>

    /**
     * A full URL overrides the base URL, so this call goes to the Google Roads API with the
     * caller's key as a query parameter, and the reply is parsed into RoadPoints.
     */
    @GET("https://roads.googleapis.com/v1/nearestRoads")
    fun getRoadPoints(@Query("points") points: String, @Query("key") key: String): Call<RoadPoints>

    /**
     * The fixed query options in the path are kept, and origin, destination, key and language are
     * appended after them. The path resolves against the base URL, and the raw ResponseBody is
     * returned for the caller to parse.
     */
    @GET("directions/json?sensor=false&mode=driving&alternatives=true&units=metric")
    fun getPolyline(@Query("origin") origin: String, @Query("destination") destination: String, @Query("key") key: String,@Query("language")language: String):Call<ResponseBody>

    //    water api for consumer
    @FormUrlEncoded
    @POST("/user/water/companies/list")
    fun companiesList(@FieldMap map: HashMap<String, String>):Call<ApiResponse<ArrayList<Company>>>

    /**
     * Uses the ETokensModel from the etoken package, a different type from the etokens one
     * returned by eTokens.
     */
    @FormUrlEncoded
    @POST("/user/water/etokens/list")
    fun eTokensList(@FieldMap map: HashMap<String, String>):Call<ApiResponse<com.torritix.customer.webservices.models.etoken.ETokensModel>>

    @FormUrlEncoded
    @POST("/user/water/purchases/list")
    fun purchaseETokenList(@FieldMap map: HashMap<String, String>):Call<ApiResponse<ArrayList<PurchasedEToken>>>

    @FormUrlEncoded
    @POST("/user/water/etoken/purchase")
    fun purchaseEToken(@FieldMap map: HashMap<String, String>):Call<ApiResponse<Any>>


    @FormUrlEncoded
    @POST("/user/water/confirm/order")
    fun confirmETokenOrder(@Field("order_id")orderId:Long,@Field("status")status:String):Call<ApiResponse<Any>>

}
