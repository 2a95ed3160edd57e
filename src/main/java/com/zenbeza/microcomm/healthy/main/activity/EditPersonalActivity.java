/*
 * Lets the user fill in a profile (nickname, sex, birthday shown as an age, height, weight) and an
 * avatar, then saves the profile to the server and locally. On start it asks the token presenter
 * for a token, which getToke stores in application.token for later request URLs. Tapping complete
 * validates every row, sends the values as a GET query through Volley, and on success copies them
 * into the stored user, serializes it, and opens MainActivity. A picked avatar path arrives
 * through onActivityResult or the photo broadcast and is compressed on a worker thread. That
 * thread leaves the new path in compressFiles and signals fileHandler, which uploads the file with
 * OkGo on the main thread.
 */
package com.zenbeza.microcomm.healthy.main.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.PostRequest;
import com.zenbeza.microcomm.healthy.MovnowApplication;
import com.zenbeza.microcomm.healthy.R;
import com.zenbeza.microcomm.healthy.base.BaseActivity;
import com.zenbeza.microcomm.healthy.bean.LoginResponse;
import com.zenbeza.microcomm.healthy.bean.RegisterResponse;
import com.zenbeza.microcomm.healthy.bean.User;
import com.zenbeza.microcomm.healthy.bean.UserResponse;
import com.zenbeza.microcomm.healthy.mvp.GetTokenPresenter;
import com.zenbeza.microcomm.healthy.mvp.impl.GetTokenPresenterImpl;
import com.zenbeza.microcomm.healthy.mvp.view.TokenView;
import com.zenbeza.microcomm.healthy.net.GsonRequest;
import com.zenbeza.microcomm.healthy.net.HttpContent;
import com.zenbeza.microcomm.healthy.net.NetErrorCode;
import com.zenbeza.microcomm.healthy.net.SingleRequestManager;
import com.zenbeza.microcomm.healthy.util.CompressImages;
import com.zenbeza.microcomm.healthy.util.Constant;
import com.zenbeza.microcomm.healthy.util.FrecoUtils;
import com.zenbeza.microcomm.healthy.util.Lug;
import com.zenbeza.microcomm.healthy.util.SerializeUtils;
import com.zenbeza.microcomm.healthy.util.StorageUtil;
import com.zenbeza.microcomm.healthy.util.StringUtil;
import com.zenbeza.microcomm.healthy.util.ToastUtil;
import com.zenbeza.microcomm.healthy.view.PersonalRelativeLayout;
import com.zenbeza.microcomm.healthy.view.dialog.LoadingDialog;
import com.zenbeza.microcomm.healthy.view.dialog.SexPopupWindow;
import com.zenbeza.microcomm.healthy.view.pickerview.HeightPickerView;
import com.zenbeza.microcomm.healthy.view.pickerview.TimePickerView;
import com.zenbeza.microcomm.healthy.view.pickerview.WeightPickerView;

import java.io.File;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 完善个人信息
 */

public class EditPersonalActivity extends BaseActivity implements View.OnClickListener, TokenView {
    /**
     * Log tag for every Lug call in this activity and its inner classes.
     */
    private String TAG = EditPersonalActivity.class.getSimpleName();
    /**
     * Passed to the image selector as "sign_brocast_action", and the only action the receiver's
     * filter accepts, so the two must stay equal.
     */
    private String SING_PHOTO_ACTION = "EditPersonalActivity.photo.action";
    private GetTokenPresenter getTokenPresenter;
    private SexPopupWindow mSexPopupWindow;
    private WeightPickerView mWeightPickerView;
    private HeightPickerView mHeightPickerView;
    private TimePickerView mTimePickerView;
    private PersonalRelativeLayout rela_nick, rela_sex, rela_old, rela_height, rela_weight;
    /**
     * Sent unchanged unless the date picker replaces it with a yyyy-MM-dd string.
     */
    private String birthday = "1990-02-02";
    private LoadingDialog dialog;
    private PhotoBroadecastReceiver photoBroadecastReceiver;
    /**
     * Keeps the receiver to one registration and tells onDestroy whether there is anything to
     * unregister.
     */
    private boolean isBroadecast = false; //是否注册有广播
    private SimpleDraweeView img_head;
    private User user;
    /**
     * Written by CompressImagesThread just before it posts COMPRESSION_SUCCESS, then read by
     * fileHandler on the main thread; the path travels through this field, not the message.
     */
    private String compressFiles = ""; //压缩的路径

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_personal);
        // The presenter reports back through getToke, because this activity is passed in as its
        // TokenView.
        getTokenPresenter = new GetTokenPresenterImpl(mContext,this);
        // Permissions are requested up front and again each time the avatar is tapped.
        getPermession();
        initView();
    }

    private void initView() {
        img_head = (SimpleDraweeView) findViewById(R.id.img_head);
        rela_nick = (PersonalRelativeLayout) findViewById(R.id.personal_nick);
        rela_sex = (PersonalRelativeLayout) findViewById(R.id.personal_sex);
        rela_old = (PersonalRelativeLayout) findViewById(R.id.personal_old);
        rela_height = (PersonalRelativeLayout) findViewById(R.id.personal_height);
        rela_weight = (PersonalRelativeLayout) findViewById(R.id.personal_weight);
        findViewById(R.id.editp_tv_complete).setOnClickListener(this);
        rela_sex.setOnClickListener(this);
        rela_old.setOnClickListener(this);
        rela_weight.setOnClickListener(this);
        rela_height.setOnClickListener(this);
        img_head.setOnClickListener(this);
        setText();
        // Rounding is set on the hierarchy before the placeholder image is loaded, so the default
        // avatar is shown already rounded.
        img_head.getHierarchy().setRoundingParams(FrecoUtils.getRoundImageParam());
        img_head.setImageURI("res:///2131165375");
        // A token is requested only when the application holds a user; the returned token goes
        // into the URLs of SetPersonal and upHeadIcon.
        user = MovnowApplication.getInstance().getUser_2();
        if (user != null) {
            getTokenPresenter.getToken(user.getUser_id(),user.getPsw());
        }
    }

    private void getPermession() {
        Constant.getCameraPermession(mContext, this);
        Constant.getReadStoragePermission(mContext, this);
        Constant.getWriteStoragePermission(mContext, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The flag is set only by createReceiver, so a receiver that was never registered is not
        // passed to unregisterReceiver, which would throw IllegalArgumentException.
        if (isBroadecast) {
            unregisterReceiver(photoBroadecastReceiver);
        }
    }

    private void setText() {
        rela_nick.setLeftTxt(getResources().getString(R.string.nick));
        rela_sex.setLeftTxt(getResources().getString(R.string.sex));
        rela_old.setLeftTxt(getResources().getString(R.string.old));
        rela_height.setLeftTxt(getResources().getString(R.string.height));
        rela_weight.setLeftTxt(getResources().getString(R.string.weight));
    }

    private void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.editp_tv_complete:
                SetPersonal();
                break;
            // The receiver is registered before the selector starts, so a broadcast sent by the
            // selector finds a listener.
            case R.id.img_head://选择头像
                getPermession();
                if (!isBroadecast) {
                    createReceiver();
                }
                selectPicFromLocal();
                break;
            case R.id.personal_height: //身高
                // Each picker or popup is built once on first tap and reused, so its listener is
                // attached only once.
                if (mHeightPickerView == null) {
                    mHeightPickerView = new HeightPickerView(mContext);
                    mHeightPickerView.setOnHeightSelectListener(new HeightPickerView.OnHeightSelectListener() {
                        @Override
                        public void onHeightSelect(String[] result) {
                            // Joins the first two parts with no separator and adds the third after
                            // a space; a result of {"1", "75", "cm"} gives "175 cm".
                            rela_height.setRightTxt(result[0] + result[1] + " " + result[2]);
                        }
                    });
                }
                mHeightPickerView.show();
                break;
            case R.id.personal_old://生日
                if (mTimePickerView == null) {
                    mTimePickerView = new TimePickerView(mContext, TimePickerView.Type.YEAR_MONTH_DAY);
                    // Opens on today's date; setCyclic(false) keeps the wheels from wrapping past
                    // their ends.
                    mTimePickerView.setTime(new Date());
                    mTimePickerView.setCyclic(false);
                    mTimePickerView.setCancelable(true);
                    //时间选择的监听
                    mTimePickerView.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
                        @Override
                        public void onTimeSelect(Date date) {
                            // The request field gets the date (for example "2000-05-01"), while
                            // the row shows only the age that StringUtil derives from it.
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                            birthday = sdf.format(date);
                            int age = StringUtil.getAgeByBirthday(date);
                            rela_old.setRightTxt(age + "");
                        }
                    });
                }
                mTimePickerView.show();
                break;
            case R.id.personal_sex: //性别
                if (mSexPopupWindow == null) {
                    // Both choices dismiss the popup and write the localized boy or girl string;
                    // SetPersonal and getSex later compare the row against R.string.boy to get the
                    // sex code.
                    mSexPopupWindow = new SexPopupWindow(EditPersonalActivity.this, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            switch (v.getId()) {
                                case R.id.pop_sex_img_boy://男生
                                    mSexPopupWindow.dismiss();
                                    rela_sex.setRightTxt(getResources().getString(R.string.boy));
                                    break;
                                case R.id.pop_sex_img_girl://女生
                                    mSexPopupWindow.dismiss();
                                    rela_sex.setRightTxt(getResources().getString(R.string.gril));
                                    break;
                            }
                        }
                    });
                }
                showPopupWindow(mSexPopupWindow);
                break;
            case R.id.personal_weight://体重
                if (mWeightPickerView == null) {
                    mWeightPickerView = new WeightPickerView(mContext);
                    mWeightPickerView.setOnWeightSelectListener(new WeightPickerView.OnWeightSelectListener() {
                        @Override
                        public void onWeightSelect(String[] result) {
                            // Puts a decimal point between the first two parts and the unit after
                            // a space; a result of {"65", "5", "kg"} gives "65.5 kg".
                            rela_weight.setRightTxt(result[0] + "." + result[1] + " " + result[2]);
                        }
                    });
                }
                mWeightPickerView.show();
                break;
        }

    }

    /**
     * 在底部居中显示弹窗
     */
    private void showPopupWindow(PopupWindow popupWindow) {
        // Anchored to the root layout edit_personal_main, pinned to the bottom and centred
        // horizontally with zero offsets.
        popupWindow.showAtLocation((View) findViewById(R.id.edit_personal_main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // PHOTO_RESULT is the request code used by selectPicFromLocal; the first path in
        // "select_result" is compressed into a new temp jpg, and the preview shows the original
        // file straight away.
        if (requestCode == PHOTO_RESULT && resultCode == RESULT_OK) {
            ArrayList resultList = data.getStringArrayListExtra("select_result");
            new CompressImagesThread((String) resultList.get(0), StorageUtil.getTemPath() + File.separator + StorageUtil.getPhotoFileName("jpg")).start();
            img_head.setImageURI("file:///" + resultList.get(0));
        }
    }

    /**
     * 请求设置个人信息
     */
    public void SetPersonal() {
        // Validation runs first; on failure its toast is the only feedback and no request is made.
        if(!checkInputRemind()){
            return;
        }
        Map<String, String> map = new HashMap<String, String>();
        // The token comes from getToke; the rest of the fields come from the displayed row texts.
        map.put("access_token", application.token);
        // Nick, height and weight are URL-encoded because they can contain spaces, so "175 cm"
        // becomes "175+cm". The birthday in yyyy-MM-dd form contains only digits and hyphens, so
        // it is sent as it is.
        map.put("nick", URLEncoder.encode(rela_nick.getRightTxt()));
        map.put("birthday", birthday);
        map.put("height", URLEncoder.encode(rela_height.getRightTxt()));
        map.put("weight", URLEncoder.encode(rela_weight.getRightTxt()));

        // Sex is "1" only when the row text equals the boy string; any other text sends "0".
        if (rela_sex.getRightTxt().equals(getResources().getString(R.string.boy))) {
            map.put("sex", "1");
        } else {
            map.put("sex", "0");
        }
        map.put("user_id", user.getUser_id());
        String param = HttpContent.getHttpGetRequestParams(map);
        // All fields travel in the query string of a GET to info_save; only the base path is
        // logged below.
        String requestOrforgetUrl = MovnowApplication.getInstance().getWebApiBaseUrl() + "movnow/info_save?" + param;
        // The loading dialog is built once and shared with upHeadIcon.
        if (dialog == null) {
            dialog = new LoadingDialog(mContext, getResources().getString(R.string.modified_loading));
        }
        dialog.show();

        Lug.i(TAG,"更改用户信息url---->"+MovnowApplication.getInstance().getWebApiBaseUrl() + "movnow/info_save");

        GsonRequest<LoginResponse> request = new GsonRequest<LoginResponse>(requestOrforgetUrl, LoginResponse.class, null,
                new Response.Listener<LoginResponse>() {
                    @Override
                    public void onResponse(LoginResponse response) {
                        dialog.dismiss();
                        // Error code 0 means saved. The trimmed row texts are copied into the
                        // user's UserResponse, which is created and attached if missing, and the
                        // whole user is serialized to User.FILENAME. MainActivity is then started
                        // and this activity finished.
                        if (response.error_code == 0) {
                            /** 信息的本地保存 **/
                            UserResponse userResponse = user.getUserResponse();
                            if (userResponse == null) {
                                userResponse = new UserResponse();
                                user.setUserResponse(userResponse);
                            }

                            // The stored age is the displayed age text, not the birthday; the
                            // birthday is stored separately below.
                            userResponse.setAge(rela_old.getRightTxt().trim());
                            userResponse.setNick(rela_nick.getRightTxt().trim());
                            userResponse.setHeight(rela_height.getRightTxt().trim());
                            userResponse.setSex(getSex(rela_sex.getRightTxt().trim()));
                            userResponse.setWeight(rela_weight.getRightTxt().trim());
                            userResponse.setBirthday(birthday);
                            SerializeUtils.serialization(User.FILENAME, user);
                            startActivity(new Intent(mContext, MainActivity.class));
                            finish();
                        } else {
                            // Any non-zero code is turned into a message by NetErrorCode; the form
                            // stays open for another try.
                            NetErrorCode.showErrorRemind(EditPersonalActivity.this, response.error_code);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                // A transport failure also dismisses the dialog, so it never stays on screen.
                dialog.dismiss();
                ToastUtil.showTextToast(getResources().getString(R.string.network_error));
            }
        });
        SingleRequestManager.getInstance(this).addToRequestQueue(request);
    }

    /**
     * Returns "1" only when the text equals the boy string; the girl string and any other text
     * return "0", the same mapping SetPersonal uses for the request.
     */
    private String getSex(String rightTxt) {
        if(rightTxt.equals("")&&rightTxt==null){
            return "0";
        }
        if(rightTxt.equals(getResources().getString(R.string.boy))){
            return "1";
        }else if(rightTxt.equals(getResources().getString(R.string.gril))){
            return "0";
        }
        return "0";
    }

    /**
     * 请求设置个人信息
     */
    public void httpEditPersonal() {
          if(!checkInputRemind()){
              return ;
          }
          // The random token is not sent as a query value; it goes into the request headers built
          // by creatHttpHeadMap below.
          String token = HttpContent.createRandomToken();
          rela_nick.getRightTxt();
          rela_sex.getRightTxt();
          rela_old.getRightTxt();
          rela_height.getRightTxt();
          rela_weight.getRightTxt();

          Map<String, String> map = new HashMap<>();

          String param = HttpContent.getHttpGetRequestParams(map);
          String requestOrforgetUrl = MovnowApplication.getInstance()
                  .getWebApiBaseUrl() + "movnow/register?" + param;

          Lug.v("----------------requestOrforgetUrl-------------------->", requestOrforgetUrl);

          // Sends a GET to the register endpoint and parses the reply as RegisterResponse; a
          // non-zero code is shown through NetErrorCode and a failure shows the network toast.
          GsonRequest<RegisterResponse> request = new GsonRequest<RegisterResponse>(requestOrforgetUrl, RegisterResponse.class, HttpContent.creatHttpHeadMap(token),
                  new Response.Listener<RegisterResponse>() {
                      @Override
                      public void onResponse(RegisterResponse response) {
                          if (response.error_code == 0) {

                          } else {
                              NetErrorCode.showErrorRemind(mContext, response.error_code);
                          }
                      }
                  }, new Response.ErrorListener() {
              @Override
              public void onErrorResponse(VolleyError arg0) {
                  ToastUtil.showTextToast(getResources().getString(R.string.network_error));
              }
          });
          SingleRequestManager.getInstance(mContext).addToRequestQueue(request);
      }

    /**
     * Checks the rows in a fixed order (nick, sex, age, height, weight) and stops at the first
     * empty one, so only one prompt is toasted at a time; TextUtils.isEmpty treats null and ""
     * alike.
     */
    private boolean checkInputRemind(){
        String nick = rela_nick.getRightTxt();
        String sex = rela_sex.getRightTxt();
        String old = rela_old.getRightTxt();
        String heiht = rela_height.getRightTxt();
        String weight = rela_weight.getRightTxt();
        if(TextUtils.isEmpty(nick)) {
             ToastUtil.showTextToast(getString(R.string.pl_edit_nick));
            return false;
        }

        if(TextUtils.isEmpty(sex)) {
            ToastUtil.showTextToast(getString(R.string.pl_check_sex));
            return false;
        }

        if(TextUtils.isEmpty(old)) {
            ToastUtil.showTextToast(getString(R.string.pl_check_old));
            return false;
        }

        if(TextUtils.isEmpty(heiht)) {
            ToastUtil.showTextToast(getString(R.string.pl_check_hight));
            return false;
        }

        if(TextUtils.isEmpty(weight)) {
            ToastUtil.showTextToast(getString(R.string.pl_check_weight));
            return false;
        }
        return true;

    }

    /**
     * 获取到了token的回调
     * @param token
     */
    @Override
    public void getToke(String token) {
        // A null token is ignored, so any token already in application.token is kept.
        if(token!=null){
            application.token = token;
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 13:
                // Android delivers empty result arrays when a permission request is interrupted,
                // so the length is checked before index 0 is read.
                if (grantResults.length > 0) {
                    int result = grantResults[0];
                }
                break;
            case 14:
                if (grantResults.length > 0) {
                    int result = grantResults[0];
                }
                break;
            case 15:
                if (permissions.length > 0) {
                    int result = grantResults[0];
                }
                break;
        }
    }

    /**
     * Repeats the caller's check so a second call cannot register a second receiver; the flag is
     * set before registering.
     */
    private void createReceiver() {
        if (!isBroadecast) {
            isBroadecast = true;
            photoBroadecastReceiver = new PhotoBroadecastReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(SING_PHOTO_ACTION);
            // On API 33 and later the receiver is registered with RECEIVER_NOT_EXPORTED, so
            // broadcasts from other apps are not delivered to it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(photoBroadecastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(photoBroadecastReceiver, intentFilter);
            }
        }
    }

    private class PhotoBroadecastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Lug.i(TAG, "action---------->" + action);
            if (action.equals(SING_PHOTO_ACTION)) {
                // The selector's broadcast uses the extra key "Relaase_resultList", not the
                // "select_result" key read in onActivityResult; only a non-empty list is handled,
                // and only its first path.
                List<String> resultList = intent.getStringArrayListExtra("Relaase_resultList");
                if (resultList != null && resultList.size() > 0) {
                    Lug.i(TAG, "resultList.get(0)---->" + resultList.get(0));
                    //先进行压缩
                    new CompressImagesThread(resultList.get(0), StorageUtil.getTemPath() + File.separator + StorageUtil.getPhotoFileName("jpg")).start();
                    img_head.setImageURI("file:///" + resultList.get(0));
                }
            }

        }
    }

    /**
     * 进行图片压缩的线程
     */
    class CompressImagesThread extends Thread {
        private String oldFilePath;
        private String newFilePath;

        public CompressImagesThread(String old, String newFile) {
            oldFilePath = old;
            newFilePath = newFile;
        }

        @Override
        public void run() {
            super.run();
            Lug.i(TAG, "oldFilePath-------->" + oldFilePath + "      newFilePath------------>" + newFilePath);
            Lug.i(TAG, "-------------------newFileexixt->" + new File(newFilePath).exists());
            CompressImages.CompressBitmap(oldFilePath, newFilePath, 100);
            // The field is assigned before the message is sent, so the handler reads this thread's
            // output path.
            compressFiles = newFilePath;
            fileHandler.sendEmptyMessage(COMPRESSION_SUCCESS);
        }
    }

    /**
     * COMPRESSION_SUCCESS is the message code fileHandler waits for; PHOTO_RESULT is the request
     * code shared by selectPicFromLocal and onActivityResult.
     */
    private final int COMPRESSION_SUCCESS = 100; //压缩成功
    private final int PHOTO_RESULT = 101;

    /**
     * Built without a Looper argument, this Handler binds to the thread that creates the activity,
     * the main thread, so handleMessage can touch the dialog and views.
     */
    private Handler fileHandler = new Handler() {
        @SuppressLint("HandlerLeak")
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == COMPRESSION_SUCCESS) {
                upHeadIcon(compressFiles);
            }
        }
    };

    /**
     * 上传头像
     * @param filePath
     */
    private void upHeadIcon(String filePath) {
        //?uid=用户id&access_token=123456
        String iconUrl = MovnowApplication.getInstance().getWebApiBaseUrl() + "movnow/upload_icon.php?"
                + "uid=" + MovnowApplication.getInstance().getUser_2().getUser_id() + "&access_token=" + application.token;
        // The upload URL carries the application user's id as uid and the current token as query
        // parameters; only the base path is logged.
        Lug.i(TAG, "-----上传图片url------------->" + MovnowApplication.getInstance().getWebApiBaseUrl() + "movnow/upload_icon.php");
        Lug.i(TAG, "--------file-size--->" + filePath);
        // This reuses the dialog from SetPersonal if it already exists, otherwise creates it with
        // the uploading text.
        if (dialog == null) {
            dialog = new LoadingDialog(mContext, getResources().getString(R.string.uploading));
        }
        dialog.show();
        // Held as a final local so every callback below can delete the compressed temp file after
        // the upload finishes.
        final File file = new File(filePath);

        ((PostRequest) OkGo.post(iconUrl).params("file", file)).execute(new StringCallback() {

            // The body is parsed as JSON. Only an error_code of 0 stores the returned url as the
            // user's icon and re-serializes the user; other codes change nothing stored.
            @Override
            public void onSuccess(String s, Call call, okhttp3.Response response) {
                dialog.dismiss();
                Lug.i(TAG, "----------s------------->" + s);
                try {
                    JSONObject object = new JSONObject(s);
                    if (object.has("error_code") && object.getInt("error_code") == 0) {
                        UserResponse userResponse = user.getUserResponse();
                        if (userResponse == null) {
                            userResponse = new UserResponse();
                            user.setUserResponse(userResponse);
                        }
                        // org.json's getString throws JSONException when "url" is missing; the
                        // catch below handles it, and the icon is not saved.
                        if (object.getString("url") != null) {
                            userResponse.setIcon(object.getString("url"));
                            SerializeUtils.serialization(User.FILENAME, user);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                //删除文件
                if (file.exists()) {
                    file.delete();
                }
            }

            @Override
            public void onError(Call call, okhttp3.Response response, Exception e) {
                super.onError(call, response, e);
                // On failure the dialog is dismissed, a network toast is shown and the temp file
                // is still deleted, so no compressed copy is left behind.
                dialog.dismiss();
                ToastUtil.showTextToast(getResources().getString(R.string.network_error));
                //删除文件
                if (file.exists()) {
                    file.delete();
                }
            }

            @Override
            public void upProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
                super.upProgress(currentSize, totalSize, progress, networkSpeed);
                // Upload progress is only logged; the dialog shows no percentage.
                Lug.i(TAG, "----------progress------------->" + progress);
            }
        });

    }

    /**
     * 从本地选取图片
     */
    public void selectPicFromLocal() {
        // Asks for one image in single-select mode with a camera option, and passes
        // SING_PHOTO_ACTION so the selector can answer by broadcast. It is also started for a
        // result, so the chosen path can come back through onActivityResult too.
        Intent intent = new Intent(mContext, MultiImageSelectorActivity.class);
        // 是否显示调用相机拍照
        intent.putExtra("show_camera", true);
        /* 最大图片选择数量 */
        intent.putExtra("max_select_count", 1);
        // 默认选择模式  1代表多选，0代表单选
        intent.putExtra("select_count_mode", 0);
        intent.putExtra("sign_brocast_action", SING_PHOTO_ACTION);
        startActivityForResult(intent, PHOTO_RESULT);
    }


}
