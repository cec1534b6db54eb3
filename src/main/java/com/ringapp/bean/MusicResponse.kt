/*
 * Ring list response whose item fields are mutable; isPlaying starts as false for every item.
 */
package com.ringapp.bean

class MusicResponse(val code: Int = 0, val data: List<Data>? = null) {
    class Data(
        var id: String? = null,
        var audiourl: String? = null,
        var title: String? = null,
        var singer: String? = null,
        var imgurl: String? = null,
        var isPlaying: Boolean = false
    )
}
