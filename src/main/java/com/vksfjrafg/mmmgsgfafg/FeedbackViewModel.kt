/*
 * Turns the repository call's success or failure into one string on a single LiveData, which
 * observers read through submitResult.
 */
package com.vksfjrafg.mmmgsgfafg

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.data.download.DownloadRepository
import com.data.request.FeedbackRequest
import kotlinx.coroutines.launch

/**
 * Sends a feedback request; the server's message, or the failure's, comes back through
 * [submitResult].
 */
class FeedbackViewModel(private val repository: DownloadRepository) : ViewModel() {

    private val result = MutableLiveData<String>()

    fun submitResult(): LiveData<String> = result

    fun submit(request: FeedbackRequest) {
        viewModelScope.launch {
            // Assigned on the main thread, where viewModelScope launches; a null msg becomes ""
            // and a failure with no message ends in "null".
            result.value = try {
                repository.submitFeedback(request).msg ?: ""
            } catch (e: Exception) {
                "提交失败：" + e.message
            }
        }
    }
}
