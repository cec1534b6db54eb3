/*
 * Feedback submission result: a status code and an optional message.
 */
package com.ringapp.bean

class FeedbackResponse(val code: Int = 0, val msg: String? = null)
