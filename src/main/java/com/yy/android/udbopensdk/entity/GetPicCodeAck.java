/*
 * Response to a captcha-image request: a result code and phrase, the id naming the picture, and
 * its raw bytes. toString prints only the image length, which is 0 when the image is absent.
 */
package com.yy.android.udbopensdk.entity;

import com.yy.android.udbopensdk.callback.IUdbResult;

/**
 * 获取图片验证码请求返回的Ack
 */
public class GetPicCodeAck implements IUdbResult {
	/**
	 * 结果描述短语
	 */
	public String strSeq;
	
	/**
	 * 内部结果码
	 */
	public int uRes;
	
	/**
	 * 标识图片验证码的ID
	 */
	public String strInternalId;
	
	/**
	 * 图片的byte对象
	 */
	public byte[] imgByte;
	
	@Override
	public String toString() {
		return String.format("strSeq = %s , uRes = %s , strInternalId = %s, img_byte = %s",
				strSeq,uRes,strInternalId,imgByte==null?0:imgByte.length
				);
	}
}
