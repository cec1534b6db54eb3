/*
 * Keyword list response; KeywordClickAction reads its data by index.
 */
package com.ringapp.bean

class KeywordResponse(val code: Int = 0, val data: List<String>? = null)
