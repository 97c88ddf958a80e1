/*
 * Builds Retrofit services for the API. Every client gets the same OkHttp setup: 30-second connect
 * and read timeouts, a JSON Accept header and, when a token is stored, a bearer Authorization
 * header. Bodies go through Gson, and calls use RxJava2 adapters. The companion functions read the
 * base url, unless one is passed, and the token from global state; a ClientApi instance only
 * carries its constructor values.
 */
package com.sysanex.aipixmobilesdk

import by.pribevia.cctv.network.baseUrl
import by.pribevia.cctv.userStorage
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.sysanex.aipixmobilesdk.socket.AUTHORIZATION
import com.sysanex.aipixmobilesdk.socket.BEARER
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * REST client of the service: Retrofit over OkHttp with Gson and RxJava2. The base url is the
 * chosen server profile's; each request carries the signed-in user's bearer token.
 */
class ClientApi(var baseUrl: String, var userToken: String, val uuid: String, var language: String?) {

    companion object {
        /**
         * Returns a plain ClientApi; the companion's factory functions do not use its fields.
         */
        fun Builder(baseUrl: String, userToken: String, uuid: String, language: String?): ClientApi =
            ClientApi(baseUrl, userToken, uuid, language)

        /**
         * Uses the global base url as it stands at the time of the call.
         */
        fun createServiceClient(): ApiClientObservable = createServiceClient(baseUrl)

        /**
         * Uses a default Gson; provideRetrofit accepts a caller's Gson instead.
         */
        fun createServiceClient(url: String): ApiClientObservable =
            retrofit(url, GsonBuilder().create()).create(ApiClientObservable::class.java)

        fun provideRetrofit(gson: Gson): Retrofit = retrofit(baseUrl, gson)

        private fun retrofit(url: String, gson: Gson): Retrofit {
            val client = OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .addInterceptor { chain ->
                    val request = chain.request().newBuilder().header("Accept", "application/json")
                    // The token is read on every request, so a token changed after the client was
                    // built is used from the next request on; a null or empty token sends no
                    // Authorization header.
                    val token = userStorage.token
                    if (!token.isNullOrEmpty()) request.header(AUTHORIZATION, "$BEARER$token")
                    chain.proceed(request.build())
                }
                .build()
            return Retrofit.Builder()
                .baseUrl(url)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
        }
    }
}
