/*
 * Comment count and key values from the response, held as public fields with no logic.
 */
package com.duowan.api.comm;

public class CommentInfo {

    public String PHPSESSIONID;
    public int total_num;
    public int com_num;
    public int exist;
    public String content_key;
}
