/*
 * Hands feedback submission to the remote data source unchanged, with no caching or mapping.
 */
package app.data.download

import com.data.request.FeedbackRequest
import com.ringapp.bean.FeedbackResponse

class DownloadRepository(private val remote: RemoteDataSource) {
    suspend fun submitFeedback(request: FeedbackRequest): FeedbackResponse = remote.submitFeedback(request)
}
