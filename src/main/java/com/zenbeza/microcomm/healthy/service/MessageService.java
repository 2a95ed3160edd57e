/*
 * An accessibility service that watches notification-state events and forwards their text to the
 * paired device as message reminders. onServiceConnected limits delivery to notification changes.
 * For each event, the text pieces are joined, and the source package picks a type byte and a send
 * path: BlueToothUtil.sendMessage for QQ, WX, Twitter and Facebook, or a BleSendShortMsgRemindTask
 * for WhatsApp and mail apps. Nothing is sent unless a default device is bound with its message
 * remind switch on.
 */
package com.zenbeza.microcomm.healthy.service;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Intent;
import android.view.accessibility.AccessibilityEvent;

import com.zenbeza.bracelet.bletask.BleSendShortMsgRemindTask;
import com.zenbeza.bracelet.bletask.EmptyBleCallBackImpl;
import com.zenbeza.hw.bleservice.util.Debug;
import com.zenbeza.hw.bleservice.util.Helper;
import com.zenbeza.hw.bleservice.util.PinYinUtil;
import com.zenbeza.microcomm.healthy.bean.DeviceBean;
import com.zenbeza.microcomm.healthy.util.BlueToothUtil;

import java.util.List;

public class MessageService extends AccessibilityService {

    /**
     * Package names compared with the event's package to choose the reminder type byte.
     */
    public static final String TWITTER_PACKAGENAME = "com.twitter.android";
    public static final String FACEBOOK_PACKAGENAME = "com.facebook.katana";
    public static final String FACEBOOK_PACKAGENAME2 = "com.facebook.orca";
    public static final String GMAILAPP_PACKAGEBAME = "com.google.android.email";
    public static final String GMAILAPP_PACKAGEBAME_TWO = "com.google.android.gm";
    public static final String WANGYIEMAIL_PACKAGENAME = "com.netease.mail";
    public static final String WHATSAPP_PACKAGENAME = "com.whatsapp";

    private static final String PACKAGE_QQ = "com.tencent.mobileqq";

    private static final String PACKAGE_WX = "com.tencent.mm";

    private String TAG = "MessageService";
    @Override
    public void onCreate() {
        super.onCreate();
        Debug.logV(TAG, "onCreate ");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Debug.logV(TAG, "onStartCommand ");
        // START_STICKY asks the system to recreate the service after it has been killed.
        return START_STICKY;
    }


    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        BlueToothUtil blueToothUtil = BlueToothUtil.getInstance(getApplication());

        DeviceBean deviceBean  = blueToothUtil.getDefaultDevice();
        if(deviceBean != null && deviceBean.isRemindMessage()){
            StringBuilder sb = new StringBuilder();
            List<CharSequence> mms = event.getText();
            // The event text arrives as a list of parts that are joined with no separator, so
            // ["New message", "hi"] becomes "New messagehi".
            for (int i = 0; i < mms.size(); i++) {
                sb.append(mms.get(i));
            }
            String messageContent = sb.toString();

            Debug.logV(TAG,"message content " + sb.toString());
            Debug.logV(TAG,"message content byte  " + Helper.bytesToHexString(messageContent.getBytes()));

            String packageName = event.getPackageName()
                    .toString();

            Debug.logV(TAG,"packageName " + packageName);
            // Type byte per source: 3 PACKAGE_QQ, 4 PACKAGE_WX, 5 WhatsApp, 6 mail, 8 Twitter, 7
            // Facebook; any other package sends nothing.
            if (PACKAGE_QQ.equals(packageName)){
                blueToothUtil.sendMessage((byte) 3,messageContent);
            }else  if(PACKAGE_WX.equals(packageName)){
                blueToothUtil.sendMessage((byte) 4,messageContent);
            }else if(event.getPackageName().equals(WHATSAPP_PACKAGENAME)){

                // For WhatsApp, "Message from" is removed, the text is passed through PinYinUtil
                // and "faxinxi" is removed; the result goes out as default-charset bytes through a
                // BLE task instead of sendMessage.
                String whatspMessageContent = messageContent.replace("Message from", "");
                whatspMessageContent = PinYinUtil.getPingYin(whatspMessageContent);
                whatspMessageContent = whatspMessageContent.replace("faxinxi", "");
                byte[] sms = whatspMessageContent.getBytes();
                new BleSendShortMsgRemindTask(this, new EmptyBleCallBackImpl(), (byte) 5, sms).work();
            }else if(event.getPackageName().equals(GMAILAPP_PACKAGEBAME)||event.getPackageName().equals(GMAILAPP_PACKAGEBAME_TWO)||event.getPackageName().equals(WANGYIEMAIL_PACKAGENAME)){

                Debug.logV(TAG," isEmail message content " + sb.toString());
                // Mail reminders carry an empty payload, so the device gets only type 6 and never
                // the mail text.
                new BleSendShortMsgRemindTask(this, new EmptyBleCallBackImpl(), (byte) 6, new byte[0]).work();
            }else if(event.getPackageName().equals(TWITTER_PACKAGENAME)){

                // An empty text is replaced by a fixed label, so the device never gets an empty
                // Twitter or Facebook reminder.
                blueToothUtil.sendMessage((byte) 8,messageContent.equals("")?"twitter message":messageContent);
            }else if(event.getPackageName().equals(FACEBOOK_PACKAGENAME)||FACEBOOK_PACKAGENAME2.equals(event.getPackageName())){
                blueToothUtil.sendMessage((byte) 7,messageContent.equals("")?"facebook message":messageContent);
            }
        }
    }

    @Override
    public void onInterrupt() {

    }
    @Override
    public void onServiceConnected() {
        AccessibilityServiceInfo accessibilityServiceInfo = new AccessibilityServiceInfo();
        // Only notification-state changes are delivered, spaced at least 100 ms apart.
        accessibilityServiceInfo.eventTypes = AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED;
        accessibilityServiceInfo.notificationTimeout = 100;
        accessibilityServiceInfo.feedbackType = AccessibilityServiceInfo.FEEDBACK_ALL_MASK;
        setServiceInfo(accessibilityServiceInfo);
    }

}
