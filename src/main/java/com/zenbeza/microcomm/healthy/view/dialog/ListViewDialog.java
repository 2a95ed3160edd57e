/*
 * Lists Bluetooth devices in a dialog with a title, a cancel button and a refresh icon that spins
 * while a refresh runs. The content view is built in the constructor, so the setters can attach
 * listeners and text straight to the views at any time. Device data is passed in through
 * setmListView and is bound to the list only when initListView is called. The back key is ignored
 * and outside touches do not cancel, so closing the dialog is left to the caller's listeners.
 */
package com.zenbeza.microcomm.healthy.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenbeza.bracelet.bean.BluetoothDeviceBean;
import com.zenbeza.microcomm.healthy.R;
import com.zenbeza.microcomm.healthy.main.adapter.BluetoothResultAdaptar;

import java.util.List;

public class ListViewDialog extends Dialog {
    private final Context mContext;
    private BluetoothResultAdaptar mAdapter;
    private ListView mListView;
    private Button btnCancel;
    private TextView mTvTitle;
    private ImageView ivRefresh;
    Animation animation;

    private List<BluetoothDeviceBean> mBluetoothDevices;
    private AdapterView.OnItemClickListener onItemClickListener;
    private android.view.View.OnClickListener onCancelListener;
    private View.OnClickListener onRefreshListener;

    /**
     * initView runs here so the views exist before any setter is called.
     */
    public ListViewDialog(Context context) {
        super(context, R.style.customDialog);
        this.mContext = context;
        initView();
    }

    private void initView() {

        View view = View.inflate(mContext, R.layout.content_dialog, null);
        mListView = (ListView) view.findViewById(R.id.lv);
        btnCancel = (Button) view.findViewById(R.id.btn_cancel);
        mTvTitle = (TextView) view.findViewById(R.id.tv_dialog_title);
        ivRefresh = (ImageView) view.findViewById(R.id.iv_refresh);

        // A linear interpolator keeps the rotation at a constant speed instead of easing in and
        // out on each turn.
        animation = AnimationUtils.loadAnimation(mContext,R.anim.rotation_refresh);
        animation.setInterpolator(new LinearInterpolator());

        setContentView(view);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
        mListView.setOnItemClickListener(onItemClickListener);
    }

    public void setOnCancelListener(android.view.View.OnClickListener onCancelListener) {
        this.onCancelListener = onCancelListener;
        btnCancel.setOnClickListener(onCancelListener);
    }
    public void setOnRefreshClickListener(View.OnClickListener onRefreshListener){
        this.onRefreshListener = onRefreshListener;
        ivRefresh.setOnClickListener(onRefreshListener);
    }
    /**
     * Passing false means a refresh is running: the icon spins and ignores clicks. Passing true
     * stops the spin and accepts clicks again.
     */
    public void setRefreshState(boolean clickable){
        Log.i("fuck", "setRefreshState clickable = " + clickable);
        if (clickable){
            ivRefresh.clearAnimation();
        }else{
            ivRefresh.startAnimation(animation);
        }
        ivRefresh.setClickable(clickable);
    }


    public void setTitle(String title) {
        mTvTitle.setText(title);
    }

    /**
     * Only stores the list and creates or refreshes the adapter. The list view shows the data only
     * after initListView has attached an adapter.
     */
    public void setmListView(List<BluetoothDeviceBean> data) {
        this.mBluetoothDevices = data;
        if (mAdapter == null) {
            mAdapter = new BluetoothResultAdaptar(mContext, data);
        } else {
            mAdapter.setBluetoothData(data);
        }
    }

    /**
     * Does nothing until setmListView has supplied data. Otherwise it replaces any adapter with a
     * new one over the stored list and attaches it, so later setmListView calls update this
     * attached adapter.
     */
    public void initListView() {

        if (this.mBluetoothDevices == null)
            return;

        mAdapter = new BluetoothResultAdaptar(mContext, mBluetoothDevices);
        mListView.setAdapter(mAdapter);
    }

    /**
     * Each time the window gains focus, outside-touch cancelling is switched off again; losing
     * focus changes nothing.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (!hasFocus) {
            return;
        }
        this.setCanceledOnTouchOutside(false);
    }

    /**
     * Left empty so the back key does not dismiss the dialog.
     */
    @Override
    public void onBackPressed() {

    }
}
