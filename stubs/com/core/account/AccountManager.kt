package com.core.account

/**
 * Stand-in for the account SDK's manager (the SDK is not part of this build): init only records
 * that the app asked for it.
 */
class AccountManager private constructor() {

    var initialized = false
        private set

    fun init() {
        initialized = true
    }

    companion object {
        private val instance = AccountManager()

        fun getInstance(): Any = instance
    }
}
