/*
 * Receives WeChat SDK callbacks and turns a login (SendAuth) response into a result on the shared
 * WeChatUtil.logInListener. Both onCreate and onNewIntent pass the incoming intent to an IWXAPI
 * built for this activity, which then calls onReq or onResp. The listener lives in WeChatUtil and
 * must already be set when the response arrives, or the result is silently dropped.
 */
package com.cb.find.master.puzzle.cn.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.picfun.WeChatUtil
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelbase.BaseResp.ErrCode.ERR_AUTH_DENIED
import com.tencent.mm.opensdk.modelbase.BaseResp.ErrCode.ERR_OK
import com.tencent.mm.opensdk.modelbase.BaseResp.ErrCode.ERR_USER_CANCEL
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class WXEntryActivity : Activity(), IWXAPIEventHandler {
    override fun onResp(resp: BaseResp?) {
        WeChatUtil.logE(msg = "onResp")
        resp?.also {
            WeChatUtil.logE(msg = "${it.errCode}==${it.type}")
            if (it is SendAuth.Resp) {
                // Maps the SDK error code to a string status: "1" with the authorization code on
                // success, "-3" for cancel, "-4" for denied, and "-5" for any other code.
                when (it.errCode) {
                    ERR_OK -> WeChatUtil.logInListener?.onLogInResult("1", it.code)
                    ERR_USER_CANCEL -> WeChatUtil.logInListener?.onLogInResult("-3", "ERR_USER_CANCEL")
                    ERR_AUTH_DENIED -> WeChatUtil.logInListener?.onLogInResult("-4", "ERR_AUTH_DENIED")
                    else -> WeChatUtil.logInListener?.onLogInResult("-5", "NoResion")
                }
            }
            // Any non-null response closes the activity, including non-login responses, which are
            // only logged.
            finish()
        }
    }

    override fun onReq(req: BaseReq?) {
        req?.also {
            WeChatUtil.logE(msg = it.openId + it.type)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WXAPIFactory
            .createWXAPI(this, "YOUR_WECHAT_APP_ID", false)
            .handleIntent(intent, this)
    }

    /**
     * An intent delivered to an already running instance is handled the same way, so its callback
     * still reaches onResp.
     */
    override fun onNewIntent(newIntent: Intent?) {
        super.onNewIntent(newIntent)
        WXAPIFactory
            .createWXAPI(this, "YOUR_WECHAT_APP_ID", false)
            .handleIntent(newIntent, this)
    }
}
