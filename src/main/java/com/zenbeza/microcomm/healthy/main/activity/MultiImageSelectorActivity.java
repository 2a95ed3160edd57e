/*
 * Builds a newest-first list of gallery image paths from MediaStore and shows it in a grid. When
 * showCamera is set, the grid's first cell is a camera button, so grid positions and list indices
 * differ by one; the click listener and the adapter apply the same offset. Tapping an image hands
 * the whole list to PreviewPhotoActivity through its static imgData field. A successful capture
 * returns its path as a one-element list and closes the screen. The static isMasterMap flag is
 * shared with the preview screen and is cleared on every create.
 */
package com.zenbeza.microcomm.healthy.main.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zenbeza.microcomm.healthy.R;
import com.zenbeza.microcomm.healthy.base.BaseActivity;
import com.zenbeza.microcomm.healthy.bean.Image;
import com.zenbeza.microcomm.healthy.util.Lug;
import com.zenbeza.microcomm.healthy.util.StorageUtil;
import com.zenbeza.microcomm.healthy.util.ToastUtil;
import com.zenbeza.microcomm.healthy.view.TitleView;
import com.zhy.base.fileprovider.FileProvider7;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片选择：相册图片（MediaStore）的网格，首格可拍照。
 * 点图片进入 PreviewPhotoActivity（单选），确认后由它发送 sign_brocast_action 广播并关闭本界面；
 * 拍照时以 "select_result" 返回结果。
 */
public class MultiImageSelectorActivity extends BaseActivity {
    public static final String EXTRA_SHOW_CAMERA = "show_camera";
    public static final String EXTRA_SIGN_ACTION = "sign_brocast_action";
    public static final String EXTRA_RESULT = "select_result";
    /**
     * 单选时是否使用原图，由 PreviewPhotoActivity 切换
     */
    public static boolean isMasterMap = false;
    private static final int REQUEST_CAMERA = 100;
    private String TAG = MultiImageSelectorActivity.class.getSimpleName();
    private TitleView titleView;
    private GridView gridView;
    private ImageGridAdapter adapter;
    private boolean showCamera;
    private String singAction;
    private List<Image> images = new ArrayList<Image>();
    /**
     * Target file of the current capture, kept so onActivityResult can check and return it; null
     * until the camera is first started.
     */
    private File cameraFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_image_selector);
        // The camera cell is shown unless the caller passes false.
        showCamera = getIntent().getBooleanExtra(EXTRA_SHOW_CAMERA, true);
        singAction = getIntent().getStringExtra(EXTRA_SIGN_ACTION);
        // Static, so without this it would keep the value left by an earlier visit to the preview
        // screen.
        isMasterMap = false;
        titleView = (TitleView) findViewById(R.id.multi_image_title);
        titleView.setTitle(getResources().getString(R.string.choose));
        gridView = (GridView) findViewById(R.id.multi_image_grid);
        adapter = new ImageGridAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With the camera cell shown, position 0 opens the camera and position 3 previews
                // image index 2; without it, position 3 is image index 3.
                if (showCamera && position == 0) {
                    showCameraAction();
                    return;
                }
                preview(showCamera ? position - 1 : position);
            }
        });
        // Runs the MediaStore query on the main thread before onCreate returns.
        loadImages();
    }

    /**
     * 相册中的图片，新的在前
     */
    private void loadImages() {
        // Only the DATA column is projected, so column 0 below is the file path; DATE_ADDED DESC
        // puts the newest image first.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                // Rows with no path, or whose file is gone, are skipped, so the list can be
                // shorter than the cursor.
                if (path != null && new File(path).exists()) {
                    Image image = new Image();
                    image.path = path;
                    images.add(image);
                }
            }
            cursor.close();
        }
        Lug.i(TAG, "images--->" + images.size());
        adapter.notifyDataSetChanged();
    }

    private void preview(int index) {
        // The preview gets this same list object, not a copy sent through the intent.
        PreviewPhotoActivity.imgData = images;
        Intent intent = new Intent(mContext, PreviewPhotoActivity.class);
        // Sent one higher than the list index: image index 2 is sent as 3.
        intent.putExtra("position", index + 1);
        intent.putStringArrayListExtra("result", new ArrayList<String>());
        intent.putExtra("mode", PreviewPhotoActivity.MODE_SINGLE);
        // 调用者的 sign_brocast_action 在预览界面叫 singAction
        intent.putExtra("singAction", singAction);
        startActivity(intent);
    }

    private void showCameraAction() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Without an app that handles image capture, the user is told so and no file is created.
        if (intent.resolveActivity(getPackageManager()) == null) {
            ToastUtil.showTextToast(getResources().getString(R.string.msg_no_camera));
            return;
        }
        // The field is set before launching so the result handler can find the file.
        cameraFile = new File(StorageUtil.getTemPath(), StorageUtil.getPhotoFileName("jpg"));
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider7.getUriForFile(mContext, cameraFile));
        // The capture app writes through a content URI, so it needs these grants on it.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CAMERA) {
            // A cancelled capture, or one that left no file, leaves the screen open and returns
            // nothing.
            if (resultCode == RESULT_OK && cameraFile != null && cameraFile.exists()) {
                ArrayList<String> list = new ArrayList<String>();
                list.add(cameraFile.getPath());
                returnResult(list);
            }
        }
    }

    /**
     * The result is set before finish so the caller's onActivityResult receives the path list.
     */
    private void returnResult(ArrayList<String> list) {
        Intent intent = new Intent();
        intent.putStringArrayListExtra(EXTRA_RESULT, list);
        setResult(RESULT_OK, intent);
        finish();
    }

    class ImageGridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // One extra cell when the camera is shown: 10 images give 11 cells.
            return showCamera ? images.size() + 1 : images.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_multi_image, parent, false);
            }
            SimpleDraweeView img = (SimpleDraweeView) convertView.findViewById(R.id.item_multi_image_img);
            TextView camera = (TextView) convertView.findViewById(R.id.item_multi_image_camera);
            // The camera cell hides the image view and returns early without loading anything.
            if (showCamera && position == 0) {
                camera.setVisibility(View.VISIBLE);
                img.setVisibility(View.GONE);
                return convertView;
            }
            String path = images.get(showCamera ? position - 1 : position).path;
            // Visibility is reset both ways because a recycled view may come from the camera cell.
            camera.setVisibility(View.GONE);
            img.setVisibility(View.VISIBLE);
            img.setImageURI("file://" + path);
            return convertView;
        }
    }
}
