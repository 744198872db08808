package com.duowan.bbs.comm;

public class SearchReq {

    public static final String SUBMIT = "yes";

    public final String keyword;
    public final int pageIndex;
    public final String searchsubmit;

    /**
     * @param keyword 搜索关键字（帖子id或精确用户名或模糊用户名）
     * @param pageIndex 页码
     * @param searchsubmit 固定值 yes
     */
    public SearchReq(String keyword, int pageIndex, String searchsubmit) {

        this.keyword = keyword;
        this.pageIndex = pageIndex;
        this.searchsubmit = searchsubmit;
    }
}
