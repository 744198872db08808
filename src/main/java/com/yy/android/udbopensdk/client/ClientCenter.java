/*
 * Finds other user-installed apps that expose a bound service under the action
 * "<package>.udb.service", binds to each one, and keeps one Messenger per connected package.
 * getAccount sends message 3, with a reply Messenger, to every connected service. Replies arrive
 * on clientHandler, which merges each app's TransferAccount list. When the reply count equals the
 * number of connected services, it hands the merged list to the listener and resets. The package
 * scan runs in the constructor and again on a getAccount call once five minutes have passed since
 * the last scan. messengerMap, backCount and backList are shared by the connection callbacks and
 * the handler.
 */
package com.yy.android.udbopensdk.client;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;

import com.yy.android.udbopensdk.OpenUdbSdk;
import com.yy.android.udbopensdk.callback.ITransferAccountBack;
import com.yy.android.udbopensdk.entity.TransferAccount;
import com.yy.android.udbopensdk.log.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Descripiton: 向其它app请求并接收其已经登录过的用户信息数据
 */
public class ClientCenter {
    private static final String TAG = "ClientCenter";

    /**
     * 其他app的udb服务的Messenger，用于收集其他app已经登陆的历史用户
     */
    private Map<String, Messenger> messengerMap = new HashMap<>();
    /**
     * Appended to a package name to form the service action; for example, "com.example.app" gives
     * "com.example.app.udb.service".
     */
    private static final String SERVICE_ACTION_TAIL = ".udb.service";
    /**
     * Time in milliseconds of the last package scan, which getAccount compares against 300000 ms
     * (five minutes).
     */
    private long preUpdateTime = 0;

    /**
     * Only the most recent listener is kept; each getAccount call replaces it.
     */
    private ITransferAccountBack backListener;

    public ClientCenter(Context context) {
        init(context);
    }

    /**
     * @param context 更新messengerMap
     */
    private void init(Context context) {
        LogUtil.i(TAG, " init ");
        PackageManager packageManager = context.getPackageManager();
        // Flag 0 asks for basic package info only, which is enough to read packageName and the
        // applicationInfo flags.
        List<PackageInfo> packageList = packageManager.getInstalledPackages(0);
        // 只遍历本地app
        List<PackageInfo> selfInstallPackageList = new ArrayList<>();
        for (PackageInfo packageInfo : packageList) {
            // Keeps only packages that are neither system apps nor updated system apps, and skips
            // this app itself.
            if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0 && (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0 && !packageInfo.packageName.equals(context.getPackageName())) {
                selfInstallPackageList.add(packageInfo);
            }
        }

        LogUtil.i(TAG, " selfInstallPackageList size = " + selfInstallPackageList.size());
        for (PackageInfo packageInfo : selfInstallPackageList) {
            String packageName = packageInfo.packageName;
            // bindService skips packages that already have a Messenger, so a rescan binds only
            // newly found ones.
            bindService(context, packageName + SERVICE_ACTION_TAIL, packageName);
        }
        preUpdateTime = System.currentTimeMillis();
    }

    /**
     * One connection object serves every binding; each service is told apart by the package of the
     * connected component.
     */
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LogUtil.i(TAG, "onServiceConnected , name = %s ", name.getPackageName());
            String packageName = name.getPackageName();
            if (!TextUtils.isEmpty(packageName)) {
                // Wraps the service binder so messages can be sent to it. The map entry appears
                // only here, asynchronously after bindService.
                Messenger messenger = new Messenger(service);
                messengerMap.put(packageName, messenger);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            String packageName = name.getPackageName();
            if (!TextUtils.isEmpty(packageName)) {
                // Dropping the entry lowers messengerMap.size(), the value the reply count is
                // compared against.
                messengerMap.remove(packageName);
            }
        }
    };

    /**
     * Number of replies received since the last delivery to the listener.
     */
    private int backCount = 0;
    private List<TransferAccount> backList = new ArrayList<>();
    /**
     * Created without a Looper argument, so it runs on the looper of the thread that constructs
     * ClientCenter.
     */
    private Handler clientHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            LogUtil.i(TAG, "handleMessage");
            switch (msg.what) {
                case 1:
                    LogUtil.e(TAG, " MSG_REGISTER_CLIENT ");
                    break;
                case 2:
                    LogUtil.e(TAG, " MSG_UNREGISTER_CLIENT ");
                    break;
                case 3:
                    Bundle data = msg.getData();
                    // The reply Bundle carries the keys "packageName", "activityName" and a
                    // serialized "accountList".
                    String packageName = data.getString("packageName");
                    String activityName = data.getString("activityName");
                    List<TransferAccount> temList = (List<TransferAccount>) data.getSerializable("accountList");
                    LogUtil.i(TAG, " packageName = " + packageName + " activityName = " + activityName);
                    ++backCount;
                    backList.addAll(temList);
                    // For example, with three connected services, the listener is called on the
                    // third reply with all three lists merged.
                    if (backCount == messengerMap.size()) {
                        //所有已连接的app都返回后，回调收集到的账户
                        backListener.onSuc(backList);
                        // Reset so the next getAccount round starts counting and collecting from
                        // empty.
                        backList.clear();
                        backCount = 0;
                    }
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };

    /**
     * Set as replyTo on outgoing requests, so services reply into clientHandler.
     */
    private Messenger clientMessenger = new Messenger(clientHandler);

    /**
     * Binds only when the package has no Messenger yet. The Intent names both the action and the
     * package, and BIND_AUTO_CREATE starts the service if it is not running.
     */
    private void bindService(Context context, String action, String packageName) {
        Messenger messenger = messengerMap.get(packageName);
        LogUtil.i(TAG, " messenger = %s", messenger);
        if (messenger == null) {
            LogUtil.i(TAG, " action = %s,| packageName = %s", action, packageName);
            Intent intent = new Intent(action);
            intent.setPackage(packageName);
            context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        }

    }

    private void sendMessage(String packageName) {
        System.out.println("发送一个消息：获取其他APP的用户");
        Messenger messenger = messengerMap.get(packageName);

        if (messenger != null) {
            // 创建一个消息对象
            Message msg = Message.obtain(null, 3);
            msg.replyTo = clientMessenger;
            try {
                messenger.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    //调用此方法时候，才去检查是否更新更新messengerMap
    public void getAccount(ITransferAccountBack backListener) {
        // 300000 ms is five minutes. The rescan uses the context held by OpenUdbSdk.INSTANCE.
        if (System.currentTimeMillis() - preUpdateTime >= 300000L) {
            init(OpenUdbSdk.INSTANCE.getContext());
        }
        this.backListener = backListener;
        System.out.println("...app的已经登录后的账户..." + messengerMap.size());
        // With no connected services, the listener gets an empty list right away. Services bound
        // by a rescan just above are not in the map yet, because connection is asynchronous.
        if (messengerMap.isEmpty()) {
            backListener.onSuc(new ArrayList<TransferAccount>());
            return;
        }
        // One request per connected package; each reply is counted in clientHandler.
        for (String packageName : messengerMap.keySet()) {
            System.out.println("...app的已经登录后的账户..." + packageName);
            sendMessage(packageName);
        }
    }

}
