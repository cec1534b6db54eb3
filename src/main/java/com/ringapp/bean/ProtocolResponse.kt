/*
 * Protocol list response; both the list and each item in it can be null.
 */
package com.ringapp.bean

class ProtocolResponse(val code: Int = 0, val data: List<Item?>? = null) {
    class Item(val protocolType: Int = 0, val protocolUrl: String? = null)
}
