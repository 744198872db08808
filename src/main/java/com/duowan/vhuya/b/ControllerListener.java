/*
 * Callback contract through which the on-screen player controls report each user action to whoever
 * implements it; each callback takes at most one primitive argument.
 */
package com.duowan.vhuya.b;

public interface ControllerListener {

    /**
     * 暂停或者开始播放视频
     */
    void onPlayClicked();

    /**
     * 锁屏或者解除锁屏
     */
    void onLockChanged(boolean isLock);

    /**
     * seek到进度条的某个位置
     */
    void onSeekTo(int percent);

    /**
     * 切换清晰度
     */
    void onRateChanged(int rate);

    /**
     * 全屏或者退出全屏
     */
    void onFullScreenClicked();

    /**
     * 打开或者关闭弹幕
     */
    void onBarrageClicked();

    /**
     * 点击了分享按钮
     */
    void onShareClicked();

}
