/*
 * Routes share and login requests from an Activity to WeChat, Weibo and QQ through static state. A
 * platform's register method stores the Activity and creates that platform's API object, and it
 * has to run before that platform's share or login call. Share calls store the content, swap an
 * http image URL for a locally cached file fetched in the background, then build and send the
 * platform request. Results come back through the listener classes, which call the share outcome
 * methods (toast, callback, finish the Activity) or the notifyLogin methods. Weibo and QQ results
 * reach those listeners only once the host forwards activity results or intents to the handle
 * methods.
 */
package duowan.com.sharesdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.open.utils.Util;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 社交分享和登录SDK助手
 */
public class ShareHelper {

	/**
	 * Every platform path uses this field, and each register call overwrites it, so icons, toasts
	 * and finish() act on whichever Activity registered last.
	 */
	private static Activity activity;
	/**
	 * Holds the share in progress; download callbacks and the Weibo post-authorization path read
	 * it back later, and its image fields are overwritten in place with local paths.
	 */
	private static ShareContent shareContent;//待分享的内容
	private static ShareCallback shareCallback;//分享回调
	private static LoginCallback loginCallback;//登录回调

	public interface ShareCallback{

		public void onShareSucceeded();
		public void onShareCancelled();
		public void onShareFailed(String msg);
	}

	public interface LoginCallback{

		public void onLoginSucceeded(String token);
		public void onLoginCancelled();
		public void onLoginFailed(String msg);
	}

	public static void setShareCallback(ShareCallback shareCallback){

		ShareHelper.shareCallback = shareCallback;
	}

	public static void setLoginCallback(LoginCallback loginCallback){

		ShareHelper.loginCallback = loginCallback;
	}

	/**
	 * Each share outcome shows a toast, informs the optional callback, then finishes the
	 * registered Activity, so every reported share outcome closes that screen.
	 */
	public static void onShareSucceeded() {

		Toast.makeText(activity, "分享成功", Toast.LENGTH_SHORT).show();
		if (shareCallback != null) shareCallback.onShareSucceeded();
		activity.finish();
	}

	public static void onShareFailed(String msg) {

		Toast.makeText(activity, "分享失败：" + msg, Toast.LENGTH_SHORT).show();
		if (shareCallback != null) shareCallback.onShareFailed(msg);
		activity.finish();
	}

	public static void onShareCancelled() {

		Toast.makeText(activity, "取消分享", Toast.LENGTH_SHORT).show();
		if (shareCallback != null) shareCallback.onShareCancelled();
		activity.finish();
	}

	/**
	 * Login outcomes go only to the optional callback; unlike share outcomes they neither show a
	 * toast nor finish the Activity.
	 */
	public static void notifyLoginSucceeded(String token) {

		if (loginCallback != null) loginCallback.onLoginSucceeded(token);
	}

	public static void notifyLoginFailed(String msg) {

		if (loginCallback != null) loginCallback.onLoginFailed(msg);
	}

	public static void notifyLoginCancelled() {

		if (loginCallback != null) loginCallback.onLoginCancelled();
	}


	// 微信-------------------------------------------------------------------------------
	public static boolean registerWeChat(Activity activity, String appId) {

		// Later share calls take no Activity, so they rely on the one stored here.
		ShareHelper.activity = activity;
		wxApi = WXAPIFactory.createWXAPI(activity, appId, true);
		// False means the client is missing or too old; wxApi is still created but registerApp is
		// not called.
		boolean result = wxApi.isWXAppInstalled() && wxApi.isWXAppSupportAPI();
		if (result)
			wxApi.registerApp(appId);
		else
			Toast.makeText(activity, "请先安装客户端", Toast.LENGTH_SHORT).show();
		return result;
	}

	private static IWXAPI wxApi;

	/**
	 * type is a SendMessageToWX.Req scene constant.
	 */
	public static void shareToWeChat(ShareContent shareContent, final int type) {

		ShareHelper.shareContent = shareContent;
		//缓存图片
		if (!TextUtils.isEmpty(shareContent.imageUrl) && shareContent.imageUrl.startsWith("http")) {
			// The WeChat thumbnail is read from disk as bytes, so a remote image is first cached
			// locally and sending resumes in onPostExecute on the main thread; if the download
			// fails the path is null and sendWeChatWebpage falls back to the app icon.
			ImageDownloadTask task = new ImageDownloadTask(new DownloadCallback() {
				@Override
				public void onDownloaded(String path) {

					ShareHelper.shareContent.imageUrl = path;
					sendWeChatWebpage(type);
				}
			});
			task.execute(shareContent.imageUrl);
		} else {

			sendWeChatWebpage(type);
		}
	}

	private static void sendWeChatWebpage(final int type) {

		try {
			WXWebpageObject webpageObject = new WXWebpageObject();
			webpageObject.webpageUrl = shareContent.targetUrl;
			WXMediaMessage message = new WXMediaMessage(webpageObject);
			// A timeline message shows only the title, so the summary stands in when the title is
			// empty; a session message carries both, and any other type carries neither but is
			// still sent as a timeline share.
			if (type == SendMessageToWX.Req.WXSceneTimeline) {//与微信朋友圈交互

				if (!TextUtils.isEmpty(shareContent.title)){
					message.title = shareContent.title;
				}else{
					message.title = shareContent.summary;
				}
			} else if (type == SendMessageToWX.Req.WXSceneSession) {//与微信好友交互

				message.title = shareContent.title;
				message.description = shareContent.summary;
			}
			Bitmap bitmap;
			byte[] bytes;
			//缩略图
			if (TextUtils.isEmpty(shareContent.imageUrl)) {
				//默认为应用的图标
				bitmap = ShareUtils.getAppIcon(activity);
				// Only icons larger than 150 in both dimensions are scaled, to exactly 150x150: a
				// 192x192 icon becomes 150x150, while a 192x120 icon is kept as it is.
				if (bitmap.getWidth() > 150 && bitmap.getHeight() > 150) {
					bitmap = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
				}
				bytes = ShareUtils.bitmapToPngBytes(bitmap, false);
			} else {
				// A local path, given directly or produced by the download, is read whole (offset
				// 0, length -1); readFileBytes returns null for a missing file.
				bytes = ShareUtils.readFileBytes(shareContent.imageUrl, 0, -1);
			}
			message.thumbData = bytes;

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("webpage");
			req.message = message;
			// Any type other than WXSceneSession is sent as a timeline share.
			req.scene = (type != SendMessageToWX.Req.WXSceneSession) ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
			wxApi.sendReq(req);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * wxApi is created in registerWeChat, so that call has to come first.
	 */
	public static void requestWeChatLogin() {

		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "wechat_sdk_demo_test";
		wxApi.sendReq(req);
	}

	private static String buildTransaction(final String type) {

		// For example, "webpage" at time 1000 gives "webpage1000", so requests of one type differ
		// only by their timestamp.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	// 微博-------------------------------------------------------------------------------
	private static com.sina.weibo.sdk.api.share.IWeiboShareAPI weiboApi;
	private static com.sina.weibo.sdk.auth.Oauth2AccessToken weiboToken;
	private static com.sina.weibo.sdk.auth.sso.SsoHandler weiboAuth;

	public static boolean registerWeibo(Activity activity, String appKey) {

		ShareHelper.activity = activity;
		weiboApi = WeiboShareSDK.createWeiboAPI(activity, appKey);

		boolean result = weiboApi.isWeiboAppInstalled() && weiboApi.isWeiboAppSupportAPI();
		if (result)
			weiboApi.registerApp();
		else
			Toast.makeText(activity, "请先安装客户端", Toast.LENGTH_SHORT).show();
		return result;
	}

	public static void shareToWeibo(ShareContent shareContent) {

		ShareHelper.shareContent = shareContent;
		// A saved token that is still valid lets the share skip authorization; registerWeibo must
		// have run first so that the Activity is set.
		weiboToken = WeiboTokenKeeper.readAccessToken(ShareHelper.activity);
		//授权
		authorizeAndShareWeibo();
	}

	public static void authorizeAndShareWeibo() {

		// When no valid token exists this runs twice: first it starts authorization, then
		// WeiboShareAuthListener calls it again after storing the new token; if that token is
		// still invalid, authorization starts again.
		if (!weiboToken.isSessionValid()) {
			//授权并分享
			startWeiboAuthorize(ShareHelper.shareContent.appKey, ShareHelper.shareContent.redirectUrl, ShareHelper.shareContent.scope, new WeiboShareAuthListener());
		} else {

			//直接分享
			//缓存图片
			if (!TextUtils.isEmpty(shareContent.imageUrl) && shareContent.imageUrl.startsWith("http")) {
				// As with WeChat, a remote image is cached to a local file before the message is
				// built, because sendWeiboMessage decodes the image from a file path.
				ImageDownloadTask task = new ImageDownloadTask(new DownloadCallback() {
					@Override
					public void onDownloaded(String path) {

						ShareHelper.shareContent.imageUrl = path;
						sendWeiboMessage(ShareHelper.shareContent);
					}
				});
				task.execute(shareContent.imageUrl);
			} else {

				sendWeiboMessage(shareContent);
			}
		}
	}

	/**
	 * weiboAuth is kept so that handleWeiboAuthResult can pass the activity result to it.
	 */
	private static void startWeiboAuthorize(String appKey, String redirectUrl, String scope, BaseWeiboAuthListener listener) {

		com.sina.weibo.sdk.auth.AuthInfo authInfo = new com.sina.weibo.sdk.auth.AuthInfo(ShareHelper.activity, appKey, redirectUrl, scope);
		weiboAuth = new com.sina.weibo.sdk.auth.sso.SsoHandler(ShareHelper.activity, authInfo);
		weiboAuth.authorize(listener);
	}

	/**
	 * 发送微博分享消息，文本最多截取140个字符。
	 */
	private static void sendWeiboMessage(ShareContent shareContent) {

		com.sina.weibo.sdk.api.WeiboMultiMessage weiboMessage = new com.sina.weibo.sdk.api.WeiboMultiMessage();

		TextObject textObject = new TextObject();
		String des = shareContent.title;
		// Only the title becomes the post text, cut to its first 140 characters: a 200-character
		// title keeps characters 0 to 139.
		if (des != null && des.length() > 140){
			//最多140个字符
			des = des.substring(0, 140);
		}
		textObject.actionUrl = shareContent.targetUrl;
		textObject.text = des;

		weiboMessage.textObject = textObject;

		//缩略图
		Bitmap bitmap;
		if (TextUtils.isEmpty(shareContent.imageUrl)) {
			//默认为应用的图标
			bitmap = ShareUtils.getAppIcon(activity);
		} else {
			// Decodes the cached or given local file; a missing or undecodable file yields null.
			bitmap = BitmapFactory.decodeFile(shareContent.imageUrl);
		}

		WebpageObject object = new WebpageObject();
		object.setThumbImage(bitmap);//缩略图
		// A fresh GUID for each share gives the media object its own identity.
		object.identify = Utility.generateGUID();
		object.title = shareContent.title;//分享标题
		object.description = shareContent.summary;//分享描述
		object.actionUrl = shareContent.targetUrl;
		object.defaultText = "";

		weiboMessage.mediaObject = object;

		// 初始化从第三方到微博的消息请求
		com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest request = new com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest();
		// 以当前时间作为请求标识
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMessage;
		// The Weibo client's answer comes back through handleWeiboResponse.
		weiboApi.sendRequest(activity, request);
	}

	public static void loginWeibo(String appKey, String redirectUrl, String scope) {

		// A saved valid token is reported at once without contacting Weibo; otherwise
		// WeiboLoginAuthListener reports once authorization ends.
		weiboToken = WeiboTokenKeeper.readAccessToken(ShareHelper.activity);
		if (!weiboToken.isSessionValid()) {

			//未授权
			startWeiboAuthorize(appKey, redirectUrl, scope, new WeiboLoginAuthListener());
		} else {

			//已授权
			notifyLoginSucceeded(weiboToken.getToken());
		}
	}

	/**
	 * The host Activity has to call this from onActivityResult. The handler is cleared after one
	 * use, so a later result is not passed to a finished authorization.
	 */
	public static void handleWeiboAuthResult(int requestCode, int resultCode, Intent data){

		if (weiboAuth != null){
			weiboAuth.authorizeCallBack(requestCode, resultCode, data);
			weiboAuth = null;
		}
	}

	/**
	 * Does nothing until registerWeibo has created weiboApi.
	 */
	public static void handleWeiboResponse(Intent intent, com.sina.weibo.sdk.api.share.IWeiboHandler.Response listener) {

		if (weiboApi != null) weiboApi.handleWeiboResponse(intent, listener);
	}

	//QQ------------------------------------------------------------------------------------------
	private static com.tencent.tauth.Tencent tencentApi;
	private static com.tencent.tauth.IUiListener qqListener;

	public static boolean registerQQ(Activity activity, String appId) {

		ShareHelper.activity = activity;
		// The SDK receives the application context rather than the Activity.
		tencentApi = com.tencent.tauth.Tencent.createInstance(appId, ShareHelper.activity.getApplicationContext());
		boolean result = Util.isMobileQQSupportShare(ShareHelper.activity);
		if (result)
			tencentApi.reportDAU();
		else
			Toast.makeText(ShareHelper.activity, "请先安装客户端", Toast.LENGTH_SHORT).show();
		return result;
	}

	public static void shareToQq(ShareContent shareContent, final int type) {

		ShareHelper.shareContent = shareContent;

		// Replacing qqListener means results passed in through handleQqActivityResult and
		// handleQqIntent now reach the share listener.
		qqListener = new QqShareListener();
		// QQ takes image paths, so a missing single image or an empty image list is filled with
		// the app icon saved as icon.png in the thumb cache. Unlike the WeChat and Weibo paths,
		// http URLs are passed on without being downloaded.
		if (TextUtils.isEmpty(ShareHelper.shareContent.imageUrl)) {
			//将默认应用图标保存到本地
			String iconPath = ShareUtils.saveAppIconToFile(activity);
			ShareHelper.shareContent.imageUrl = iconPath;
		}
		if (ShareHelper.shareContent.imageUrls == null || ShareHelper.shareContent.imageUrls.size() == 0) {
			ArrayList<String> list = new ArrayList<String>();
			list.add(ShareUtils.saveAppIconToFile(activity));
			ShareHelper.shareContent.imageUrls = list;
		}
		//分享
		sendQqShare(type);
	}

	private static void sendQqShare(final int type) {

		final Bundle bundle = new Bundle();
		String appName = ShareUtils.getAppName(ShareHelper.activity);
		// Type 0 shares to a friend with the image list; any other type shares to Qzone with the
		// single imageUrl. Both bundles use req_type 1.
		if (type == 0){
			//好友分享
			bundle.putString("title", ShareHelper.shareContent.title);// 标题
			bundle.putString("targetUrl", ShareHelper.shareContent.targetUrl);// 内容地址
			bundle.putString("summary", ShareHelper.shareContent.summary);// 摘要
			bundle.putString("appName", appName);// 应用名称
			bundle.putStringArrayList("imageUrl", ShareHelper.shareContent.imageUrls);//多张图片
			bundle.putInt("req_type", 1);
		}else {
			//空间分享
			bundle.putString("title", ShareHelper.shareContent.title);// 标题
			bundle.putString("targetUrl", ShareHelper.shareContent.targetUrl);// 内容地址
			bundle.putString("summary", ShareHelper.shareContent.summary);// 摘要
			bundle.putString("appName", appName);// 应用名称

			bundle.putString("imageUrl", ShareHelper.shareContent.imageUrl);//单张图片
			bundle.putInt("req_type", 1);
		}

		// The SDK calls are posted to the main thread's handler, so sendQqShare works from any
		// thread.
		com.tencent.open.utils.ThreadManager.getMainHandler().post(new Runnable() {
			@Override
			public void run() {

				if (type == 0)
					//好友分享
					tencentApi.shareToQQ(ShareHelper.activity, bundle, qqListener);
				else
					//空间分享
					tencentApi.shareToQzone(ShareHelper.activity, bundle, qqListener);
			}
		});
	}

	public static void loginQq() {

		// A valid session reports the existing token at once; otherwise the login listener becomes
		// qqListener so forwarded results reach it.
		if (!tencentApi.isSessionValid()) {
			qqListener = new QqLoginListener();
			tencentApi.login(ShareHelper.activity, "get_user_info", qqListener);
		} else {
			notifyLoginSucceeded(tencentApi.getAccessToken());
		}
	}

	/**
	 * The host has to forward both activity results and intents, or QQ results never reach
	 * qqListener, the listener of the latest share or login.
	 */
	public static void handleQqActivityResult(int requestCode, int resultCode, Intent data){

		com.tencent.tauth.Tencent.onActivityResultData(requestCode, resultCode, data, qqListener);
	}

	public static void handleQqIntent(Intent intent){

		com.tencent.tauth.Tencent.handleResultData(intent, qqListener);
	}

	/** QQ分享监听 */
	static class QqShareListener implements com.tencent.tauth.IUiListener {


		@Override
		public void onComplete(Object response) {

			onShareSucceeded();
		}

		@Override
		public void onError(com.tencent.tauth.UiError error) {

			onShareFailed(error.errorMessage);
		}

		@Override
		public void onCancel() {

			onShareCancelled();
		}
	}

	/** 基础授权回调 */
	static class BaseWeiboAuthListener implements com.sina.weibo.sdk.auth.WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {

			// Saves the token only if it is valid; an invalid result shows the returned code in a
			// toast instead. Cancel and error do nothing here, and the subclasses decide how to
			// report them.
			weiboToken = com.sina.weibo.sdk.auth.Oauth2AccessToken.parseAccessToken(values);
			if (weiboToken.isSessionValid()) {

				// 保存Token
				WeiboTokenKeeper.writeAccessToken(activity, weiboToken);
			} else {
				// 授权无效，提示返回的code
				String code = values.getString("code");
				String message = "授权失败";
				if (!TextUtils.isEmpty(code)) {
					message = message + "\nObtained the code: " + code;
				}
				Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onCancel() {

		}

		@Override
		public void onWeiboException(com.sina.weibo.sdk.exception.WeiboException e) {

		}
	}

	/** 授权完成后续分享 */
	static class WeiboShareAuthListener extends BaseWeiboAuthListener {


		@Override
		public void onComplete(Bundle values) {

			// super runs first, so weiboToken is updated and saved before the share is retried.
			super.onComplete(values);
			//分享
			authorizeAndShareWeibo();
		}

		@Override
		public void onCancel() {

			onShareCancelled();
		}

		@Override
		public void onWeiboException(com.sina.weibo.sdk.exception.WeiboException e) {

			onShareFailed(e.getMessage());
		}
	}

	/** 授权完成后续登录 */
	static class WeiboLoginAuthListener extends BaseWeiboAuthListener {


		@Override
		public void onComplete(Bundle values) {

			// super runs first, so weiboToken holds the token parsed from this result.
			super.onComplete(values);
			//登录
			notifyLoginSucceeded(weiboToken.getToken());
		}

		@Override
		public void onCancel() {

			notifyLoginCancelled();
		}

		@Override
		public void onWeiboException(com.sina.weibo.sdk.exception.WeiboException e) {

			notifyLoginFailed(e.getMessage());
		}
	}

	/** QQ登录监听 */
	static class QqLoginListener implements com.tencent.tauth.IUiListener {


		/** 登录成功，解析并保存access_token与expires_in */
		@Override
		public void onComplete(Object values) {

			JSONObject jsonObj = null;
			try {
				// The response's string form is parsed as JSON; a missing access_token or
				// expires_in key throws JSONException, which is reported as a login failure.
				jsonObj = new JSONObject(values.toString());
				String accessToken = jsonObj.getString("access_token");
				String expires = jsonObj.getString("expires_in");
				// Storing the token on the API lets later loginQq calls find a valid session.
				tencentApi.setAccessToken(accessToken, expires);
				notifyLoginSucceeded(accessToken);
			} catch (JSONException e) {
				notifyLoginFailed(e.getMessage());
			}
		}

		@Override
		public void onError(com.tencent.tauth.UiError error) {

			notifyLoginFailed(error.errorMessage);
		}

		@Override
		public void onCancel() {

			notifyLoginCancelled();
		}
	}

	private static interface DownloadCallback {

		void onDownloaded(String path);
	}

	/**
	 * Runs cacheRemoteImage off the main thread and hands the local path, or null on failure, to
	 * the callback on the main thread.
	 */
	private static class ImageDownloadTask extends AsyncTask<String, Void, String> {

		private DownloadCallback callback;

		public ImageDownloadTask(DownloadCallback callback) {

			this.callback = callback;
		}


		@Override
		protected String doInBackground(String... params) {

			return downloadToLocal(params);
		}

		@Override
		protected void onPostExecute(String result) {

			notifyDownloaded(result);
		}

		protected String downloadToLocal(String[] params) {

			// Only the first URL is used.
			String url = params[0];
			//下载
			return ShareUtils.cacheRemoteImage(ShareHelper.activity, url);
		}

		protected void notifyDownloaded(String path) {

			if (callback != null) callback.onDownloaded(path);
		}
	}

}
