/*
 * Bound Android service that answers requests sent through a Messenger backed by its Handler.
 * Messages 1 and 2 are only logged. Message 3 opens the account database, reads the account list,
 * converts it with CommonUtils.encryptAccount and sends the result to the sender's replyTo
 * Messenger, together with the package name and "BindActivity". onBind hands out the Messenger's
 * binder, so every bound client reaches the same handler.
 */
package com.yy.android.udbopensdk.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.yy.android.udbopensdk.db.AccountFactory;
import com.yy.android.udbopensdk.entity.AccountData;
import com.yy.android.udbopensdk.entity.TransferAccount;
import com.yy.android.udbopensdk.log.LogUtil;
import com.yy.android.udbopensdk.utils.CommonUtils;

import java.io.Serializable;
import java.util.List;

public class MessengerService extends Service {
    private String TAG = "MessengerService";
    private Messenger clientMessenger;
    /**
     * The no-argument Handler binds to the looper of the thread that creates the service, so
     * messages are handled one at a time on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            LogUtil.i(TAG, "handleMessage");
            switch (msg.what) {
                case 1: {
                    LogUtil.i(TAG, " register client ");
                    break;
                }
                case 2: {
                    LogUtil.i(TAG, " unRegister client");
                    break;
                }
                case 3: {
                    try {
                        // The reply reuses what = 3, so the client can match it to its request.
                        Message message = Message.obtain(null, 3);
                        Bundle bundle = new Bundle();
                        Context context = MessengerService.this.getApplicationContext();
                        // If the context is null, the reply is still sent, but with an empty
                        // bundle.
                        if (context != null) {
                            bundle.putString("packageName", context.getPackageName());
                            bundle.putString("activityName", "BindActivity");
                            // initDb runs before every list read, so each code-3 request starts by
                            // initialising the database with the application context.
                            AccountFactory.INSTANCE.initDb(context);
                            List<AccountData> list = AccountFactory.INSTANCE.getAccountList();
                            List<TransferAccount> encAcos = encryptAccount(list);
                            LogUtil.i(TAG, " list = " + list.size());
                            // The cast succeeds only if the List that encryptAccount returns is
                            // Serializable. Otherwise it throws ClassCastException, which the
                            // catch below does not handle.
                            bundle.putSerializable("accountList", (Serializable) encAcos);
                        } else {
                            LogUtil.i(TAG, "Context == null ");
                        }

                        message.setData(bundle);
                        // Each code-3 message overwrites this field. If the sender set no replyTo,
                        // the reply is dropped without an error.
                        clientMessenger = msg.replyTo;
                        LogUtil.i(TAG, " is Null " + (clientMessenger == null));
                        if (clientMessenger != null) {
                            clientMessenger.send(message);
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    break;
                }
                default:
                    super.handleMessage(msg);
                    break;
            }

        }
    };
    private Messenger messenger = new Messenger(handler);

    private List<TransferAccount> encryptAccount(List<AccountData> list) {
        return CommonUtils.encryptAccount(list);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.i(TAG, "service start...");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    @Override
    public void onDestroy() {
        LogUtil.i(TAG, "onDestroy");
        // Drops the Messenger so the service no longer holds the handler through this field.
        messenger = null;
        super.onDestroy();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        LogUtil.i(TAG, "onUnbind");
        // The base implementation returns false, so Android calls onBind rather than onRebind when
        // clients bind again.
        return super.onUnbind(intent);
    }

    @Override
    public void onRebind(Intent intent) {
        LogUtil.i(TAG, "onRebind");
    }
}
