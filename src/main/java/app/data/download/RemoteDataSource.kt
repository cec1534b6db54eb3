package app.data.download

import com.data.request.FeedbackRequest
import com.ringapp.bean.FeedbackResponse

/**
 * Remote source of the app server's calls.
 */
class RemoteDataSource(private val client: AppServerClient) {
    suspend fun submitFeedback(request: FeedbackRequest): FeedbackResponse =
        client.service.submitFeedback(request)
}
