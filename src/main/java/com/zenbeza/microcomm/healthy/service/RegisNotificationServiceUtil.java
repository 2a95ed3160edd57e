/*
 * Forces the system to bind NotificationListener again by disabling and then re-enabling its
 * component.
 */
package com.zenbeza.microcomm.healthy.service;

import android.app.Application;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.util.Log;

public class RegisNotificationServiceUtil {

    /*
    * 尝试开启NotificationListenerService通知监听服务
    * */
    public static void toggleNotificationListenerService(Application application) {
        Log.i("xwj","toggleNotificationListenerService");
        PackageManager pm = application.getPackageManager();
        // The order matters: disable then enable makes the system see a component change and
        // rebind the listener, while DONT_KILL_APP keeps the running process alive.
        pm.setComponentEnabledSetting(new ComponentName(application, NotificationListener.class),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        pm.setComponentEnabledSetting(new ComponentName(application, NotificationListener.class),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }

}
