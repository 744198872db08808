/*
 * Mutable static settings read when registering with WeChat, QQ and Weibo. Values must be set
 * before any share or login starts.
 */
package duowan.com.sharesdk;

/**
 * 第三方平台（微信、微博、QQ）的应用配置
 */
public class ShareConfig {

	public static String wechatAppId = "YOUR_WECHAT_APP_ID";
	public static String wechatAppSecret = "YOUR_WECHAT_APP_SECRET";
	public static String weiboAppKey = "YOUR_WEIBO_APP_KEY";
	public static String weiboAppSecret = "YOUR_WEIBO_APP_SECRET";
	public static String weiboRedirectUrl = "YOUR_WEIBO_REDIRECT_URL";
	public static String qqAppId = "YOUR_QQ_APP_ID";
}
