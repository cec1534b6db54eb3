/*
 * Number location response with province, city and sp, each of which can be null.
 */
package com.ringapp.bean

class PhoneResponse(val code: Int = 0, val data: Data? = null) {
    class Data(val province: String? = null, val city: String? = null, val sp: String? = null)
}
