/*
 * Shows and edits the signed-in user's profile: avatar, nickname, account, age, height, weight,
 * sex and a derived BMI. On creation, initView binds the rows and setRelaTxt fills them from the
 * User cached by the application, also pre-positioning the date, height and weight pickers. Each
 * edit (picker, sex popup or nickname screen) first rewrites a row's right-hand text, then
 * SetPersonal sends every row text to the server and, only on success, copies them into the cached
 * User and serializes it. A new avatar arrives either as an activity result or as a broadcast; a
 * background thread compresses it, and fileHandler then uploads it on the main thread through
 * upHeadIcon.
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
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.zenbeza.microcomm.healthy.MovnowApplication;
import com.zenbeza.microcomm.healthy.R;
import com.zenbeza.microcomm.healthy.base.BaseActivity;
import com.zenbeza.microcomm.healthy.bean.LoginResponse;
import com.zenbeza.microcomm.healthy.bean.RegisterResponse;
import com.zenbeza.microcomm.healthy.bean.User;
import com.zenbeza.microcomm.healthy.bean.UserResponse;
import com.zenbeza.microcomm.healthy.net.GsonRequest;
import com.zenbeza.microcomm.healthy.net.HttpContent;
import com.zenbeza.microcomm.healthy.net.NetErrorCode;
import com.zenbeza.microcomm.healthy.net.SingleRequestManager;
import com.zenbeza.microcomm.healthy.util.CompressImages;
import com.zenbeza.microcomm.healthy.util.Constant;
import com.zenbeza.microcomm.healthy.util.FrecoUtils;
import com.zenbeza.microcomm.healthy.util.Lug;
import com.zenbeza.microcomm.healthy.util.SerializeUtils;
import com.zenbeza.microcomm.healthy.util.StepDataConverterUtil;
import com.zenbeza.microcomm.healthy.util.StorageUtil;
import com.zenbeza.microcomm.healthy.util.StringUtil;
import com.zenbeza.microcomm.healthy.util.ToastUtil;
import com.zenbeza.microcomm.healthy.view.MineRelativeLayout;
import com.zenbeza.microcomm.healthy.view.TitleView;
import com.zenbeza.microcomm.healthy.view.dialog.LoadingDialog;
import com.zenbeza.microcomm.healthy.view.dialog.SexPopupWindow;
import com.zenbeza.microcomm.healthy.view.pickerview.HeightPickerView;
import com.zenbeza.microcomm.healthy.view.pickerview.TimePickerView;
import com.zenbeza.microcomm.healthy.view.pickerview.WeightPickerView;

import java.io.File;
import java.net.URLEncoder;
import java.text.ParseException;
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
 * 类描述 :个人信息
 *
 */
public class PersonalInfoActivity extends BaseActivity implements View.OnClickListener {
    private String TAG = PersonalInfoActivity.class.getSimpleName();
    /**
     * Request code for the nickname screen; onActivityResult matches on it to read the edited name
     * back.
     */
    public static final int NICK_RESULT = 108;
    private RelativeLayout rela_head;
    private SimpleDraweeView img_head;
    private MineRelativeLayout rela_nick, rela_acount;
    private MineRelativeLayout rela_sex;
    private MineRelativeLayout rela_old;
    private MineRelativeLayout rela_hight;
    private MineRelativeLayout rela_weight;
    private MineRelativeLayout rela_bmi;
    private User user;
    private TimePickerView mTimePickerView;
    private HeightPickerView mHeightPickerView;
    private WeightPickerView mWeightPickerView;
    private SexPopupWindow mSexPopupWindow;
    private LoadingDialog dialog;
    private PhotoBroadecastReceiver photoBroadecastReceiver;
    /**
     * Set once the photo receiver is registered; it stops a second registration and tells
     * onDestroy whether there is anything to unregister.
     */
    private boolean isBroadecast = false;
    /**
     * Path of the latest compressed avatar, written by CompressImagesThread on its worker thread
     * and read by fileHandler on the main thread after the COMPRESSION_SUCCESS message.
     */
    private String compressFiles = "";
    private TitleView titleView;
    private final int COMPRESSION_SUCCESS = 100;
    private final int PHOTO_RESULT = 101;
    /**
     * Action shared by the receiver's filter and the extra handed to the image selector, so both
     * sides use the same string.
     */
    private String SING_PHOTO_ACTION = "EditPersonalActivity.photo.action";
    /**
     * Sent as the birthday parameter by SetPersonal until the stored profile or the date picker
     * replaces it, always in yyyy-MM-dd form.
     */
    private String birthday = "1990-02-02";
    /**
     * Centimetres used only by getBMI; it is overwritten only when the stored height is in the
     * "cm" format.
     */
    private float height = 170;//身高
    /**
     * Kilograms used only by getBMI; a stored pound value is converted before it is kept here.
     */
    private float weight = 65;//体重


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be inflated before initView looks up views, and initView must run before
        // setRelaTxt because the latter writes into the bound rows.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_info);
        initView();
        setRelaTxt();
    }

    private void initView() {
        titleView = (TitleView) findViewById(R.id.personal_title);
        rela_head = (RelativeLayout) findViewById(R.id.personal_rela_head);
        img_head = (SimpleDraweeView) findViewById(R.id.personal_img_head);
        // Applies round-image parameters to the avatar view so every later setImageURI is drawn
        // with them.
        img_head.getHierarchy().setRoundingParams(FrecoUtils.getRoundImageParam());
        rela_nick = (MineRelativeLayout) findViewById(R.id.personal_rela_name);
        rela_acount = (MineRelativeLayout) findViewById(R.id.personal_rela_acount);
        rela_old = (MineRelativeLayout) findViewById(R.id.personal_rela_old);
        rela_hight = (MineRelativeLayout) findViewById(R.id.personal_rela_height);
        rela_weight = (MineRelativeLayout) findViewById(R.id.personal_rela_weight);
        rela_sex = (MineRelativeLayout) findViewById(R.id.personal_rela_sex);
        rela_bmi = (MineRelativeLayout) findViewById(R.id.personal_rela_bmi);
        img_head.setImageURI("res:///2131165375");
        // The title's back control is routed into onClick, where the back_tv id finishes the
        // activity.
        titleView.setBackListener(this);
        rela_head.setOnClickListener(this);
        rela_nick.setOnClickListener(this);
        rela_old.setOnClickListener(this);
        rela_hight.setOnClickListener(this);
        rela_weight.setOnClickListener(this);
        rela_sex.setOnClickListener(this);
        // Permission requests start as soon as the screen opens, so camera and storage access can
        // be granted before the image selector is launched.
        Constant.getCameraPermession(mContext,this);
        Constant.getReadStoragePermission(mContext,this);
        Constant.getWriteStoragePermission(mContext,this);

    }


    /**
     * Sets labels, creates the three pickers, then overwrites the initial right-hand texts with
     * any fields the stored profile has; a row keeps its initial text when the matching field is
     * null or empty.
     */
    private void setRelaTxt() {
        titleView.setTitle(getResources().getString(R.string.personal));
        rela_nick.setLeftTxt(getResources().getString(R.string.nick));
        rela_nick.setRightTxt("Easeson");
        rela_nick.setRightTxtColor(getResources().getColor(R.color.main_text_no_selector_color));
        rela_acount.setLeftTxt(getString(R.string.str_account));
        rela_acount.setRightTxtColor(getResources().getColor(R.color.main_text_no_selector_color));
        rela_old.setLeftTxt(getResources().getString(R.string.old));
        rela_old.setRightTxt("24");
        rela_old.setRightTxtColor(getResources().getColor(R.color.main_text_no_selector_color));
        rela_hight.setLeftTxt(getResources().getString(R.string.height));
        rela_hight.setRightTxt("173cm");
        rela_hight.setRightTxtColor(getResources().getColor(R.color.main_text_no_selector_color));
        rela_weight.setLeftTxt(getResources().getString(R.string.weight));
        rela_weight.setRightTxt("45kg");
        rela_weight.setRightTxtColor(getResources().getColor(R.color.main_text_no_selector_color));
        rela_sex.setLeftTxt(getResources().getString(R.string.sex));
        rela_sex.setRightTxt(getResources().getString(R.string.boy));
        rela_sex.setRightTxtColor(getResources().getColor(R.color.main_text_no_selector_color));
        rela_bmi.setLeftTxt(getResources().getString(R.string.bmi));
        rela_bmi.setRightTxt("23.5");
        rela_bmi.setRightTxtColor(getResources().getColor(R.color.main_text_no_selector_color));

        // The date picker shows year, month and day, does not wrap around at the ends of its
        // ranges, and may be dismissed without choosing.
        mTimePickerView = new TimePickerView(mContext, TimePickerView.Type.YEAR_MONTH_DAY);
        mTimePickerView.setCyclic(false);
        mTimePickerView.setCancelable(true);
        mHeightPickerView = new HeightPickerView(mContext);
        mWeightPickerView = new WeightPickerView(mContext);

        // The profile comes from the application-wide User, the same object SetPersonal and
        // upHeadIcon later change and serialize.
        user = MovnowApplication.getInstance().getUser_2();

        UserResponse userResponse = user.getUserResponse();

        Log.i(TAG,"userResponse = "+userResponse);

        if (user != null) {
            // Email is shown when present; the phone number is used only when the email is null.
            if (user.getEmail()!=null) {
                rela_acount.setRightTxt(user.getEmail());
            } else if (user.getPhone()!=null) {
                rela_acount.setRightTxt(user.getPhone());
            }
        }

        if (userResponse != null) {
            if (userResponse.getIcon() != null && !userResponse.getIcon().isEmpty() && !userResponse.getIcon().equals("")) {
                img_head.setImageURI(userResponse.getIcon());
            }


            if (userResponse.getNick() != null && !userResponse.getNick().isEmpty() && !userResponse.getNick().equals("")) {
                rela_nick.setRightTxt(userResponse.getNick());
            }

            if (userResponse.getBirthday() != null) {
                Lug.d("xwj","age=="+userResponse.getBirthday());
                if (!userResponse.getBirthday().isEmpty() && !userResponse.getBirthday().equals("")) {
                    // The stored birthday is parsed once to position the picker and again to
                    // rebuild the field in yyyy-MM-dd form; with the default lenient parsing,
                    // "1990-2-2" becomes "1990-02-02". On a parse failure the earlier value of
                    // birthday is kept.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    try {
                        mTimePickerView.setTime(simpleDateFormat.parse(userResponse.getBirthday()));
                        birthday = new SimpleDateFormat("yyyy-MM-dd").format(simpleDateFormat.parse(userResponse.getBirthday()));
                        Log.i(TAG,"birthday =" +birthday);
                    } catch (ParseException e) {
                        Log.i(TAG,"Exception e =" +e.toString());
                        e.printStackTrace();
                    }
                    // The age row is filled from the raw stored string through getAge,
                    // independently of whether parsing above succeeded.
                    rela_old.setRightTxt(getAge(userResponse.getBirthday()) + getString(R.string.str_age));
                }
            }

            if (userResponse.getHeight() != null && !userResponse.getHeight().isEmpty() && !userResponse.getHeight().equals("")) {
                // A "cm" height is split into hundreds and remainder for the picker: "175cm"
                // becomes 175, then setPicker(1, 75, 0), and 175 is kept for BMI.
                if (userResponse.getHeight().contains("cm")) {
                    String height = userResponse.getHeight().replaceAll("cm", "");
                    this.height = Integer.parseInt(height.trim());
                    int heightunit1 = Integer.parseInt(height.trim()) / 100;
                    int heightunit2 = Integer.parseInt(height.trim()) % 100;
                    mHeightPickerView.setPicker(heightunit1, heightunit2, 0);

                } else {
                    Lug.d(TAG, "height=" + userResponse.getHeight());
                    // Otherwise the value is read as feet and inches packed into one number with
                    // the "ft in" suffix removed: "57ft in" gives 57, so feet 5, inches 7 and
                    // setPicker(5, 7, 1); the BMI height stays unchanged in this case.
                    String height = userResponse.getHeight().replace("ft in", "").trim();
                    Lug.d(TAG, "height=" + height);
                    // Parsing here is outside any try block, so a non-numeric height ends this
                    // method with a NumberFormatException.
                    int feetDigit = Integer.parseInt(height) / 10;
                    int inchDigit = Integer.parseInt(height) % 10;
                    mHeightPickerView.setPicker(feetDigit, inchDigit, 1);
                }

                rela_hight.setRightTxt(userResponse.getHeight());
            }

            if (userResponse.getWeight() != null && !userResponse.getWeight().isEmpty() && !userResponse.getWeight().equals("")) {
                rela_weight.setRightTxt(userResponse.getWeight());

                try{
                    // Kilogram weights are split at the last dot: "65.5kg" gives weight 65.5 and
                    // setPicker(64, 5, 0), because the integer part is lowered by one unless it is
                    // already zero.
                    if (userResponse.getWeight().contains("kg")){
                        weight = Float.valueOf(userResponse.getWeight().replace("kg","").trim());
                        String str_weight = userResponse.getWeight().replace("kg","").trim();
                        if (str_weight.contains(".")){
                            int index = str_weight.lastIndexOf(".");
                            int unitDigit = Integer.parseInt(str_weight.substring(0,index));
                            int decimalDigit = Integer.parseInt(str_weight.substring(index+ 1));
                            unitDigit = unitDigit > 0 ? (unitDigit - 1) : unitDigit;
                            mWeightPickerView.setPicker(unitDigit, decimalDigit, 0);
                        }else {
                            int unitDigit = Integer.parseInt(str_weight);
                            unitDigit = unitDigit > 0 ? (unitDigit - 1) : unitDigit;
                            mWeightPickerView.setPicker(unitDigit, 0, 0);
                        }
                    }else {
                        // Pound weights are converted with 0.45359237 kg per lb for BMI while the
                        // picker still receives pounds: "143lb" gives about 64.86 kg and
                        // setPicker(142, 0, 1).
                        weight = Float.valueOf(userResponse.getWeight().replace("lb","").trim()) * 0.45359237f;
                        String str_weight = userResponse.getWeight().replace("lb","").trim();
                        if (str_weight.contains(".")){
                            int index = str_weight.lastIndexOf(".");
                            int unitDigit = Integer.parseInt(str_weight.substring(0,index));
                            int decimalDigit = Integer.parseInt(str_weight.substring(index+ 1));
                            unitDigit = unitDigit > 0 ? (unitDigit - 1) : unitDigit;
                            mWeightPickerView.setPicker(unitDigit, decimalDigit, 1);
                        }else {
                            int unitDigit = Integer.parseInt(str_weight);
                            unitDigit = unitDigit > 0 ? (unitDigit - 1) : unitDigit;
                            mWeightPickerView.setPicker(unitDigit, 0, 1);
                        }
                    }
                }catch (NumberFormatException e){
                    e.printStackTrace();
                }


            }
            if (userResponse.getSex() != null && !userResponse.getSex().isEmpty() && !userResponse.getSex().equals("")) {
                //0：女性 1：男性
                if (userResponse.getSex().equals("0")){
                    rela_sex.setRightTxt(getString(R.string.gril));
                }else {
                    rela_sex.setRightTxt(getString(R.string.boy));
                }
            }

            // BMI is recomputed here only, so later picker selections change the rows but not the
            // BMI shown.
            getBMI();
        }
    }

    /**
     * Computes weight / (height in metres)²: with 170 cm and 65 kg this is 65 / 2.89 ≈ 22.49,
     * which is then passed through roundFloat before display. A zero height leaves bmi at 1 and
     * avoids dividing by zero.
     */
    private void getBMI() {
        float bmi = 1;
        float bmi2 = (height / 100.0f) * (height / 100.0f);
        if (bmi2 != 0) {
            bmi = weight / bmi2;
        }
        bmi = StepDataConverterUtil.roundFloat(bmi, 1, 5);
        rela_bmi.setRightTxt(bmi + "");
    }

    @Override
    public void onClick(View v) {


        switch (v.getId()) {
            case R.id.back_tv:
                finish();
                break;
            case R.id.personal_rela_head:
                // The receiver is registered before the selector opens, so a broadcast sent by the
                // selector is not missed.
                if (!isBroadecast)
                    createReceiver();
                //选择图片
                selectPicFromLocal();
                break;
            case R.id.personal_rela_old:
                // Each tap installs a fresh listener, replacing the previous one, before showing
                // the picker.
                mTimePickerView.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date) {

                        //更新服务器，保存数据
                        birthday = new SimpleDateFormat("yyyy-MM-dd").format(date);
                        Log.i(TAG,"birthday =" +birthday);

                        rela_old.setRightTxt(StringUtil.getAgeByBirthday(date) + getString(R.string.str_age));

                        SetPersonal();
                    }
                });
                mTimePickerView.show();
                break;
            case R.id.personal_rela_sex:
                // The popup is built once and reused; its listener dismisses it and updates the
                // sex row for the two image ids.
                if (mSexPopupWindow == null) {
                    mSexPopupWindow = new SexPopupWindow(PersonalInfoActivity.this, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            switch (v.getId()) {
                                case R.id.pop_sex_img_boy:
                                    mSexPopupWindow.dismiss();
                                    rela_sex.setRightTxt(getResources().getString(R.string.boy));
                                    break;
                                case R.id.pop_sex_img_girl:
                                    mSexPopupWindow.dismiss();
                                    rela_sex.setRightTxt(getResources().getString(R.string.gril));
                                    break;
                                default:
                                    break;
                            }
                            // Any click delivered to this listener triggers a save, including ids
                            // that match neither sex image, in which case the unchanged row text
                            // is sent.
                            SetPersonal();

                        }
                    });
                }
                showPopupWindow(mSexPopupWindow);
                break;
            case R.id.personal_rela_height:
                mHeightPickerView.setOnHeightSelectListener(new HeightPickerView.OnHeightSelectListener() {
                    @Override
                    public void onHeightSelect(String[] value) {
                        // The selected parts are joined as first + second, a space, then the third
                        // entry; setRelaTxt later reads this text back through its "cm" or "ft in"
                        // parsing.
                        rela_hight.setRightTxt(value[0] + value[1] + " " + value[2]);

                        //更新服务器，保存数据
                        SetPersonal();
                    }
                });
                mHeightPickerView.show();
                break;
            case R.id.personal_rela_weight:
                mWeightPickerView.setOnWeightSelectListener(new WeightPickerView.OnWeightSelectListener() {
                    @Override
                    public void onWeightSelect(String[] value) {
                        // The weight text is integer part, a dot, the decimal part, a space and
                        // the unit entry, matching the dot split and the "kg"/"lb" stripping done
                        // in setRelaTxt.
                        rela_weight.setRightTxt(value[0] + "." + value[1] + " " + value[2]);

                        //更新服务器，保存数据
                        SetPersonal();
                    }
                });
                mWeightPickerView.show();
                break;
            case R.id.personal_rela_name:
                Intent i = new Intent(PersonalInfoActivity.this, EditPersonNameActivity.class);
                // The current nickname is handed to the edit screen under "information"; the reply
                // comes back under "resultInformation" in onActivityResult.
                i.putExtra("information", rela_nick.getRightString());
                startActivityForResult(i, NICK_RESULT);
                break;
            default:
                break;
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The superclass is called first so any handling it has for these permission results still
        // runs.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 13){
            if (grantResults.length > 0){
                int grantResult = grantResults[0];
            }
        }else if (requestCode == 14){
            if (grantResults.length > 0){
                int grantResult = grantResults[0];
            }
        }else if (requestCode == 15){
            if (permissions.length > 0){
                int grantResult = grantResults[0];
            }
        }
    }

    private void showPopupWindow(PopupWindow popup) {
        // The popup is anchored to the root view and placed at the bottom, centred horizontally,
        // with no offset.
        popup.showAtLocation((View) findViewById(R.id.personal_info_main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering only when the flag is set avoids an IllegalArgumentException for a
        // receiver that was never registered.
        if (isBroadecast)
            unregisterReceiver(photoBroadecastReceiver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case NICK_RESULT:
                if (resultCode == RESULT_OK) {
                    // The returned nickname replaces the row text and is saved at once; a
                    // cancelled edit leaves both unchanged.
                    rela_nick.setRightTxt(data.getExtras().getString("resultInformation"));
                    SetPersonal();
                }
                break;
            case PHOTO_RESULT:
                if (resultCode == RESULT_OK) {
                    Lug.d(TAG, "PHOTO_RESULT");
                    ArrayList<String> resultList = data.getStringArrayListExtra("select_result");
                    // The selected original is shown immediately, while compression and upload run
                    // afterwards on a worker thread and the network.
                    img_head.setImageURI("file:///" + resultList.get(0));
                    // The compressed copy goes to a new jpg name in the temporary directory, which
                    // upHeadIcon deletes after the upload finishes or fails.
                    CompressImagesThread compressImagesThread = new CompressImagesThread(resultList.get(0), (StorageUtil.getTemPath() + File.separator + StorageUtil.getPhotoFileName("jpg")));
                    compressImagesThread.start();
                }
                break;

            default:
                break;
        }

    }

    /**
     * Sends the whole profile as it currently appears on screen, so every edit re-sends all
     * fields, not only the changed one. Nick, height and weight are URL-encoded because they can
     * hold spaces or non-ASCII text, while birthday is already yyyy-MM-dd.
     */
    public void SetPersonal() {
        String random = HttpContent.createRandomToken();
        Map<String, String> params = new HashMap<String, String>();
        params.put("access_token",application.token);
        params.put("nick",URLEncoder.encode(rela_nick.getRightString()));
        params.put("birthday",birthday);
        params.put("height",URLEncoder.encode(rela_hight.getRightString()));
        params.put("weight",URLEncoder.encode(rela_weight.getRightString()));
        // Sex is derived by comparing the displayed label with the localized boy string: a match
        // sends "1", anything else "0".
        if (rela_sex.getRightString().equals(getResources().getString(R.string.boy))){
            //男
            params.put("sex","1");
        }else {
            //女
            params.put("sex","0");
        }
        params.put("user_id", user.getUser_id());
        // All parameters travel in the query string of a GET built on the application's web API
        // base URL; the random token only feeds the header map.
        String paramString = HttpContent.getHttpGetRequestParams(params);
        String url = MovnowApplication.getInstance().getWebApiBaseUrl() + "movnow/info_save?" + paramString;
        Lug.i(TAG,"更改用户信息url---->" + MovnowApplication.getInstance().getWebApiBaseUrl() + "movnow/info_save");
        GsonRequest<LoginResponse> registerRequest = new GsonRequest<LoginResponse>(url, LoginResponse.class, HttpContent.creatHttpHeadMap(random), new Response.Listener<LoginResponse>() {
            @Override
            public void onResponse(LoginResponse response) {
                // On error_code 0 the cached profile is updated from the row texts, creating a
                // UserResponse if the User has none yet, and the whole User is serialized, so the
                // next setRelaTxt sees the change.
                if (response.error_code == 0) {

                    UserResponse userResponse = user.getUserResponse();
                    if (userResponse == null) {
                        userResponse = new UserResponse();
                        user.setUserResponse(userResponse);
                    }

                    userResponse.setAge(rela_old.getRightString().trim());
                    userResponse.setNick(rela_nick.getRightString().trim());
                    userResponse.setHeight(rela_hight.getRightString().trim());
                    userResponse.setSex(getSex(rela_sex.getRightString().trim()));
                    userResponse.setWeight(rela_weight.getRightString().trim());
                    userResponse.setBirthday(birthday);

                    //序列化保存到本地
                    SerializeUtils.serialization(User.FILENAME, user);
                } else {
                    // A non-zero server code leaves the cached profile untouched, so the screen
                    // can show values that were never stored.
                    NetErrorCode.showErrorRemind(PersonalInfoActivity.this, response.error_code);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showTextToast(getResources().getString(R.string.network_error));
            }
        });


        // The request is queued on the shared Volley queue and both listeners run later, on the
        // main thread.
        SingleRequestManager.getInstance(PersonalInfoActivity.this).addToRequestQueue(registerRequest);

    }

    /**
     * 根据男女设置0：女性 1：男性
     */
    private String getSex(String sex) {

        if (sex.equals("") && sex == null) {
            return "0";
        } else {
            // Maps the displayed label back to the server code: the boy label gives "1", the girl
            // label or any other text gives "0".
            if (sex.equals(getResources().getString(R.string.boy))) {
                return "1";
            } else if (sex.equals(getResources().getString(R.string.gril))) {
                return "0";
            } else {
                return "0";
            }

        }
    }

    /**
     * Runs the same field checks as checkInputRemind and returns with a toast, without any
     * request, when a row is empty; on a response only error codes are reported.
     */
    public void httpEditPersonal() {
        if (!checkInputRemind()) {
            return;
        }
        String random = HttpContent.createRandomToken();
        String name = rela_nick.getRightString();
        String sex = rela_sex.getRightString();
        String old = rela_old.getRightString();
        String hight = rela_hight.getRightString();
        String weight = rela_weight.getRightString();
        Map<String, String> params = new HashMap<String, String>();
        String paramString = HttpContent.getHttpGetRequestParams(params);
        String url = MovnowApplication.getInstance().getWebApiBaseUrl() + "movnow/register?" + paramString;
        Lug.v("----------------requestOrforgetUrl-------------------->",url);

        GsonRequest<RegisterResponse> registerRequest = new GsonRequest<RegisterResponse>(url, RegisterResponse.class, HttpContent.creatHttpHeadMap(random), new Response.Listener<RegisterResponse>() {
            @Override
            public void onResponse(RegisterResponse response) {

                if (response.error_code != 0) {
                    NetErrorCode.showErrorRemind(mContext, response.error_code);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showTextToast(getResources().getString(R.string.network_error));
            }
        });


        SingleRequestManager.getInstance(mContext).addToRequestQueue(registerRequest);

    }


    /**
     * Checks the rows in the order nickname, sex, age, height, weight and reports only the first
     * empty one, returning false; true means every row has text.
     */
    private boolean checkInputRemind() {
        String name = rela_nick.getRightString();
        String sex = rela_sex.getRightString();
        String old = rela_old.getRightString();
        String hight = rela_hight.getRightString();
        String weight = rela_weight.getRightString();
        if (TextUtils.isEmpty(name)) {
            ToastUtil.showTextToast(getString(R.string.pl_edit_nick));
            return false;
        } else if (TextUtils.isEmpty(sex)) {
            ToastUtil.showTextToast(getString(R.string.pl_check_sex));
            return false;
        } else if (TextUtils.isEmpty(old)) {
            ToastUtil.showTextToast(getString(R.string.pl_check_old));
            return false;
        } else if (TextUtils.isEmpty(hight)) {
            ToastUtil.showTextToast(getString(R.string.pl_check_hight));
            return false;
        } else if (TextUtils.isEmpty(weight)) {
            ToastUtil.showTextToast(getString(R.string.pl_check_weight));
            return false;
        } else {
            return true;
        }
    }

    /**
     * Returns "25" for null or empty input; a value containing "-" is treated as a yyyy-MM-dd date
     * and turned into an age, so "1990-02-02" yields the years since then. A date that fails to
     * parse, or a value such as "30", is returned unchanged.
     */
    private String getAge(String string) {
        if (string == null || string.equals("")) {
            Lug.i(TAG, "string----------------null");
            return "25";
        } else {
            //判断是否包含-负号
            if (string.contains("-")) {

                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    return StringUtil.getAgeByBirthday(simpleDateFormat.parse(string))+"";
                } catch (ParseException e) {
                    e.printStackTrace();
                    return string;
                }

            } else {
                return string;
            }

        }

    }

    private void upHeadIcon(final String file_path) {
        String uid = MovnowApplication.getInstance().getUser_2().getUser_id();
        String token = application.token;
        // The user id and access token are placed in the query string, while the image itself is
        // sent as a multipart "file" part.
        String upUrl = MovnowApplication.getInstance().getWebApiBaseUrl() + "movnow/upload_icon.php?uid=" + uid + "&access_token=" + token;
        Lug.i(TAG, "-----上传图片url------------->" + MovnowApplication.getInstance().getWebApiBaseUrl() + "movnow/upload_icon.php?uid=" + uid);
        Lug.i(TAG, "--------file-size--->" + file_path);
        // The loading dialog is created on first use and reused for later uploads.
        if (dialog==null)
            dialog = new LoadingDialog(mContext, getResources().getString(R.string.uploading));
        dialog.show();
        final File file = new File(file_path);
        OkGo.post(upUrl)//
                .params("file", file)//
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, okhttp3.Response response) {
                        dialog.dismiss();

                        Lug.i(TAG,"----------s------------->"+s);
                        //上传成功
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            if (jsonObject.has("error_code")) {
                                // The icon URL is stored and the User serialized only when the
                                // reply has error_code 0; other replies and malformed JSON leave
                                // the cached profile unchanged.
                                if (jsonObject.getInt("error_code") == 0) {

                                    UserResponse userResponse = user.getUserResponse();

                                    if (userResponse == null) {
                                        userResponse = new UserResponse();
                                        user.setUserResponse(userResponse);
                                    }
                                    if (jsonObject.getString("url") != null){
                                        userResponse.setIcon(jsonObject.getString("url"));
                                        //序列化保存到本地
                                        SerializeUtils.serialization(User.FILENAME, user);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // The compressed temporary file is removed after every reply, whether or
                        // not it was accepted; the original selected image is left alone.
                        if (file.exists())
                            file.delete();
                    }

                    @Override
                    public void upProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
                        super.upProgress(currentSize, totalSize, progress, networkSpeed);
                        Lug.i(TAG,"----------progress------------->"+progress);

                    }

                    @Override
                    public void onError(Call call, okhttp3.Response response, Exception e) {
                        super.onError(call, response, e);
                        // On failure the dialog is closed and a network error shown, and the
                        // temporary file is still deleted.
                        dialog.dismiss();
                        ToastUtil.showTextToast(getResources().getString(R.string.network_error));
                        if (file.exists())
                            file.delete();
                    }


                });
    }

    /**
     * Compresses one image off the main thread and hands the output path back through
     * compressFiles and fileHandler, so upHeadIcon always runs on the main thread.
     */
    class CompressImagesThread extends Thread {
        private String oldFilePath;
        private String newFilePath;

        public CompressImagesThread(String oldFilePath, String newFilePath) {
            this.oldFilePath = oldFilePath;
            this.newFilePath = newFilePath;
        }

        @Override
        public void run() {
            super.run();
            Lug.i(TAG, "oldFilePath-------->" + oldFilePath+"      newFilePath------------>"+newFilePath);
            File file = new File(newFilePath);
            Lug.i(TAG,"-------------------newFileexixt->"+file.exists());
            // Compression writes the new file before compressFiles is set and the message posted,
            // so the handler never sees a path before its file is written.
            CompressImages.CompressBitmap(oldFilePath, newFilePath, 100);
            compressFiles = newFilePath;
            fileHandler.sendEmptyMessage(COMPRESSION_SUCCESS);
        }
    }

    /**
     * Built with the no-argument constructor, it is bound to the looper of the thread creating the
     * activity, which is the main thread, so upHeadIcon and its dialog run there.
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

    private void createReceiver() {
        if (!isBroadecast) {
            isBroadecast = true;
            photoBroadecastReceiver = new PhotoBroadecastReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(SING_PHOTO_ACTION);
            // From Android 13 (TIRAMISU) a runtime receiver must declare whether it is exported;
            // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(photoBroadecastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(photoBroadecastReceiver, intentFilter);
            }
        }
    }

    /**
     * Second delivery route for a chosen avatar: it handles the broadcast carrying the
     * SING_PHOTO_ACTION action and the "Relaase_resultList" extra, and then follows the same
     * compress-and-upload path as onActivityResult.
     */
    private class PhotoBroadecastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Lug.i(TAG, "action---------->" + action);
            // Only the first path of a non-empty list is used; a missing or empty list is ignored.
            if (action.equals(SING_PHOTO_ACTION)) {
                List<String> resultList = intent.getStringArrayListExtra("Relaase_resultList");
                if (resultList != null && resultList.size() > 0) {
                    Lug.i(TAG, "resultList.get(0)---->" + resultList.get(0));
                    CompressImagesThread compressImagesThread = new CompressImagesThread(resultList.get(0), (StorageUtil.getTemPath() + File.separator + StorageUtil.getPhotoFileName("jpg")));
                    compressImagesThread.start();
                    img_head.setImageURI("file:///" + resultList.get(0));
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    /**
     * 选择头像
     */
    public void selectPicFromLocal() {
        // Opens the image selector with the camera option on, at most one image, mode 0, and the
        // broadcast action it may use to return the choice, while the activity result arrives
        // under PHOTO_RESULT.
        Intent intent = new Intent(mContext, MultiImageSelectorActivity.class);

        /* 是否显示调用相机拍照 */
        intent.putExtra("show_camera", true);

        /* 最大图片选择数量 */
        intent.putExtra("max_select_count", 1);

        /* 设置模式 */
        intent.putExtra("select_count_mode", 0);

        /*广播标识*/
        intent.putExtra("sign_brocast_action", SING_PHOTO_ACTION);
        startActivityForResult(intent, PHOTO_RESULT);
    }


}
