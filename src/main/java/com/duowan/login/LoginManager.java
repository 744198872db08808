/*
 * Owns the process-wide login state. It keeps the current account in private SharedPreferences,
 * keeps a history of accounts as one JSON string, copies the account's cookies into both the
 * WebView cookie store and the default java.net cookie handler, and refreshes the UDB token once a
 * day. init builds the single instance once; its constructor loads the saved account, syncs
 * cookies and publishes the account through CurrentAccount, which posts an AccountEvent.
 * applyAccount and resetSession are the two state changes. Each writes preferences, updates the
 * history list, resyncs cookies and only then changes the current account, so event listeners see
 * stored data and cookies that already match.
 */
package com.duowan.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.webkit.CookieSyncManager;

import com.duowan.login.udb.LoginIntents;
import com.duowan.login.udb.UdbLogin;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Class for manage The application login{@link Account}
 */
@SuppressWarnings("ALL")
public class LoginManager {
  /**
   * One Gson instance, reused for every history-list read and write.
   */
  private static final Gson GSON = new Gson();

  /**
   * Synchronized so two threads cannot build two instances. A repeat call keeps the existing
   * instance but runs UdbLogin.init and restoreShortcutLogin again.
   */
  public static synchronized void init(Context context, UdbLogin.LoginRequester loginRequester) {
    if (instance == null) {
      instance = new LoginManager(context);
    }
    UdbLogin.init(context, loginRequester);
    // Must run after the constructor, because it reads the account that the constructor placed in
    // CurrentAccount.
    instance.restoreShortcutLogin();
  }

  /**
   * Returns null until init has run.
   */
  public static LoginManager getInstance() {
    return instance;
  }

  private LoginManager(Context context) {
    this.context = context;
    prefs = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    // Initialize account
    final Account account = loadAccount();
    // Cookies are synced before the account is published, so listeners of the first AccountEvent
    // find the cookie stores already filled.
    syncCookies(account);
    CurrentAccount.setCurrent(account);
  }

  public static Intent getLoginIntent(Context context) {
    return LoginActivity.createIntent(context);
  }

  public static Intent getAccountManagerIntent(Context context) {
    return AccountManagerActivity.createIntent(context);
  }

  /**
   * Method for checking if the input url equals to login URL.
   */
  public static boolean isLoginUrl(String sUrl) {
    // Exact string match, so a trailing slash, a query string or a different scheme gives false; a
    // null argument also gives false.
    return LOGIN_URL.equals(sUrl);
  }

  /**
   * Reset current session, if it is not in a anonymous session
   */
  public void  resetSession() {
    final Account currentAccount = CurrentAccount.getCurrent();
    // In an anonymous session (yyuid 0) nothing is cleared and no event is posted.
    if (currentAccount.hasYyuid()) {
      // Reset account info to preferences
      clearPrefs();
      // Remove current account from history list
      removeAccounts(new HashSet<Integer>() {{ add(currentAccount.getUserId()); }});
      // Reset
      final Account account = new Account();
      // The fresh Account has yyuid 0, so syncCookies only empties both cookie stores and adds
      // nothing back.
      syncCookies(account);
      CurrentAccount.setCurrent(account);
    }
  }

  /**
   * The steps run in a fixed order: save to preferences, insert into history, sync cookies, then
   * set the current account and post the event.
   */
  void applyAccount(Account account) {
    if (CurrentAccount.getCurrent().hasYyuid()) {
    }
    // Persist account
    persistAccount(account);
    // Add account to history list
    upsertAccount(account);
    // Sync cookies
    syncCookies(account);
    // Change current account and emit event
    CurrentAccount.setCurrent(account);
  }

  /**
   * Add account to a list
   */
  private void upsertAccount(Account account) {
    // A missing or unreadable list comes back as null, so the new account starts a new list.
    ArrayList<Account> accounts = loadAccountList();
    if (accounts == null) {
      accounts = new ArrayList<>();
    }
    boolean isFound = false;
    for (int i = 0; i < accounts.size(); i++) {
      // Entries are matched by userId, not yyuid. A match is replaced where it stands; an account
      // with a new userId is appended at the end.
      if (accounts.get(i).getUserId() == account.getUserId()) {
        isFound = true;
        accounts.set(i, account);
        break;
      }
    }
    if (!isFound) {
      accounts.add(account);
    }
    saveAccountList(accounts);
  }

  /**
   * Remove account from a list
   */
  void removeAccounts(HashSet<Integer> accountIds) {
    // A null or empty id set returns at once without touching preferences.
    if (accountIds == null || accountIds.size() == 0) {
      return;
    }
    ArrayList<Account> accounts = loadAccountList();
    if (accounts == null || accounts.size() == 0) {
      return;
    }
    boolean updated = false;
    // Runs backwards so that removing index i does not shift entries still to be checked. For
    // example, removing index 2 of 4 leaves indexes 0 and 1 where they were.
    for (int i = accounts.size() - 1; i >= 0; i--) {
      if (accountIds.contains(accounts.get(i).getUserId())) {
        accounts.remove(i);
        updated = true;
      }
    }
    // Writes only if something was removed. Removing the last entry leaves an empty list, and
    // saveAccountList then deletes the key.
    if (updated) {
      saveAccountList(accounts);
    }
  }

  ArrayList<Account> loadAccountList() {
    // Returns null, not an empty list, when the key is missing, the stored value is empty, or the
    // JSON fails to parse. The parse error is swallowed, so every caller must handle null.
    final String accountListJson = prefs.getString(KEY_ACCOUNT_LIST, null);
    ArrayList<Account> accounts = null;
    if (!TextUtils.isEmpty(accountListJson)) {
      try {
        accounts = GSON.fromJson(accountListJson, new TypeToken<ArrayList<Account>>() {
        }.getType());
      } catch (JsonSyntaxException ignored) {
      }
    }
    return accounts;
  }

  /**
   * Finds the first history entry with this yyuid and replaces its UDB cookie. The list is saved
   * again even when no entry matched.
   */
  private void updateCookie(long yyuid, String udbCookie) {
    ArrayList<Account> list = loadAccountList();
    if (null == list || list.size() == 0) {
      return;
    }

    for (int i = 0; i < list.size(); i++) {
      if (list.get(i).getYyuid() == yyuid) {
        list.get(i).setUdbCookie(udbCookie);
        break;
      }
    }
    saveAccountList(list);
  }

  private void saveAccountList(ArrayList<Account> accounts) {
    // An empty list removes the key instead of storing an empty JSON array, so loadAccountList
    // returns null for it.
    if (accounts != null && accounts.size() > 0) {
      prefs.edit().putString(KEY_ACCOUNT_LIST, GSON.toJson(accounts)).apply();
    } else {
      prefs.edit().remove(KEY_ACCOUNT_LIST).apply();
    }
  }

  /**
   * Persist account to local preferences
   */
  private void persistAccount(Account account) {
    final int userId = account.getUserId();
    final String userName = account.getUserName();
    final String userCookie = account.getUserCookie();
    final long yyuid = account.getYyuid();
    final String udbCookie = account.getUdbCookie();
    // Cookie values come through the getters, so they are stored as empty strings rather than
    // null.
    prefs.edit().putInt(KEY_USER_ID, userId).putString(KEY_USER_NAME, userName)
        .putString(KEY_USER_COOKIE, userCookie).putLong(KEY_YYUID, yyuid).putString(KEY_UDB_COOKIE, udbCookie).apply();
  }

  private Account loadAccount() {
    // The defaults of 0 and empty strings mean that missing preferences produce an anonymous
    // account with yyuid 0, never null, so CurrentAccount holds an account once init has run.
    final int userId = prefs.getInt(KEY_USER_ID, 0);
    final String userName = prefs.getString(KEY_USER_NAME, "");
    final String userCookie = prefs.getString(KEY_USER_COOKIE, "");
    final long yyuid = prefs.getLong(KEY_YYUID, 0L);
    final String udbCookie = prefs.getString(KEY_UDB_COOKIE, "");
    return new Account(userId, userName, userCookie, yyuid, udbCookie);
  }

  private void clearPrefs() {
    // Also removes the shortcut login time, so the next logged-in account refreshes its token on
    // the next restoreShortcutLogin.
    prefs.edit().remove(KEY_USER_ID).remove(KEY_USER_NAME).remove(KEY_USER_COOKIE)
        .remove(KEY_YYUID).remove(KEY_UDB_COOKIE).remove(KEY_SHORTCUT_LOGIN_TIME).apply();
  }

  /**
   * Requests a new UDB token only when the current account is logged in and the last refresh was
   * more than one day ago.
   */
  public void restoreShortcutLogin() {
    // UDB short cut login
    long lastLoginTime = prefs.getLong(KEY_SHORTCUT_LOGIN_TIME, 0);
    // Example: a refresh stored 23 hours ago gives an elapsed time below ONE_DAY, so nothing
    // happens. A time never stored reads as 0, the elapsed time is huge, and a refresh is
    // requested.
    final boolean timeOver = System.currentTimeMillis() - lastLoginTime > ONE_DAY;
    final long yyuid = CurrentAccount.getCurrent().getYyuid();
    if (timeOver && CurrentAccount.getCurrent().hasYyuid() && yyuid > 0) {
      UdbLogin.shortcutLogin(yyuid, new UdbLogin.ShortcutLoginCallback() {
        @Override
        public void onToken(String sToken) {
          // The yyuid captured before the request is compared with the current account, so a token
          // that arrives after an account switch does not overwrite the new account's preferences
          // or cookie.
          if (yyuid == CurrentAccount.getCurrent().getYyuid()) {
            // update login time to sharedpreferences
            prefs.edit().putString(KEY_UDB_COOKIE, sToken).putLong(KEY_SHORTCUT_LOGIN_TIME, System.currentTimeMillis()).apply();
            // update cookie
            CurrentAccount.getCurrent().setUdbCookie(sToken);
          }
          // The history entry for the captured yyuid is updated whether or not that account is
          // still current.
          updateCookie(yyuid, sToken);
        }

        @Override
        public void onTokenError(String s) {

        }
      });
    }
  }

  /**
   * Empties both cookie stores and then, for a logged-in account, adds back the cookie strings
   * built from the account's full cookie. Every cookie is removed, including cookies for other
   * sites.
   */
  private void syncCookies(Account sAccount) {
    // Creates the sync manager that the sync call at the end of this method uses.
    CookieSyncManager.createInstance(context);
    // This local variable shadows the static field of the same name, which is why the java.net
    // store is reached through LoginManager.cookieManager.
    final android.webkit.CookieManager cookieManager = android.webkit.CookieManager.getInstance();
    cookieManager.setAcceptCookie(true);
    cookieManager.removeAllCookie();

    // clear cookies of the default cookie handler
    LoginManager.cookieManager.getCookieStore().removeAll();

    // An anonymous account leaves both stores empty.
    if (sAccount.hasYyuid()) {

      final List<String> doamins = new ArrayList<>(Arrays.asList(".gamesite.example", ".livesite.example", ".gamesite-cn.example"));
      final List<String> cookies = LoginIntents.buildCookieStrings(sAccount.getFullCookie(), doamins);

      for (String cookie : cookies) {
        // Every cookie string goes to each of the three hosts in the WebView store.
        cookieManager.setCookie("gamesite.example", cookie);
        cookieManager.setCookie("gamesite-cn.example", cookie);
        cookieManager.setCookie("livesite.example", cookie);
      }

      // sync cookies to cookies manager
      try {
        // Passing the strings as Set-Cookie headers lets java.net.CookieManager parse them and
        // store them for each URI. A parse failure raises IOException, which is ignored, so those
        // cookies are simply missing.
        final HashMap<String, List<String>> headers = new HashMap<>();
        headers.put("Set-Cookie", cookies);
        LoginManager.cookieManager.put(URI.create("http://gamesite.example"), headers);
        LoginManager.cookieManager.put(URI.create("http://gamesite-cn.example"), headers);
        LoginManager.cookieManager.put(URI.create("http://m.v.livesite.example/"), headers);
      } catch (IOException ignored) {
      }
    }
    CookieSyncManager.getInstance().sync();
  }

  private static LoginManager instance;

  private static final String LOGIN_URL = "https://account.example/";
  private static final String PREFERENCE_NAME = "login";
  private static final String KEY_SHORTCUT_LOGIN_TIME = "shortcut_login_time";
  private static final String KEY_USER_ID = "userId";
  private static final String KEY_USER_NAME = "userName";
  private static final String KEY_USER_COOKIE = "userCookie";
  private static final String KEY_YYUID = "yyuid";
  private static final String KEY_UDB_COOKIE = "udbCookie";
  private static final String KEY_ACCOUNT_LIST = "accountList";
  /**
   * 1000 × 60 × 60 × 24 = 86,400,000 milliseconds. The int product fits without overflow before it
   * is widened to long.
   */
  private static final long ONE_DAY = 1000 * 60 * 60 * 24;

  /**
   * The static block runs when the class loads, so this store becomes the default handler for all
   * java.net HTTP cookie handling in the process from then on.
   */
  private static CookieManager cookieManager = new CookieManager();
  static {
    // Use this cookie manager as the process-wide default cookie handler
    CookieHandler.setDefault(cookieManager);
  }

  private SharedPreferences prefs;
  private Context context;

}
