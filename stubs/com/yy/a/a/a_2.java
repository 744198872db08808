// Stand-in for the outside statistics SDK that the app calls under its obfuscated name com.yy.a.a.a_2
// (no registry serves it): only the members that the app calls; it reports nothing.
package com.yy.a.a;

import android.app.Activity;

public class a_2 {
    private static final a_2 INSTANCE = new a_2();

    /** When the report of a paused page is sent. */
    public enum b_2 {
        REPORT_ON_FUTURE_RESUME
    }

    public static a_2 a() {
        return INSTANCE;
    }

    /** A page was paused. */
    public void a(Activity activity, b_2 option) {
    }

    /** A page was resumed by the user with this uid (0 when unknown). */
    public void a(long uid, Activity activity) {
    }

    /** An event happened once. */
    public void b(long uid, String eventId) {
    }
}
