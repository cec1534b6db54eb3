package com.ny.key

/**
 * Stand-in for the account SDK (not part of this build): hands the app its keys. The content
 * key is the one the content server stand-in accepts, from the "callshow.key" setting.
 */
object KeyInfro {
    fun getAcccount(appId: String, debug: Boolean, company: String, callBack: AccountCallBack) {
        callBack.baiduInfro("ak-$appId", "sk-$company")
        callBack.callshowInfro(System.getProperty("callshow.key", "callshow-demo-key"))
    }
}
