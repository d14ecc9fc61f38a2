/*
 * Receives WeChat's intents, hands them to the WeChat API, which calls back onReq or onResp,
 * forwards those answers to the WechatManger, and closes right after each intent.
 */
package com.syritia.erxi.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.syritia.erxi.base.Constants;
import com.syritia.erxi.manager.ManagerFactory;
import com.syritia.erxi.manager.social.weichat.WechatManger;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * WeChat delivers its login and share answers to an activity of this name; they go on to the
 * WechatManger.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mApi is created once here; onNewIntent reuses it.
		mApi = WXAPIFactory.createWXAPI(this, Constants.WX_APP_ID);
		mApi.handleIntent(getIntent(), this);
		// Finishes at once: the activity exists only to take the intent.
		finish();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Makes getIntent() return the new intent from now on.
		setIntent(intent);
		mApi.handleIntent(intent, this);
		finish();
	}

	@Override
	public void onReq(BaseReq req) {
		ManagerFactory.getInstance().getManager(WechatManger.class).onReq(req);
	}

	@Override
	public void onResp(BaseResp resp) {
		ManagerFactory.getInstance().getManager(WechatManger.class).onResp(resp);
	}

	private IWXAPI mApi;
}
