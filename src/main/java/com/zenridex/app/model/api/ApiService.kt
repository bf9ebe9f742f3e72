package com.zenridex.app.model.api

import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class ApiService {
    var api: Api

    init {
        val okHttpClient = OkHttpClient()

        // Every Api call resolves against this base URL, with bodies converted by Gson.
        val retrofit = Retrofit.Builder()
            .addConverterFactory(GsonConverterFactory.create())
            .client(okHttpClient)
            .baseUrl("https://api-fxpractice.oanda.com")
            .build()

        api =retrofit.create(Api::class.java)

    }
}
