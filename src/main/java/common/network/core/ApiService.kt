/*
 * Retrofit interface whose suspend methods each make one request and return the Gson-parsed body;
 * paths are relative, so ApiFactory's base URL and type path pick the server, e.g. type 1 sends
 * fetchProtocols to the server URL plus app/protocols.
 */
package common.network.core

import com.data.request.FeedbackRequest
import com.ringapp.bean.CategoryResponse
import com.ringapp.bean.FeedbackResponse
import com.ringapp.bean.KeywordResponse
import com.ringapp.bean.MusicResponse
import com.ringapp.bean.PhoneResponse
import com.ringapp.bean.ProtocolResponse
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.QueryMap

interface ApiService {
    @GET("protocols")
    suspend fun fetchProtocols(): ProtocolResponse

    @POST("feedback")
    suspend fun submitFeedback(@Body request: FeedbackRequest): FeedbackResponse

    @GET("category")
    suspend fun getRingInfo(@QueryMap params: Map<String, @JvmSuppressWildcards Any>): CategoryResponse

    @GET("list")
    suspend fun getDataList(@QueryMap params: Map<String, @JvmSuppressWildcards Any>): MusicResponse

    @GET("search")
    suspend fun searchKeywords(@QueryMap params: Map<String, @JvmSuppressWildcards Any>): MusicResponse

    @GET("tags")
    suspend fun loadTags(@QueryMap params: Map<String, @JvmSuppressWildcards Any>): KeywordResponse

    @GET("lookup")
    suspend fun lookupPhone(@QueryMap params: Map<String, @JvmSuppressWildcards Any>): PhoneResponse
}
