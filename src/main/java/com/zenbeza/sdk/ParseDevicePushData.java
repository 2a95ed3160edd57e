/*
 * Turns raw packets pushed by the bracelet into SDK callbacks, app broadcasts and media-key or
 * volume actions. The constructor builds a ControlPlayer from the given Handler, grabs the
 * ZenbezaSDK singleton and calls reFreshDeviceProduct. That method caches the device product and
 * whether the connected service UUID equals the SIX shield service. parseByteData reads both
 * cached values on every packet, so call reFreshDeviceProduct again whenever the device type or
 * BLE service changes.
 */
package com.zenbeza.sdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;

import com.zenbeza.bracelet.bean.BloodOxygenData;
import com.zenbeza.bracelet.bean.BloodPressuessData;
import com.zenbeza.bracelet.bean.TemperatureBean;
import com.zenbeza.hw.bleservice.ControlPlayer;
import com.zenbeza.hw.bleservice.VLBleService;
import com.zenbeza.hw.bleservice.VLBleServiceManager;
import com.zenbeza.hw.bleservice.profile.BraceletGattAttributes;
import com.zenbeza.hw.bleservice.util.Keeper;
import com.zenbeza.hw.devicetype.DeviceProductFactory;
import com.zenbeza.hw.devicetype.pojo.BaseDeviceProduct;

import java.math.BigDecimal;
import java.util.UUID;

public class ParseDevicePushData {


    /**
     * Set only by reFreshDeviceProduct. When true, every packet is also parsed as an old-format
     * temperature reading.
     */
    private boolean needParseOldTempData;

    /**
     * Its controlPlayer flag decides whether header 90, 22, 0 packets also drive the media player.
     */
    private BaseDeviceProduct deviceProduct;
    private ZenbezaSDK zenbezaSDK;
    private ControlPlayer controlPlayer;




    private Context mContext;

    /**
     * mContext is assigned before reFreshDeviceProduct runs because that method reads the stored
     * device type through it.
     */
    public ParseDevicePushData(Context mContext, Handler handler) {
        super();
        this.mContext = mContext;
        this.controlPlayer = new ControlPlayer(mContext, handler);
        this.zenbezaSDK = ZenbezaSDK.getInstance();
        reFreshDeviceProduct();

    }

    /**
     * 刷新设备类型，并判断是否需要解析旧格式的温度数据
     */
    public void reFreshDeviceProduct() {
        deviceProduct = DeviceProductFactory.createDeviceProduct(Keeper.getDeviceType(mContext));
        // If any call in the comparison throws, the exception is swallowed and
        // needParseOldTempData keeps its previous value, which is false on first use.
        try {
            if (VLBleServiceManager.getInstance().getVLBleService().UUID_BLE_SHIELD_SERVICE.equals(UUID.fromString(BraceletGattAttributes.SIX_BLE_SHIELD_SERVICE))) {
                needParseOldTempData = true;
            } else {
                needParseOldTempData = false;
            }
        } catch (Exception e) {

        }

    }

    /**
     * The if/else-if chain matches on the first four bytes plus a minimum length, and only its
     * first match runs. The player block and the old-temperature step below run independently of
     * that chain.
     */
    public void parseByteData(byte[] rx) {
        // The cast is required because bytes are signed. rx[3] holding 0x81 reads as -127, and
        // 0x81 without the cast is the int 129, which would never match.
        if (rx.length > 3 && rx[0] == 90 && rx[1] == 22 && rx[2] == 0 && rx[3] == ((byte)0x81)) {
            zenbezaSDK.onReceiveSittingRemind();
        } else if ((rx != null && rx.length > 7 && rx[0] == 90 && rx[1] == 13 && rx[2] == 0 && rx[3] == 1)) {
            // The step count is the four bytes at indexes 4 to 7, so this branch needs length over
            // 7.
            byte[] buf = new byte[4];
            buf[0] = rx[4];
            buf[1] = rx[5];
            buf[2] = rx[6];
            buf[3] = rx[7];
            // bytesToInt reads these four bytes big-endian.
            int currentStep = bytesToInt(buf);
            zenbezaSDK.stepCountChange(currentStep);
        } else if (rx.length > 4 && rx[0] == 90 && rx[1] == 13 && rx[2] == 0 && rx[3] == 3) {
            int power = rx[4] &0xff;
            // 电量百分比，按无符号字节处理
            zenbezaSDK.powerChange(power);

        } else if (rx.length > 3 && rx[0] == 90 && rx[1] == 22 && rx[2] == 0 && (rx[3] == 1 || rx[3] == 17)) {
            broadcastUpdate(VLBleService.ACTION_TAKE_PHOTO);
        } else if (rx != null && rx.length > 4 && rx[0] == 90 && rx[1] == 11 && rx[2] == 0 && rx[3] == 2 && rx[4] == 0) {
            broadcastUpdate(VLBleService.ACTION_USER_HAD_CLICK_DEVICE);
            // A second, implicit copy of the same action is sent, limited to this app's package,
            // alongside the explicit-component broadcast above.
            mContext.sendBroadcast(new Intent(VLBleService.ACTION_USER_HAD_CLICK_DEVICE).setPackage(mContext.getPackageName()));
        } else if (rx != null && rx.length > 3 && rx[0] == 90 && rx[1] == 22 && rx[2] == 0 && rx[3] == 0x10) {
            zenbezaSDK.onReceiveFindPhoneCmd();
            broadcastUpdate("VBLE_ACTION_DEVICE_FIND_PHONE");
        } else if (rx != null && rx.length > 3 && rx[0] == 90 && rx[1] == 22 && rx[2] == 0 && rx[3] == 0x16) {
            broadcastUpdate("VBLE_ACTION_DIAL_FAMILY_NUMBERS");

        } else if (rx != null && rx.length > 3 && rx[0] == 90 && rx[1] == 22 && rx[2] == 0 && rx[3] == 0x19) {
            broadcastUpdate("VBLE_ACTION_HANDOFF_COMINGCALL");

        } else if (rx != null && rx.length > 3 && rx[0] == 90 && rx[1] == 22 && rx[2] == 0 && rx[3] == 0x20) {
            broadcastUpdate("VBLE_ACTION_ANSWER_COMINGCALL");

        } else if (rx.length > 5 && rx[0] == 90 && rx[1] == 13 && rx[2] == 0 && rx[3] == 2) {
            // Masking with 0xff reads the value as unsigned, so a byte of -56 becomes 200.
            int heartRateNumber = rx[4] &0xff;
            int endFlag = rx[5] &0xff;
            Log.i("FUCK", "endFlag = " + endFlag + "rx[5] = " + rx[5] + "heartRate = " + heartRateNumber);
            // A zero flag goes to receiveHeartRate. Any other flag goes to endHeartRateTest with
            // the same value.
            if (endFlag == 0) {
                zenbezaSDK.receiveHeartRate(heartRateNumber);
            } else {
                zenbezaSDK.endHeartRateTest(heartRateNumber);
            }

        } else if (rx != null && rx.length > 8 && rx[0] == 90 && rx[1] == 13 && rx[2] == 0 && rx[3] == 4) {
            TemperatureBean temperatureBean = new TemperatureBean(rx, 1);
            zenbezaSDK.onTemperatureChange(temperatureBean);
        } else if (rx != null && rx.length > 7 && rx[0] == 90 && rx[1] == 13 && rx[2] == 0 && rx[3] == 5) {
            BloodOxygenData data = new BloodOxygenData(rx, 1);
            zenbezaSDK.onBloodOxygenChange(data);
        } else if (rx != null && rx.length > 6 && rx[0] == 90 && rx[1] == 13 && rx[2] == 0 && rx[3] == 6) {
            BloodPressuessData data = new BloodPressuessData(rx);
            zenbezaSDK.BloodPressuessChange(data);

        }



        /****************************** 遥控播放器 ****************************************************************/

        if (deviceProduct.controlPlayer) {
            // Codes 18 and 19 both send play/pause. Codes 20 and 21 send previous and next. Codes
            // 23 and 24 raise or lower the volume.
            if (rx != null && rx.length > 3 && rx[0] == 90 && rx[1] == 22 && rx[2] == 0 && rx[3] == 18) {
                controlPlayer.sendKeyCtroPlayAciton(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
            } else if (rx != null && rx.length > 3 && rx[0] == 90 && rx[1] == 22 && rx[2] == 0 && rx[3] == 19) {
                controlPlayer.sendKeyCtroPlayAciton(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
            } else if (rx != null && rx.length > 3 && rx[0] == 90 && rx[1] == 22 && rx[2] == 0 && rx[3] == 20) {
                controlPlayer.sendKeyCtroPlayAciton((KeyEvent.KEYCODE_MEDIA_PREVIOUS));
            } else if (rx != null && rx.length > 3 && rx[0] == 90 && rx[1] == 22 && rx[2] == 0 && rx[3] == 21) {
                controlPlayer.sendKeyCtroPlayAciton((KeyEvent.KEYCODE_MEDIA_NEXT));
            } else if (rx != null && rx.length > 3 && rx[0] == 90 && rx[1] == 22 && rx[2] == 0 && rx[3] == 23) {
                controlPlayer.controVolume(AudioManager.ADJUST_RAISE);
            } else if (rx != null && rx.length > 3 && rx[0] == 90 && rx[1] == 22 && rx[2] == 0 && rx[3] == 24) {
                controlPlayer.controVolume(AudioManager.ADJUST_LOWER);
            }


        }
        if (needParseOldTempData) {
            // This parse uses the one-argument TemperatureBean constructor on the whole packet,
            // whatever its header.
            TemperatureBean temperatureBean = new TemperatureBean(rx);
            zenbezaSDK.onTemperatureChange(temperatureBean);
        }



    }

    /**
     * The explicit ComponentName means only that one receiver class gets this intent.
     */
    private void broadcastUpdate(final String action) {
        final Intent intent = new Intent(action);
        intent.setComponent(new ComponentName("com.zenbeza.microcomm.healthy",
                "com.zenbeza.microcomm.healthy.receiver.SmsAndPhoneReceiver"));
        mContext.sendBroadcast(intent);
    }


    /**
     * Combines bytes 0 to 3 big-endian and needs at least four bytes. Each byte is masked first so
     * a negative byte doesn't sign-extend over the higher bits. For example, {0, 0, 1, 2} gives
     * 258. A first byte of 0x80 or more makes the result negative.
     */
    public int bytesToInt(byte[] byteString) {
        int result = 0x00000000;
        int buf = 0;

        buf = 0x000000ff & byteString[3];
        result |= buf;

        buf = 0x000000ff & byteString[2];
        buf = buf << 8;
        result |= buf;

        buf = 0x000000ff & byteString[1];
        buf = buf << 16;
        result |= buf;

        buf = 0x000000ff & byteString[0];
        buf = buf << 24;
        result |= buf;

        return result;
    }


    /**
     * 按指定的小数位数和舍入模式对浮点数取舍
     */
    public static float roundFloat(double f, int digits, int mode) {
        float result;
        // new BigDecimal(double) keeps the exact binary value of f. As a result, 2.675 with two
        // digits and ROUND_HALF_UP gives 2.67, because 2.675 is stored as slightly less than that.
        BigDecimal bigDecimal = new BigDecimal(f);
        result = bigDecimal.setScale(digits, mode).floatValue();
        return result;
    }

}
