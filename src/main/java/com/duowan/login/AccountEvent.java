package com.duowan.login;

/**
 * The class for account event{@link Account}
 */
@SuppressWarnings("ALL")
public class AccountEvent {

  public AccountEvent(Account account) {
    this.account = account;
  }

  public final Account account;
}
