/*
 * Sets up app-wide services once per process. onCreate initializes ApiService first, then runs
 * initImageLoader, which builds options from f_2 with three flags set true, wraps them in a
 * configuration from j and passes it to g_2.a(), and finally makes three calls on
 * com.c.a.a.a_2.a(), the last with a ReportListener bound to this application.
 */
package com.duowan.dwcr;

import android.app.Application;
import android.content.Context;

import com.b.a.b.d_2;
import com.b.a.b.f_2;
import com.b.a.b.g_2;
import com.b.a.b.h;
import com.b.a.b.j;
import com.duowan.dwcr.update.UpdateHelper;
import com.duowan.dwcr.api.ApiService;

public class MyApplication extends Application {

    public UpdateHelper createUpdateHelper() {
        return new UpdateHelper(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ApiService.init(this);
        initImageLoader(this);
        com.c.a.a.a_2.a().a(this, null, null);
        com.c.a.a.a_2.a().a(this);
        com.c.a.a.a_2.a().a(new ReportListener(this));
    }

    public void initImageLoader(Context context) {
        d_2 defaultOptions = new f_2()
        .a(true).b(true).c(true)
        .a();
        h config = new j(context).a().a(defaultOptions).b();
        g_2.a().a(config);
        
    }
}
