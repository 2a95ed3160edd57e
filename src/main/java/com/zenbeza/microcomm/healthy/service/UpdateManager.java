/*
 * Drives one app update. checkUpdateInfo shows the dialog, and its OK button starts an OkHttp
 * download of the APK into the temp directory. The worker thread reports progress, completion and
 * failure to a main-looper Handler as messages, and only that Handler touches the dialog. On
 * completion the file's MD5 is checked before the installer starts. checkUpdateInfo must run
 * first, because the Handler and the click path use the dialog it creates.
 */
package com.zenbeza.microcomm.healthy.service;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.zenbeza.hw.bleservice.util.StorageUtil;
import com.zenbeza.microcomm.healthy.R;
import com.zenbeza.microcomm.healthy.bean.VersionCheckResponse;
import com.zenbeza.microcomm.healthy.util.Lug;
import com.zenbeza.microcomm.healthy.util.ToastUtil;
import com.zenbeza.microcomm.healthy.view.dialog.UpdateDialog;
import com.zhy.base.fileprovider.FileProvider7;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 应用升级：显示新版本的更新说明（CHG_MSG），确认后下载 APK（URL）并显示进度，
 * MD5 与服务器一致时打开安装界面。
 */
public class UpdateManager {
    private static final String TAG = "UpdateManager";
    /**
     * Message codes for the Handler; DOWN_UPDATE carries the percent in arg1.
     */
    private static final int DOWN_UPDATE = 1;
    private static final int DOWN_OVER = 2;
    private static final int DOWN_FAIL = 3;
    private Context mContext;
    private VersionCheckResponse response;
    private UpdateDialog updateDialog;
    private File apkFile;

    /**
     * Bound to the main looper so OkHttp's callback thread never touches the dialog directly.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case DOWN_UPDATE:
                updateDialog.setProgress(msg.arg1);
                break;
            case DOWN_OVER:
                updateDialog.dismiss();
                // The dialog is closed before the MD5 check, which then runs here on the main
                // thread.
                installApk();
                break;
            case DOWN_FAIL:
                updateDialog.dismiss();
                ToastUtil.showTextToast(mContext.getResources().getString(R.string.network_error));
                break;
            }
        }
    };

    public UpdateManager(Context context, VersionCheckResponse response) {
        this.mContext = context;
        this.response = response;
    }

    /**
     * 显示更新对话框
     */
    public void checkUpdateInfo() {
        updateDialog = new UpdateDialog(mContext);
        updateDialog.setTitle_text(mContext.getResources().getString(R.string.update_app_title));
        updateDialog.setContent(response.getCHG_MSG());
        updateDialog.setYes(mContext.getResources().getString(R.string.go_update));
        updateDialog.setNo(mContext.getResources().getString(R.string.no_update));
        updateDialog.setOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateDialog.setProgress(0);
                downloadApk();
            }
        });
        updateDialog.show();
        // 下载前不显示进度条
        updateDialog.setShowOrHideButton(0);
    }

    private void downloadApk() {
        String url = response.getURL();
        // The file is named after the last URL segment: a URL ending in /files/app.apk is saved as
        // app.apk in the temp directory.
        apkFile = new File(com.zenbeza.microcomm.healthy.util.StorageUtil.getTemPath(),
                url.substring(url.lastIndexOf("/") + 1));
        Lug.i(TAG, "download apk---->" + url);
        new OkHttpClient().newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mHandler.sendEmptyMessage(DOWN_FAIL);
            }

            @Override
            public void onResponse(Call call, Response res) throws IOException {
                InputStream is = null;
                FileOutputStream fos = null;
                try {
                    if (!res.isSuccessful()) {
                        // A non-2xx reply is closed and reported as a failure without creating the
                        // file.
                        res.body().close();
                        mHandler.sendEmptyMessage(DOWN_FAIL);
                        return;
                    }
                    is = res.body().byteStream();
                    // contentLength is -1 when the server sends no length; progress then stays at
                    // 0 for the whole download.
                    long total = res.body().contentLength();
                    fos = new FileOutputStream(apkFile);
                    byte[] buf = new byte[4096];
                    int len;
                    long sum = 0;
                    int last = -1;
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        sum += len;
                        // 512000 of 2048000 bytes gives 25; the multiply by 100 is done on longs
                        // before the division, so fractions below one byte-ratio unit are not lost
                        // first.
                        int progress = total > 0 ? (int) (sum * 100 / total) : 0;
                        // Only percent changes are posted, not one message per 4096-byte read.
                        if (progress != last) {
                            last = progress;
                            mHandler.obtainMessage(DOWN_UPDATE, progress, 0).sendToTarget();
                        }
                    }
                    fos.flush();
                    mHandler.sendEmptyMessage(DOWN_OVER);
                } catch (Exception e) {
                    Lug.e(TAG, "download apk failed", e);
                    mHandler.sendEmptyMessage(DOWN_FAIL);
                } finally {
                    if (is != null) {
                        is.close();
                    }
                    if (fos != null) {
                        fos.close();
                    }
                }
            }
        });
    }

    /**
     * MD5 与服务器给的一致才安装，否则删除下载的文件
     */
    private void installApk() {
        String md5 = StorageUtil.getFileMD5(apkFile.getPath());
        // Compared ignoring case, so upper- or lower-case hex from the server both match.
        if (!md5.equalsIgnoreCase(response.getMD5())) {
            Lug.e(TAG, "apk md5 " + md5 + " != " + response.getMD5());
            // A mismatching download is deleted and no installer is opened.
            apkFile.delete();
            ToastUtil.showTextToast(mContext.getResources().getString(R.string.update_md5_error));
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // FileProvider7 supplies a content URI for the file, and the read grant lets the installer
        // open it.
        intent.setDataAndType(FileProvider7.getUriForFile(mContext, apkFile), "application/vnd.android.package-archive");
        // NEW_TASK is needed to start an Activity when mContext is not itself an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        mContext.startActivity(intent);
    }
}
