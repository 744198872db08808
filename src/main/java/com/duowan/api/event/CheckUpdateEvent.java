/*
 * Carries the outcome of an update check: the request that was sent, plus either its response or
 * the exception that ended it. The response constructor leaves e null and the error constructor
 * leaves rsp null, so callers test which one is set. hasUpdate looks only at the response code.
 */
package com.duowan.api.event;

import com.duowan.api.comm.Rsp;

public class CheckUpdateEvent {

    public final CheckUpdateReq req;
    public final CheckUpdateRsp rsp;
    public final Exception e;

    public CheckUpdateEvent(CheckUpdateReq req, CheckUpdateRsp rsp) {
        this.req = req;
        this.rsp = rsp;
        this.e = null;
    }

    public CheckUpdateEvent(CheckUpdateReq req, Exception e) {
        this.req = req;
        this.rsp = null;
        this.e = e;
    }

    public boolean hasUpdate() {
        // Only code 201 counts as an available update; any other code, or a failed request where
        // rsp is null, gives false.
        return rsp != null && rsp.code == 201;
    }

    public static class UpgradeInfo {
        public String version_name;
        public int version_code;
        public String vchannel_name;
        public int appId;
        public String version_link;
        public String text;
    }

    public static class CheckUpdateRsp extends Rsp {
        /**
         * hasUpdate does not check this field, so code that reads data after hasUpdate returns
         * true still needs its own null check.
         */
        public UpgradeInfo data;
    }

    public static class CheckUpdateReq {
        public final int version_code;
        public final String vchannel_name;
        public final int appId;
        public final boolean autoCheck;

        public CheckUpdateReq(int version_code,
                              String vchannel_name,
                              int appId,
                              boolean autoCheck) {

            this.version_code = version_code;
            this.vchannel_name = vchannel_name;
            this.appId = appId;
            this.autoCheck = autoCheck;
        }
    }
}
