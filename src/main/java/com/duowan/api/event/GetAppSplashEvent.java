/*
 * Holds the result of a splash request for one app id: either a response listing splash entries,
 * each with a source and a link, or the exception that ended the request.
 */
package com.duowan.api.event;

import com.duowan.api.comm.Rsp;
import com.duowan.api.comm.UrlModel;

import java.util.ArrayList;

public class GetAppSplashEvent {

    public final String appId;
    public final GetAppSplashRsp rsp;
    public final Exception e;

    public GetAppSplashEvent(String appId, GetAppSplashRsp rsp) {
        this.appId = appId;
        this.rsp = rsp;
        this.e = null;
    }

    public GetAppSplashEvent(String appId, Exception e) {
        this.appId = appId;
        this.rsp = null;
        this.e = e;
    }

    public boolean isSuccess() {
        // Success also needs a non-null data list, but that list may still be empty, so check its
        // size before reading entries.
        return rsp != null && rsp.data != null && rsp.isSuccess();
    }

    public class SplashData {
        public String src;
        public UrlModel link;
    }

    public class GetAppSplashRsp extends Rsp {
        public ArrayList<SplashData> data;
    }
}
