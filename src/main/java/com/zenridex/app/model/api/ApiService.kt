/*
 * Builds the Retrofit client for the Api interface, with Gson converting JSON bodies and a fixed
 * base address. If the quotes.baseUrl system property is set, an OkHttp interceptor rewrites the
 * scheme, host and port of each request to match it.
 */
package com.zenridex.app.model.api

import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class ApiService {
    var api: Api

    init {
        // With the quotes.baseUrl setting, every call goes to that address with its own path and query.
        val okHttpClient = OkHttpClient.Builder().apply {
            // HttpUrl.get throws on a malformed value, so a bad property makes construction fail.
            System.getProperty("quotes.baseUrl")?.let { HttpUrl.get(it) }?.let { base ->
                addInterceptor { chain ->
                    val url = chain.request().url().newBuilder().scheme(base.scheme()).host(base.host()).port(base.port()).build()
                    chain.proceed(chain.request().newBuilder().url(url).build())
                }
            }
        }.build()

        val retrofit = Retrofit.Builder()
            .addConverterFactory(GsonConverterFactory.create())
            .client(okHttpClient)
            .baseUrl("https://api-fxpractice.oanda.com")
            .build()

        // Retrofit generates the implementation of Api from the interface's annotations.
        api =retrofit.create(Api::class.java)

    }
}
