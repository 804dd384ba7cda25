/*
 * Builds one shared ApiService the first time the object is accessed, backed by a single OkHttp
 * client with fixed timeouts and Gson JSON conversion.
 */
package com.melnotix.konsumenapp.data.api

import com.melnotix.konsumenapp.BuildConfig
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitClient {

    /**
     * Retrofit's baseUrl rejects a URL whose path does not end in "/", and every relative path in
     * ApiService resolves against it.
     */
    private val BASE_URL = BuildConfig.BASE_URL

    /**
     * At level NONE the interceptor stays in the chain but logs nothing.
     */
    private val loggingInterceptor = HttpLoggingInterceptor().apply {
        level = HttpLoggingInterceptor.Level.NONE
    }

    private val okHttpClient = OkHttpClient.Builder()
        .addInterceptor(loggingInterceptor)
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .writeTimeout(60, TimeUnit.SECONDS)
        .build()

    val apiService: ApiService = Retrofit.Builder()
        .baseUrl(BASE_URL)
        .client(okHttpClient)
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(ApiService::class.java)
}
