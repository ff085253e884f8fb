/*
 * Drives the two WeChat entry activities under Robolectric by sending them serialized SDK
 * responses and requests as if they came from the WeChat app. answer builds the intent through the
 * SDK's send call and takes it back from the shadow application. finishes creates the target
 * activity from that intent and reports whether it closed. The tests set listeners on the shared
 * WeChatUtil object, send answers, then compare the values gathered in got.
 */
package com.cb.find.master.puzzle.cn.wxapi

import android.app.Activity
import android.os.Bundle
import com.picfun.WeChatUtil
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelbase.BaseResp.ErrCode.*
import com.tencent.mm.opensdk.modelmsg.*
import com.tencent.mm.opensdk.modelpay.PayResp
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/** WeChat's intent to [target] with the answer that [toBundle] writes. */
fun answer(target: Class<out Activity>, toBundle: (Bundle) -> Unit) = RuntimeEnvironment.getApplication().let {
    MMessageActV2.send(it, MMessageActV2.Args().apply {
        targetPkgName = it.packageName
        targetClassName = target.name
        bundle = Bundle().also(toBundle)
    })
    // Robolectric records the activity that send starts instead of launching it, so the recorded
    // intent is taken back here, given the token extra and returned.
    shadowOf(it).nextStartedActivity.putExtra("wx_token_key", "com.tencent.mm.openapi.token")
}

/**
 * The activity is built from the answer intent, so its onCreate handles that answer; true means it
 * called finish during create.
 */
fun finishes(target: Class<out Activity>, toBundle: (Bundle) -> Unit) =
    Robolectric.buildActivity(target, answer(target, toBundle)).create().get().isFinishing

/** Stands in for the WeChat app and prints what reaches the game. */
@RunWith(RobolectricTestRunner::class)
class WeChatExample {
    @Test
    fun run() {
        WeChatUtil.logInListener = WeChatUtil.LogInListener { code, msg -> println("login: $code $msg") }
        WeChatUtil.onPayResult = WeChatUtil.OnPayResult { println("pay: $it") }
        val login = SendAuth.Resp().apply { errCode = ERR_OK; code = "auth-code-1" }
        println("login activity finished: " + finishes(WXEntryActivity::class.java, login::toBundle))
        val pay = PayResp().apply { errCode = ERR_USER_CANCEL }
        println("pay activity finished: " + finishes(WXPayEntryActivity::class.java, pay::toBundle))
    }
}

@RunWith(RobolectricTestRunner::class)
class WeChatEntryTest {
    private val got = mutableListOf<Any?>()
    private val entry = WXEntryActivity::class.java
    private val pay = WXPayEntryActivity::class.java

    /**
     * WeChatUtil is one shared object, so every test instance sets both listeners again; otherwise
     * a null left by another test would stay.
     */
    init {
        WeChatUtil.logInListener = WeChatUtil.LogInListener { code, msg -> got += code to msg }
        WeChatUtil.onPayResult = WeChatUtil.OnPayResult { got += it }
    }

    private fun auth(err: Int) = SendAuth.Resp().apply { errCode = err; code = "c0de" }::toBundle

    @Test
    fun loginResultsReachListener() {
        for (err in listOf(ERR_OK, ERR_USER_CANCEL, ERR_AUTH_DENIED, ERR_SENT_FAILED)) {
            assertTrue(finishes(entry, auth(err)))
        }
        // Each expected pair is the code and message that the entry activity passes on for one
        // error, including its literal NoResion text.
        assertEquals(listOf("1" to "c0de", "-3" to "ERR_USER_CANCEL", "-4" to "ERR_AUTH_DENIED", "-5" to "NoResion"), got)
    }

    @Test
    fun otherResponseOnlyCloses() {
        assertTrue(finishes(entry, SendMessageToWX.Resp()::toBundle))
        assertTrue(got.isEmpty())
    }

    @Test
    fun openEntryHandlesLaterResponse() {
        // newIntent delivers the answer to an activity that is already created, which tests the
        // later-intent path instead of onCreate.
        val open = Robolectric.buildActivity(entry).create().newIntent(answer(entry, auth(ERR_OK)))
        assertTrue(open.get().isFinishing)
        assertEquals(listOf("1" to "c0de"), got)
    }

    @Test
    fun payGivesRawErrCode() {
        assertTrue(finishes(pay, PayResp().apply { errCode = ERR_COMM }::toBundle))
        assertEquals(listOf(ERR_COMM), got)
    }

    @Test
    fun requestsAreLogged() {
        val req = LaunchFromWX.Req().apply { openId = "o1" }
        // Requests must not close either activity, and each one logs its openId joined to its type
        // under the WeChatUtil tag.
        for (target in listOf(entry, pay)) assertFalse(finishes(target, req::toBundle))
        assertEquals(2, ShadowLog.getLogsForTag("WeChatUtil").count { it.msg == "o1${req.type}" })
    }

    @Test
    fun withNoListenerLoginStillCloses() {
        WeChatUtil.logInListener = null
        assertTrue(finishes(entry, auth(ERR_OK)))
    }
}
