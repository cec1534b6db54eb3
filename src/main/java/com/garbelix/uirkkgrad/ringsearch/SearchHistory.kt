package com.garbelix.uirkkgrad.ringsearch

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import common.util.core.SpUtils

/**
 * Search keywords kept in the store, oldest first; a keyword searched again moves to the end.
 */
class SearchHistory {

    val history: MutableList<String>
        get() = SpUtils.get(KEY)?.let { Gson().fromJson<MutableList<String>>(it, TYPE) } ?: ArrayList()

    fun add(name: String?) {
        if (name.isNullOrEmpty()) return
        val list = history
        list.remove(name)
        list.add(name)
        save(list)
    }

    /** Removes [name] and returns what is left, newest first as it is shown. */
    fun remove(name: String): MutableList<String> {
        val list = history
        list.remove(name)
        save(list)
        list.reverse()
        return list
    }

    fun clear() {
        save(ArrayList())
    }

    private fun save(list: List<String>) {
        SpUtils.put(KEY, Gson().toJson(list))
    }

    companion object {
        private const val KEY = "search_history"
        private val TYPE = object : TypeToken<MutableList<String>>() {}.type
    }
}
