package com.duowan.react;

/**
 * @rn_component_name 定义rn在app中的组件名，用于加载对应的组件
 */
public class ReactConstant {
    /**
     * @rn_component_name 图文列表
     */
    public static final String ARTICLE_LIST_COMPONENT = "ArticleList";
    /**
     * @rn_component_name 视频列表
     */
    public static final String VIDEO_LIST_COMPONENT = "VideoList";
    /**
     * @rn_component_name 话题列表
     */
    public static final String ARTICLE_TOPIC_COMPONENT = "ArticleTopic";
    /**
     * @rn_component_name 搜索
     */
    public static final String SEARCH_COMPONENT = "Search";
}
