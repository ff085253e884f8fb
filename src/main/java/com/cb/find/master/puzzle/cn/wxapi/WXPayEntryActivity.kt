/*
 * Receives WeChat payment callbacks: onCreate passes the launching intent to an IWXAPI built for
 * this activity, which calls onResp, and the raw error code goes to WeChatUtil.onPayResult before
 * the activity closes.
 */
package com.cb.find.master.puzzle.cn.wxapi

import android.app.Activity
import android.os.Bundle
import com.picfun.WeChatUtil
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class WXPayEntryActivity : Activity(), IWXAPIEventHandler {

    override fun onResp(resp: BaseResp?) {
        WeChatUtil.logE(msg = "onResp")
        resp?.also {
            WeChatUtil.logE(msg = "${it.errCode}")
            // The error code is passed on unmapped; if no handler is set, the result is dropped
            // but the activity still finishes.
            WeChatUtil.onPayResult?.onPayResult(it.errCode)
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
}
