package duowan.com.sharesdk;

import java.util.ArrayList;

/**
 * 待分享的内容
 */
public class ShareContent {

	public String title;//标题
	public String summary;//摘要
	public String targetUrl;//内容地址
	public String imageUrl;//图片地址或本地路径
	public ArrayList<String> imageUrls;//多张图片（QQ好友分享）
	public String appKey;//微博授权
	public String redirectUrl;
	public String scope;
}
