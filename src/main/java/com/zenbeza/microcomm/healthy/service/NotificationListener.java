/*
 * A notification listener that forwards posted notifications from chat, social and mail apps to
 * the paired device. When the device is neither connected nor connecting, a posted notification
 * only triggers a reconnect and is dropped. Otherwise, title and text are joined as title:text,
 * cut to 256 bytes and routed by package to a type byte, through BlueToothUtil.sendMessage or a
 * BleSendShortMsgRemindTask. Every send is gated by the default device's message remind switch.
 */
package com.zenbeza.microcomm.healthy.service;

import android.app.Notification;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.support.annotation.RequiresApi;
import android.util.Log;

import com.zenbeza.bracelet.bletask.BleSendShortMsgRemindTask;
import com.zenbeza.bracelet.bletask.EmptyBleCallBackImpl;
import com.zenbeza.hw.bleservice.util.Debug;
import com.zenbeza.hw.bleservice.util.PinYinUtil;
import com.zenbeza.microcomm.healthy.bean.DeviceBean;
import com.zenbeza.microcomm.healthy.util.BlueToothUtil;
import com.zenbeza.microcomm.healthy.util.StringUtil;
import com.zenbeza.sdk.ZenbezaSDK;

import java.io.UnsupportedEncodingException;

public class NotificationListener extends NotificationListenerService {

    public static final String TWITTER_PACKAGENAME = "com.twitter.android";
    public static final String FACEBOOK_PACKAGENAME = "com.facebook.katana";
    public static final String FACEBOOK_PACKAGENAME2 = "com.facebook.orca";

    public static final String KAKAO_TALK_PACKAGENAME = "com.kakao.talk";
    public static final String LINE_PACKAGENAME = "jp.naver.line.android";
    public static final String SKYPE_PACKAGENAME = "com.skype.raider";
    public static final String GMAILAPP_PACKAGEBAME = "com.google.android.email";
    public static final String GMAILAPP_PACKAGEBAME_TWO = "com.google.android.gm";
    public static final String WANGYIEMAIL_PACKAGENAME = "com.netease.mail";
    public static final String WHATSAPP_PACKAGENAME = "com.whatsapp";
    public static final String SMS_PACKAGENAME = "com.android.mms";

    private static final String PACKAGE_QQ = "com.tencent.mobileqq";

    private static final String PACKAGE_WX = "com.tencent.mm";

    private String TAG = "NotificationListener";

    /**
     * Bound to the looper of the thread that creates the service; it is used only to post the
     * reconnect.
     */
    private Handler mHandler = new Handler();

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("xwj","onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("xwj","onStartCommand");
        return START_STICKY;
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void onNotificationPosted(StatusBarNotification sbn) {
        // With no live or pending link, the notification is dropped rather than queued, and the
        // reconnect is posted instead of being run inside this callback.
        if(!ZenbezaSDK.getInstance().isConnected()&&!ZenbezaSDK.getInstance().isConnecting()){
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    BlueToothUtil.getInstance(getApplication()).connectDefault();
                }
            });
            return;
        }

        String messageContent =null;
        String packageName = null;
        try {
            Bundle extras = sbn.getNotification().extras;
            CharSequence title = extras.getCharSequence(Notification.EXTRA_TITLE);
            CharSequence content = extras.getCharSequence(Notification.EXTRA_TEXT);
            // Both title and text must be present, otherwise messageContent stays null and nothing
            // is sent; e.g. title "Group" and text "hello" give "Group:hello".
            if (title != null && content != null) {
                messageContent = title + ":" + content;
            }
            packageName = sbn.getPackageName();
        } catch (Exception e) {
            e.printStackTrace();
        }


        BlueToothUtil blueToothUtil = BlueToothUtil.getInstance(getApplication());

        DeviceBean deviceBean  = blueToothUtil.getDefaultDevice();
        if(deviceBean != null && deviceBean.isRemindMessage()){

            Debug.logV(TAG,"packageName " + packageName);
            Debug.logV(TAG,"messageContent " + messageContent);
            if(packageName != null && messageContent != null){

                try {
                    Log.i(TAG, "length = "+ StringUtil.getStringByteLenths(messageContent));
                    // Capped at 256 bytes as measured by StringUtil; if the encoding is
                    // unsupported the exception is only logged and the text is sent uncut.
                    if(StringUtil.getStringByteLenths(messageContent)>256){
                        messageContent = StringUtil.substringByte(messageContent,256);
                        Log.i(TAG, "msg = "+ messageContent);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    Log.i(TAG, "UnsupportedEncodingException");
                }
                // Type byte per source: 3 PACKAGE_QQ, 4 PACKAGE_WX, 5 WhatsApp, 6 mail, 8 Twitter,
                // 7 Facebook, 9 LINE, 10 KakaoTalk, 11 Skype; unlisted packages send nothing.
                if (PACKAGE_QQ.equals(packageName)){
                    // QQ notifications that contain this fixed phrase are not forwarded.
                    if(!messageContent.contains("QQ正在后台运行")){
                        blueToothUtil.sendMessage((byte) 3,messageContent);
                    }
                }else  if(PACKAGE_WX.equals(packageName)){
                    blueToothUtil.sendMessage((byte) 4,messageContent);
                }else if(packageName.equals(WHATSAPP_PACKAGENAME)){

                    // WhatsApp text is stripped of "Message from", passed through PinYinUtil,
                    // stripped of "faxinxi" and sent as default-charset bytes through a BLE task.
                    String messageContentTemp = messageContent.replace("Message from", "");
                    messageContentTemp = PinYinUtil.getPingYin(messageContentTemp);
                    messageContentTemp = messageContentTemp.replace("faxinxi", "");
                    byte[] sms = messageContentTemp.getBytes();
                    new BleSendShortMsgRemindTask(this, new EmptyBleCallBackImpl(), (byte) 5, sms).work();
                }else if(packageName.equals(GMAILAPP_PACKAGEBAME)||packageName.equals(GMAILAPP_PACKAGEBAME_TWO)||packageName.equals(WANGYIEMAIL_PACKAGENAME)){

                    Debug.logV(TAG," isEmail message content " + messageContent);
                    // Mail reminders carry an empty payload, so the device gets only type 6 and
                    // never the mail text.
                    new BleSendShortMsgRemindTask(this, new EmptyBleCallBackImpl(), (byte) 6, new byte[0]).work();
                }else if(packageName.equals(TWITTER_PACKAGENAME)){

                    blueToothUtil.sendMessage((byte) 8,messageContent.equals("")?"twitter message":messageContent);
                }else if(packageName.equals(FACEBOOK_PACKAGENAME)||FACEBOOK_PACKAGENAME2.equals(packageName)){
                    blueToothUtil.sendMessage((byte) 7,messageContent.equals("")?"facebook message":messageContent);
                }else if(packageName.equals(LINE_PACKAGENAME)){
                    blueToothUtil.sendMessage((byte) 9,messageContent.equals("")?"line message":messageContent);
                }else if(packageName.equals(KAKAO_TALK_PACKAGENAME)){
                    blueToothUtil.sendMessage((byte) 10,messageContent.equals("")?"kakao talk message":messageContent);
                }else if(packageName.equals(SKYPE_PACKAGENAME)){
                    blueToothUtil.sendMessage((byte) 11,messageContent.equals("")?"skype message":messageContent);
                }
            }
        }else {
            // Reached when no default device is bound or its message remind switch is off; the
            // notification is only logged.
            Debug.logV(TAG,"没有绑定设备或者没有打开提醒开关不发送消息");
        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
    }
}
