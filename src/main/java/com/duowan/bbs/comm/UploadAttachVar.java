/*
 * Response Variables that add only the uploadstatus integer from an attachment upload.
 */
package com.duowan.bbs.comm;

public class UploadAttachVar extends Rsp.Variables {
    public int uploadstatus;
}
