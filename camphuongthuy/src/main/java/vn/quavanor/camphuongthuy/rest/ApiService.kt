/*
 * Singleton that lazily builds one Retrofit instance on a shared OkHttp client and hands out
 * ApiInterface proxies from it.
 */
package vn.quavanor.camphuongthuy.rest

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

import vn.prireto.wssstaffdemo.rest.ApiInterface
import vn.quavanor.camphuongthuy.until.Constant

object ApiService {
    private var retrofit: Retrofit? = null
    /**
     * Registered on the client below, so OkHttp passes 401 responses to TokenAuthenticator, which
     * may return a retried request.
     */
    private val authen = TokenAuthenticator()
    private var okHttpClient = OkHttpClient.Builder()
        .connectTimeout(1, TimeUnit.MINUTES)
        .readTimeout(60, TimeUnit.SECONDS)
        .writeTimeout(60, TimeUnit.SECONDS)
        .authenticator(authen)
        .build()

    fun getApiInterface(): ApiInterface {
        if (null == retrofit) {
            retrofit = Retrofit.Builder()
                .baseUrl(Constant().baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build()
        }
        // A new proxy is created on every call; only the Retrofit instance is cached.
        return retrofit!!.create(ApiInterface::class.java)
    }


}
