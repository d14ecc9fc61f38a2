package com.syritia.erxi.wxapi;

import com.syritia.erxi.module.pay.wxpay.WXPayUtils;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * WeChat delivers its payment answers to an activity of this name; WXPayUtils passes them on.
 * The intent is handled as in WXEntryActivity.
 */
public class WXPayEntryActivity extends WXEntryActivity {

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		WXPayUtils.onPay(this, resp);
	}
}
