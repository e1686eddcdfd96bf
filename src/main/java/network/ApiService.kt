/*
 * Declares the Retrofit endpoints, relative to the client's base URL, whose results the
 * app.vpn.api callbacks handle. Endpoints typed Call<ResponseBody> return raw content that the
 * caller parses itself, while Call<ApiObject> ones are converted into the response wrapper by the
 * Retrofit converter. Authenticated requests send the token in the VPN-API-TOKEN header, and
 * Retrofit leaves that header out when the token is null.
 */
package network

import com.google.gson.JsonObject
import com.lanriza.vpn.models.ApiObject
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

interface ApiService {

    @get:GET("subscriptions/plans?platform=ANDROID")
    val plans: Call<ApiObject>

    @get:GET("update/android/app.json")
    val appUpdate: Call<ResponseBody>

    /**
     * key and check become query parameters, so the Kotlin parameter email is sent as check.
     */
    @GET("api/public")
    fun getPublicInfo(
        @Query("key") key: String,
        @Query("check") email: String
    ): Call<ResponseBody>

    @get:GET("actuator/health")
    val health: Call<ResponseBody>

    @GET("mux")
    fun getMux(@Header("VPN-API-TOKEN") authToken: String?): Call<ApiObject>

    @get:GET("api/info.json")
    val apiInfo: Call<ResponseBody>

    @GET("subscriptions/trafficLeft")
    fun getTrafficLeft(@Header("VPN-API-TOKEN") authToken: String?): Call<ApiObject>

    @GET("users/info")
    fun getUserInfo(@Header("VPN-API-TOKEN") authToken: String?): Call<ApiObject>

    @GET("subscriptions/get")
    fun getSubscription(@Header("VPN-API-TOKEN") authToken: String?): Call<ApiObject>

    @GET("links")
    fun getLinks(@Header("VPN-API-TOKEN") authToken: String?): Call<ApiObject>

    @GET("fragmentation")
    fun getFragmentation(@Header("VPN-API-TOKEN") authToken: String?): Call<ApiObject>

    /**
     * This and the other auth endpoints take only a JSON body and carry no token header.
     */
    @POST("auth/hwid")
    fun authHwid(@Body body: JsonObject?): Call<ApiObject>

    @POST("users/disconnect")
    fun disconnect(@Header("VPN-API-TOKEN") authToken: String?, @Body body: JsonObject?): Call<ApiObject>

    @POST("users/disconnectAll")
    fun disconnectAll(@Header("VPN-API-TOKEN") authToken: String?): Call<ApiObject>

    @DELETE("users/deleteAccount")
    fun deleteAccount(@Header("VPN-API-TOKEN") authToken: String?): Call<ApiObject>

    @POST("createPayment")
    fun createPayment(@Body body: JsonObject?): Call<ApiObject>

    @POST("auth")
    fun authenticate(@Body body: JsonObject?): Call<ApiObject>

    @POST("auth-by-key")
    @Deprecated("")
    fun authenticateByKey(@Body body: JsonObject?): Call<ApiObject>

    @POST("auth-confirmation")
    fun confirmAuth(@Body body: JsonObject?): Call<ApiObject>

    @POST("users/setEmail")
    fun setEmail(@Header("VPN-API-TOKEN") authToken: String?, @Body body: JsonObject?): Call<ResponseBody>

    @POST("users/connect")
    fun connect(@Header("VPN-API-TOKEN") authToken: String?, @Body body: JsonObject?): Call<ApiObject>

    @POST("servers/app/locations")
    fun getLocations(@Header("VPN-API-TOKEN") authToken: String?, @Body body: JsonObject?): Call<ApiObject>

    /**
     * A named companion object with no members.
     */
    companion object ApiEndpoints
}
