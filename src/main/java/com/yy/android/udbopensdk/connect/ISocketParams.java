/*
 * Describes one socket request for SocketConnect: its payload, a repeat-check key, and parse steps
 * whose return types chain from ack bytes to account data.
 */
package com.yy.android.udbopensdk.connect;

import com.yy.android.udbopensdk.callback.IUdbResult;
import com.yy.android.udbopensdk.entity.AccountData;
import com.yy.android.udbopensdk.parser.UdbProtoParser;

public interface ISocketParams {

	public String getDataString();
	
	public byte[] getReqByteData();
	
	/**
	 * Key for SocketConnect's 60-second duplicate check; requests that return equal strings count
	 * as repeats.
	 */
	public String toString4RepeatChecking();
	
	public IUdbResult transResultData(UdbProtoParser.UdbProto resultData);
	
	public UdbProtoParser.TransMsgAck parseResultAck(byte[] ackBytes);
	
	public UdbProtoParser.UdbProto parseResultData(UdbProtoParser.TransMsgAck transMsgAck);
	
	public AccountData getAccountData(IUdbResult udbresult);
}
