package common.network.core

import com.xy.callshow.vientiane.R
import com.zadpa.akdkmg.AppHolder
import common.util.core.SpUtils
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * HTTP client for one server type: 1 the app server, 2 the ring content server, 3 the phone
 * number lookup. The host comes from the "server_url" setting, or the app's default.
 */
class ApiFactory(private val type: Int) {

    fun create(): ApiService = Retrofit.Builder()
        .baseUrl(baseUrl() + PATHS.getValue(type))
        .client(client)
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(ApiService::class.java)

    companion object {
        private val PATHS = mapOf(1 to "app/", 2 to "ring/", 3 to "phone/")

        private val client = OkHttpClient.Builder()
            .connectTimeout(8, TimeUnit.SECONDS)
            .readTimeout(8, TimeUnit.SECONDS)
            .build()

        fun baseUrl(): String =
            SpUtils.get("server_url") ?: AppHolder.app().getString(R.string.server_url)
    }
}
