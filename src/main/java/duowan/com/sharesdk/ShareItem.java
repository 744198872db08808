/*
 * Immutable description of an extra share tile. ShareActivity inflates it and returns it through
 * the tile's tag on click.
 */
package duowan.com.sharesdk;

/**
 * 分享面板中额外的一项（平台之外的操作，如复制链接）
 */
public class ShareItem {

	public final int id;
	public final int iconRes;
	public final int textRes;
	public final int backgroundRes;//0 为默认背景

	public ShareItem(int id, int iconRes, int textRes, int backgroundRes) {

		this.id = id;
		this.iconRes = iconRes;
		this.textRes = textRes;
		this.backgroundRes = backgroundRes;
	}
}
