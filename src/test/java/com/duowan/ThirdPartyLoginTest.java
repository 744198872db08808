/*
 * Tests QQ login from the Mine tab's login screen, with a package named com.tencent.mobileqq
 * registered in Robolectric's package manager before the app starts. qqAnswers taps the QQ icon,
 * takes the activity request that the tap started and answers it with a JSON response that carries
 * the given token. An unknown token ends in the "登录失败" toast with no account made current. A known
 * token finishes the login screen and makes the account with yyuid 50012001 current. The failing
 * attempt runs first, so the empty account is still there when it is checked.
 */
package com.duowan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.duowan.dwcr.R;
import com.duowan.login.CurrentAccount;
import com.duowan.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Third-party login from Mine's login screen with QQ's app present: QQ's token, the token login, the account-info login. */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyLoginTest {

    @Test
    public void aQqTokenBoundToAnAccountSignsItInAndAnUnknownOneFails() throws Exception {
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        // The package must be installed before Screens.start(), because the login screen is only
        // reached after that.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(qq);
        MainActivity main = Screens.start();
        Screens.tab(main, R.id.main_tab_mine);
        main.findViewById(R.id.ll_user_info).performClick();
        LoginActivity login = Screens.next(main, LoginActivity.class);

        qqAnswers(login, "qq-token-unknown");
        Screens.await(() -> "登录失败".equals(Screens.lastToast()));
        assertFalse(CurrentAccount.getCurrent().hasYyuid());
        qqAnswers(login, "qq-token-dwplayer");
        Screens.await(login::isFinishing);
        assertEquals(50012001L, CurrentAccount.getCurrent().getYyuid());
    }

    /** Taps QQ on the login screen; the QQ app answers with the token. */
    private static void qqAnswers(LoginActivity login, String token) {
        login.findViewById(com.duowan.login.R.id.iv_qq).performClick();
        // The QQ tap starts an activity for result; its own intent is needed so that receiveResult
        // can match the answer to that request.
        Intent request = shadowOf(login).getNextStartedActivityForResult().intent;
        // expires_in is sent as a JSON string, not a number; only access_token changes between the
        // two calls.
        shadowOf(login).receiveResult(request, Activity.RESULT_OK,
                new Intent().putExtra("response", "{\"access_token\":\"" + token + "\",\"expires_in\":\"7776000\"}"));
    }
}
