/*
 * Receives WeChat SDK callbacks after a payment. onCreate builds the IWXAPI and hands the
 * launching intent to handleIntent with this activity as handler, and onNewIntent does the same
 * for intents delivered to an existing instance. The SDK then calls onResp, which for pay
 * responses shows a result toast and closes the activity; requests are ignored.
 */
package com.dortano.android.bzws.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
	
	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";
	
    private IWXAPI api;
	private RelativeLayout mLayout;
	private TextView tvMoney;
	private TextView tvOrderNo;
	private TextView tvOrderTime;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so a later getIntent returns this newest one, not the one
		// that first created the activity.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		
	}

	@Override
	public void onResp(BaseResp resp) {
		// 5: pay response
		if (resp.getType() == 5) {
			Log.i("paylog", "onResp-->"+resp.errCode);
			if(resp.errCode == 0){
				Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();
				finish();
			}else{
				String str = "支付失败";
				// Only -1 and -2 add a reason; any other non-zero code shows the bare failure
				// message.
				if(resp.errCode == -1){
					str+="："+"支付出错";
				}else if(resp.errCode == -2){
					str+="："+"用户取消";
				}
				Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
				// Both branches finish, so the activity closes after every pay response.
				finish();
			}
		}
	}
	
}
