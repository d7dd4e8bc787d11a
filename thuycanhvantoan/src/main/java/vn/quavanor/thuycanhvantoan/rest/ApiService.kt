package vn.quavanor.thuycanhvantoan.rest

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

import vn.prireto.wssstaffdemo.rest.ApiInterface
import vn.quavanor.thuycanhvantoan.until.Constant

/**
 * Kết nối tới server (request)
 * Tạo đối tượng retrofit chứa baseUrl server
 * Và các thuộc tính như connectTimeout, readTimeout, writeTimeout,...
 */
object ApiService {
    // Đối tượng retrofit để gọi lệnh request
    private var retrofit: Retrofit? = null
    // Đối tượng create ApiInterface giúp tạo biến thực hiện gọi đến các API được tạo trong đó
    val apiInterface: ApiInterface
        get() {
            // Nếu retrofit == null -> tạo mới dựa vào okHttpClient
            if(retrofit == null) {
                // The Retrofit instance is built once, on first access, and reused afterwards;
                // each read of apiInterface still creates a new ApiInterface proxy from it.
                retrofit = Retrofit.Builder()
                        .baseUrl(Constant().baseUrl)
                        .addConverterFactory(GsonConverterFactory.create())
                        .client(okHttpClient)
                        .build()
            }

            return retrofit?.create(ApiInterface::class.java)!!
        }

    /**
     * Initializers in this object run top to bottom, so authen must stay declared above
     * okHttpClient, which reads it.
     */
    private val authen = TokenAuthenticator()
    // okHttpClient này chứa các thuộc tính cụ thể của 1 máy client muốn gọi request
    // ở đây dùng đến là connectTimeout (thời gian chờ để kết nối được với server)
    // readTimeout, writeTimeout tương tự
    // authenicator là nơi xử lý address, route, response khi không gọi được request đến server
    private val okHttpClient: OkHttpClient = OkHttpClient.Builder()
            .connectTimeout(1, TimeUnit.MINUTES)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .authenticator(authen)
            .build()
}
