/*
 * Declares the Retrofit calls to the backend. There is a form-encoded token login that returns a
 * User. Every other call takes the Authorization header value as its first argument. Those calls
 * read a stamp by its code, list the actions, post a Code body to the active, add-action and
 * delete stamp endpoints, or read the current user.
 */
package vn.prireto.wssstaffdemo.rest

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import vn.quavanor.camphuongthuy.model.Action
import vn.quavanor.camphuongthuy.model.Code
import vn.quavanor.camphuongthuy.model.Stamp
import vn.quavanor.camphuongthuy.model.User
import vn.quavanor.camphuongthuy.until.Constant

interface ApiInterface {
    /**
     * The grant type, client secret and client id default to values from a new Constant, so
     * callers usually pass only the user name and password.
     */
    @FormUrlEncoded
    @POST("oauth/token")
    fun login(@Field("username") userName: String,
              @Field("password") password: String,
              @Field("grant_type") grantType: String = Constant().grantType,
              @Field("client_secret") clientSecret: String = Constant().clientSecret,
              @Field("client_id") clientId: String = Constant().clientId): Call<User>

    @GET("stamp/{code}")
    fun getStamp(@Header("Authorization") authorization: String, @Path("code") code: String): Call<Stamp>

    @GET("stamp/actions")
    fun getActions(@Header("Authorization") authorization: String): Call<Array<Action>>

    @POST("stamp/active")
    fun activeCode(@Header("Authorization") authorization: String, @Body code: Code): Call<Any>

    @POST("stamp/add-action")
    fun updateCode(@Header("Authorization") authorization: String, @Body code: Code): Call<Any>

    @POST("stamp/delete")
    fun deleteCode(@Header("Authorization") authorization: String, @Body code: Code): Call<Any>

    @GET("users/me")
    fun getMe(@Header("Authorization") authorization: String):Call<User>
}
