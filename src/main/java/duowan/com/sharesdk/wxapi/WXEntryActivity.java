/*
 * Has no layout of its own. It passes the launching intent to a WeChat API created with
 * ShareConfig.wechatAppId, with this activity as the handler, then finishes. onResp separates
 * login responses from share responses.
 */
package duowan.com.sharesdk.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import duowan.com.sharesdk.ShareConfig;
import duowan.com.sharesdk.ShareHelper;

/**
 * 微信的回调界面：把微信客户端返回的登录或分享结果交给 {@link ShareHelper}。
 * 应用在自己包名的 wxapi 子包中继承本类。
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		WXAPIFactory.createWXAPI(this, ShareConfig.wechatAppId, false).handleIntent(getIntent(), this);
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {

		// A login response reports success with its authorization code, a cancellation, or a
		// failure with the error text.
		if (resp instanceof SendAuth.Resp) {
			if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
				ShareHelper.notifyLoginSucceeded(((SendAuth.Resp) resp).code);
			} else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
				ShareHelper.notifyLoginCancelled();
			} else {
				ShareHelper.notifyLoginFailed(resp.errStr);
			}
		} else if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
			ShareHelper.onShareSucceeded();
		} else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
			ShareHelper.onShareCancelled();
		} else {
			ShareHelper.onShareFailed(resp.errStr);
		}
	}
}
