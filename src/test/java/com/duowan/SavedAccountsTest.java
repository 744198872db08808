/*
 * A Robolectric test that logs in as the default user and opens AccountManagerActivity from the
 * intent LoginManager gives. It then removes the current account from the saved list. item() finds
 * that account's row by nickname. The test checks that the list shrinks by one, the session ends
 * and the login screen is started.
 */
package com.duowan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.login.AccountManagerActivity;
import com.duowan.login.CurrentAccount;
import com.duowan.login.LoginActivity;
import com.duowan.login.LoginManager;
import com.duowan.login.R2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The accounts that the login keeps, as the forum's own profile opens them ("switch account"). */
@RunWith(RobolectricTestRunner.class)
public class SavedAccountsTest {

    @Test
    public void removingTheCurrentSavedAccountLogsOut() throws Exception {
        MainActivity main = Screens.start();
        Screens.login(main);
        String name = CurrentAccount.getCurrent().getUserName();
        AccountManagerActivity manager = Robolectric.buildActivity(AccountManagerActivity.class,
                LoginManager.getAccountManagerIntent(main)).setup().get();
        LinearLayout accounts = (LinearLayout) manager.findViewById(R2.id.ll_account);
        int saved = accounts.getChildCount();
        View current = item(accounts, name);
        assertNotNull(current);

        // The first click on edit enters edit mode, in which clicking a row removes that account;
        // the second click leaves the mode.
        manager.findViewById(R2.id.tv_edit).performClick();
        current.performClick();
        manager.findViewById(R2.id.tv_edit).performClick();
        assertEquals(saved - 1, accounts.getChildCount());
        assertNull(item(accounts, name));
        assertFalse(CurrentAccount.getCurrent().hasYyuid());
        Screens.next(manager, LoginActivity.class);
    }

    /**
     * Scans the rows in order and returns the first whose tv_nickname text equals the name, or
     * null when none does, including for an empty list.
     */
    private static View item(LinearLayout accounts, String name) {
        for (int i = 0; i < accounts.getChildCount(); i++) {
            if (name.contentEquals(((TextView) accounts.getChildAt(i).findViewById(R2.id.tv_nickname)).getText())) {
                return accounts.getChildAt(i);
            }
        }
        return null;
    }
}
