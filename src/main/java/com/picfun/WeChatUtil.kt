/*
 * Holds the login and pay callbacks as shared process-wide state, plus an error-log helper with a
 * default tag.
 */
package com.picfun

import android.util.Log

object WeChatUtil {
    var logInListener: LogInListener? = null
    var onPayResult: OnPayResult? = null

    fun logE(tag: String = "WeChatUtil", msg: String) = Log.e(tag, msg)

    fun interface LogInListener {
        fun onLogInResult(code: String, msg: String?)
    }

    fun interface OnPayResult {
        fun onPayResult(errCode: Int)
    }
}
