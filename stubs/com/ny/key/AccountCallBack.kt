package com.ny.key

/**
 * Stand-in for the account SDK's callback (the SDK is not part of this build).
 */
abstract class AccountCallBack {
    abstract fun baiduInfro(ak: String?, sk: String?)

    abstract fun callshowInfro(key: String?)
}
