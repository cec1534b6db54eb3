/*
 * Category tree response: a root data node with columns, where each column can hold more columns
 * to any depth.
 */
package com.ringapp.bean

class CategoryResponse(val code: Int = 0, val data: Data? = null) {
    class Data(val id: String? = null, val name: String? = null, val cols: List<Col>? = null) {
        class Col(
            val id: String? = null,
            val name: String? = null,
            val simg: String? = null,
            val cols: List<Col>? = null
        )
    }
}
