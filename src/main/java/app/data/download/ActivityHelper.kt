package app.data.download

import com.data.request.FeedbackRequest
import com.ringapp.bean.FeedbackResponse

/**
 * Remote source of the app server's calls.
 */
class ActivityHelper(private val client: DownloadListener) {
    suspend fun submitFeedback(request: FeedbackRequest): FeedbackResponse =
        client.service.submitFeedback(request)
}
