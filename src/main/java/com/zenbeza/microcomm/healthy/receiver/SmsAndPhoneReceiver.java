/*
 * Receives SMS, phone-state and device broadcasts, and turns them into reminders on the paired
 * Bluetooth device or into local actions. onReceive dispatches by action. For an SMS, the bodies
 * of all parts are joined, prefixed with the sender's contact name, cut to 256 bytes and sent
 * through BlueToothUtil. Incoming calls are caught by a one-shot PhoneStateListener and sent with
 * the caller's name. Both paths first check the default device's remind switches, and
 * getDisplayName supplies the name for each, falling back to the raw number.
 */
package com.zenbeza.microcomm.healthy.receiver;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.telephony.PhoneStateListener;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.zenbeza.hw.bleservice.VLBleService;
import com.zenbeza.hw.bleservice.util.Keeper;
import com.zenbeza.hw.devicetype.DeviceProductFactory;
import com.zenbeza.hw.devicetype.pojo.BaseDeviceProduct;
import com.zenbeza.microcomm.healthy.MovnowApplication;
import com.zenbeza.microcomm.healthy.R;
import com.zenbeza.microcomm.healthy.bean.DeviceBean;
import com.zenbeza.microcomm.healthy.bean.event.TakePhotoMessage;
import com.zenbeza.microcomm.healthy.util.BlueToothUtil;
import com.zenbeza.microcomm.healthy.util.Lug;
import com.zenbeza.microcomm.healthy.util.StringUtil;

import java.io.UnsupportedEncodingException;

import org.greenrobot.eventbus.EventBus;

public class SmsAndPhoneReceiver extends BroadcastReceiver
{
    /**
     * Action strings that onReceive compares with intent.getAction(); the first two are platform
     * broadcasts, and the third stops the find-phone alert.
     */
    public static final String RECEIVED_SMS = "android.provider.Telephony.SMS_RECEIVED";
    public static final String PHONE_STATE = "android.intent.action.PHONE_STATE";
    public static final String ACTION_CLOSE_FINDDEVICE_RING_ACTION = "ACTION_CLOSE_FINDDEVICE_RING_ACTION";

    /**
     * Cached per receiver instance from the stored device type; handleSMS reads its
     * canShowSmsMessage flag to choose between sending the text or only the name.
     */
    private BaseDeviceProduct deviceProduct;

    @Override
    public void onReceive( final Context context,final Intent intent )
    {
        Lug.d("SmsAndPhoneReceiver","action=" + intent.getAction());
    	// Created on the first broadcast this instance sees, before any branch that reads it.
    	if(deviceProduct == null){
    		deviceProduct = DeviceProductFactory.createDeviceProduct(Keeper.getDeviceType(context));
    	}
        String action = intent.getAction();
        if(action.equals(RECEIVED_SMS)) {
            handleSMS(context, intent);
        }else if(action.equals(PHONE_STATE)) {
            handlePhone(context, intent);
        }else if(action.equals("VBLE_ACTION_DEVICE_FIND_PHONE")){
            // The device asked the phone to make itself found, so a find-phone notification is
            // posted through the application object, with the app name as title and the success
            // text as body.
            MovnowApplication.getInstance().sendFindPhoneNotification(
                    context.getString(R.string.app_name), context.getString(R.string.str_device_find_phone_success),
                    R.string.str_device_find_phone_success, "music1");
        }
        else if(action.equals(ACTION_CLOSE_FINDDEVICE_RING_ACTION)){
            // Undoes the find-phone alert: the notification is removed and playback stops, so
            // neither outlives the other.
            MovnowApplication.getInstance().cancelNotification();
            MovnowApplication.getInstance().stopPlay();
        }
        else if(action.equals("VBLE_ACTION_HANDOFF_COMINGCALL")){

        }else if(action.equals(VLBleService.ACTION_TAKE_PHOTO)) {
			// The camera trigger from the device is only forwarded to EventBus subscribers as a
			// TakePhotoMessage; this receiver takes no picture itself.
			EventBus.getDefault().post(new TakePhotoMessage());
        }
    }


    /**
     * Builds one reminder from a possibly multi-part SMS: each entry of the "pdus" extra becomes a
     * SmsMessage and the bodies are joined in order, so parts "Hel" and "lo" give "Hello".
     */
    private void handleSMS(Context context, Intent intent) {
        String incomingNumber = "";
        String body = "";
        Bundle extras = intent.getExtras();
        if(extras!=null) {
            Object[] smsExtras = (Object[]) extras.get("pdus");

            SmsMessage[] messages = new  SmsMessage[smsExtras.length];
            for(int i=0;i<smsExtras.length;i++){
                messages[i] = SmsMessage.createFromPdu((byte[])smsExtras[i]);
            }
            for(SmsMessage message : messages){
                // Overwritten for each part, so the sender kept is the one from the last part.
                incomingNumber = message.getDisplayOriginatingAddress();
                Log.d("SmsAndPhoneReceiver", "getDisplayMessageBody:"+message.getDisplayMessageBody());
                body =  body +message.getDisplayMessageBody();
            }
        }

        // Stops a null sender or body from reaching the concatenation and the contact lookup; with
        // no extras both simply stay empty.
        if(incomingNumber==null) incomingNumber="";
        if(body==null) body="";
        Log.d("SmsAndPhoneReceiver", "SMSAddress:"+incomingNumber);
        Log.d("SmsAndPhoneReceiver", "SMSContent:"+body);

        String phoneNumber = incomingNumber.toString();
        // Holds the contact name when one matches, otherwise the number itself.
        String name = getDisplayName(context, phoneNumber);

        // The payload is name:body, e.g. the text "On my way" from a contact saved as Home gives
        // "Home:On my way".
        String msg = name + ":"+ body.toString();
        Log.d("SmsAndPhoneReceiver", "transfer:"+msg);

        try {
            Log.i("SmsAndPhoneReceiver", "length = "+ StringUtil.getStringByteLenths(msg));
            // Capped at 256 bytes as measured by StringUtil; if the encoding is unsupported the
            // exception is only logged and msg goes out uncut.
            if(StringUtil.getStringByteLenths(msg)>256){
                msg = StringUtil.substringByte(msg,256);
                Log.i("SmsAndPhoneReceiver", "msg = "+ msg);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            Log.i("SmsAndPhoneReceiver", "UnsupportedEncodingException");

        }
        // The SMS reminder goes out only if a default device is bound and its SMS remind switch is
        // on.
        DeviceBean deviceBean  = BlueToothUtil.getInstance((Application)context.getApplicationContext()).getDefaultDevice();
        if(deviceBean != null && deviceBean.isRemindSMS()){
            // A canShowSmsMessage of 0 sends the full name:body text; any other value sends just
            // the name, or the number when no contact matched.
            if(deviceProduct.canShowSmsMessage==0){
                BlueToothUtil.getInstance((Application)context.getApplicationContext()).sendSmsMsgRemind(phoneNumber,msg);
            }else {
                BlueToothUtil.getInstance((Application)context.getApplicationContext()).sendSmsMsgRemind(phoneNumber,name);
            }
        }
    }

    /**
     * Registers a fresh listener on every PHONE_STATE broadcast. A new listener is told the
     * current call state right away, and is removed after that.
     */
    private void handlePhone(final Context context, Intent intent) {
        Log.i("zheng", "收到来电广播" + this);
        final TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        tm.listen(new PhoneStateListener() {
            // Set on the first callback, so that a second callback arriving on this listener
            // before its removal takes effect is ignored.
            private boolean told;

            @Override
            public void onCallStateChanged(int state, String incomingNumber)	 {
                super.onCallStateChanged(state, incomingNumber);
                // Each listener reports only the first state it is told (its broadcast's), and is
                // removed then, so one call gives one remind.
                tm.listen(this, PhoneStateListener.LISTEN_NONE);
                if (told) {
                    return;
                }
                told = true;
                // Only RINGING produces a reminder; IDLE and OFFHOOK fall through, so answering or
                // hanging up sends nothing.
                switch(state) {
                    case TelephonyManager.CALL_STATE_IDLE:
                        break;
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        break;
                    case TelephonyManager.CALL_STATE_RINGING:
                        Log.i("zheng", "onCallStateChanged CALL_STATE_RINGING" + this);
                        DeviceBean deviceBean  = BlueToothUtil.getInstance((Application)context.getApplicationContext()).getDefaultDevice();
                        if(deviceBean != null && deviceBean.isRemindCall()){
                            Log.i("xwj","getDisplayName="+getDisplayName(context, incomingNumber));
                            // A null number sends nothing; otherwise the number and its contact
                            // name go out, or the number twice when no contact matches.
                            if(incomingNumber!=null){
                                BlueToothUtil.getInstance((Application)context.getApplicationContext()).sendCallMsgRemind(incomingNumber,getDisplayName(context, incomingNumber));
                            }
                        }
                }
            }
        }, PhoneStateListener.LISTEN_CALL_STATE);

    }

    /**
     * Asks the contacts provider's PhoneLookup for the display name of a number and returns that
     * name when it is non-empty; otherwise, or if the query throws, it returns the number
     * unchanged, e.g. an unsaved "+15550100" comes back as "+15550100".
     */
    private String getDisplayName(Context context, String phoneNumber) {
        Cursor cursor = null;
        String name = null;
        // 创建一个指向ContactsContract.PhoneLookup.CONTENT_FILTER_URI的Uri类型的对象

        try {
            // Uri.encode escapes characters such as + and # so the whole number stays one path
            // segment of the filter URI.
            Uri lookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
            // 执行查询
            cursor = context.getContentResolver().query(lookupUri, new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);

            // 判断Cursor是否为空
            if (cursor.moveToFirst()) {
                // 获得姓名
                name = cursor.getString(0);
                Log.d("SmsAndPhoneReceiver", "incomingNumbername:"+name);
            }
            if(!TextUtils.isEmpty(name)){
                phoneNumber = name;
            }
        }catch(Exception e) {
            // lookup failed: fall back to the number itself
        }finally {
            // 关闭Cursor释放资源
            if (cursor != null) {
                cursor.close();
            }
        }
        return phoneNumber;
    }

}
