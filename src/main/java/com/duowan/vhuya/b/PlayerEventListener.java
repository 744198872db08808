package com.duowan.vhuya.b;

public interface PlayerEventListener {

    /**
     * 开始播放视频
     */
    void onPrepared();

    /**
     * 播放视频时出现错误
     *
     * @param what errorInfo
     */
    void onError(String what);

}
