/*
 * Share panel that reads its content from intent extras, wires the fixed platform buttons to
 * onClick and appends extra tiles supplied by subclasses. A platform button registers the matching
 * SDK with the ids in ShareConfig and shares only when registration succeeds. Extra tiles go
 * through onShareClick to onItemSelected. Any other view wired to onClick closes the panel.
 */
package duowan.com.sharesdk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.duowan.dwcr.R;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import java.util.ArrayList;
import java.util.List;

/**
 * 分享面板：微信好友、朋友圈、QQ好友、QQ空间、微博，以及子类给出的额外项
 */
public class ShareActivity extends BaseThirdPartActivity implements View.OnClickListener {

	private ShareContent shareContent;

	public static void launch(Context context, String title, String summary, String targetUrl, String imageUrl) {

		launchWithIntent(context, new Intent(context, ShareActivity.class), title, summary, targetUrl, imageUrl);
	}

	/**
	 * Subclasses pass an intent aimed at their own class. The extra keys written here must match
	 * the ones read in onCreate.
	 */
	protected static void launchWithIntent(Context context, Intent intent, String title, String summary, String targetUrl, String imageUrl) {

		intent.putExtra("title", title);
		intent.putExtra("summary", summary);
		intent.putExtra("url", targetUrl);
		intent.putExtra("imageUrl", imageUrl);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		shareContent = new ShareContent();
		shareContent.title = getIntent().getStringExtra("title");
		shareContent.summary = getIntent().getStringExtra("summary");
		shareContent.targetUrl = getIntent().getStringExtra("url");
		shareContent.imageUrl = getIntent().getStringExtra("imageUrl");

		// The root view and the cancel button reach the final else branch of onClick, which
		// finishes the activity.
		int[] ids = {R.id.root_view, R.id.tv_cancel, R.id.wechat, R.id.pengyouquan, R.id.qq, R.id.qzone, R.id.weibo};
		for (int id : ids) {
			findViewById(id).setOnClickListener(this);
		}
		ViewGroup grid = (ViewGroup) findViewById(R.id.gridlayout);
		for (ShareItem item : getExtraItems()) {
			// Each tile is inflated without being attached, then added to the grid once it is
			// configured.
			TextView itemView = (TextView) getLayoutInflater().inflate(R.layout.share_item, grid, false);
			itemView.setCompoundDrawablesWithIntrinsicBounds(0, item.iconRes, 0, 0);
			itemView.setText(item.textRes);
			// A background of 0 keeps the layout's default.
			if (item.backgroundRes != 0) {
				itemView.setBackgroundResource(item.backgroundRes);
			}
			// The tag carries the item so that onShareClick can recover it.
			itemView.setTag(item);
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onShareClick(v);
				}
			});
			grid.addView(itemView);
		}
	}

	/** 平台之外的分享项，由子类给出 */
	public List<ShareItem> getExtraItems() {

		return new ArrayList<ShareItem>();
	}

	/** 额外的分享项被点击 */
	public void onItemSelected(ShareItem item) {
	}

	public void onShareClick(View button) {

		onItemSelected((ShareItem) button.getTag());
	}

	@Override
	public void onClick(View v) {

		int id = v.getId();
		if (id == R.id.wechat || id == R.id.pengyouquan) {
			if (ShareHelper.registerWeChat(this, ShareConfig.wechatAppId)) {
				// The wechat button shares to a chat session, and the pengyouquan button shares to
				// the timeline.
				ShareHelper.shareToWeChat(shareContent, id == R.id.wechat ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline);
			}
		} else if (id == R.id.qq || id == R.id.qzone) {
			if (ShareHelper.registerQQ(this, ShareConfig.qqAppId)) {
				// 0 is passed for the qq button and 1 for the qzone button.
				ShareHelper.shareToQq(shareContent, id == R.id.qq ? 0 : 1);
			}
		} else if (id == R.id.weibo) {
			if (ShareHelper.registerWeibo(this, ShareConfig.weiboAppKey)) {
				// Weibo sharing reads the app key and redirect url from the content, so they are
				// filled in first.
				shareContent.appKey = ShareConfig.weiboAppKey;
				shareContent.redirectUrl = ShareConfig.weiboRedirectUrl;
				ShareHelper.shareToWeibo(shareContent);
			}
		} else {
			finish();
		}
	}
}
