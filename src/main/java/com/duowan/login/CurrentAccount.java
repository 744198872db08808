package com.duowan.login;

import de.greenrobot.event.EventBus;

/**
 * The class for the current login{@link Account}
 */
@SuppressWarnings("ALL")
public class CurrentAccount {
  /**
   * Get current account. If no login, then is an account that has no {@link Account#getYyuid()}.
   */
  public static Account getCurrent() {
    return current;
  }

  static void setCurrent(Account account) {
    CurrentAccount.current = account;
    EventBus.getDefault().post(new AccountEvent(account));
  }

  private static Account current;
}
