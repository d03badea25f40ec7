/*
 * Activity offering three choices: take a photo, pick one from the album, or cancel. A choice that
 * starts another activity waits for its result in onActivityResult. That method finishes this
 * activity with result code 1 only on success, so a failed or cancelled camera or album leaves
 * this window open for another try.
 */
package com.example.zb.hongdu.tool;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import com.example.zb.hongdu.HDApplication;
import com.example.zb.hongdu.R;

import java.io.File;

/**
 * 选择图片：拍照、从相册选择或取消。选好后以结果码 1 结束：相册图片的 Uri 在 data 里；拍照后 data 为空
 * Intent，照片的 Uri 在 HDApplication.photoCapturedUri。
 */
public class SelectPicPopupWindow extends Activity {
    /**
     * Request codes that tell camera and album results apart in onActivityResult.
     */
    private static final int REQUEST_TAKE_PHOTO = 1;
    private static final int REQUEST_PICK_PHOTO = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_pic);

        findViewById(R.id.btnTakePhoto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File folder = new File(Environment.getExternalStorageDirectory(), HDApplication.folderNameOfTakePhoto);
                folder.mkdirs();
                // The millisecond timestamp gives each shot its own file name in the photo folder
                // under external storage.
                File photo = new File(folder, HDApplication.prefixOfPhotoName + System.currentTimeMillis() + ".jpg");
                // Stored in the shared static before launching, because the result returned for a
                // photo carries no data and the caller finds the picture there.
                HDApplication.photoCapturedUri = Uri.fromFile(photo);
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, HDApplication.photoCapturedUri);
                startActivityForResult(intent, REQUEST_TAKE_PHOTO);
            }
        });

        findViewById(R.id.btnPickPhoto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                startActivityForResult(intent, REQUEST_PICK_PHOTO);
            }
        });

        findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_TAKE_PHOTO) {
            // The photo is already in the file named by photoCapturedUri, so an empty Intent is
            // enough.
            setResult(1, new Intent());
            finish();
        } else if (requestCode == REQUEST_PICK_PHOTO && data != null) {
            setResult(1, new Intent().setData(data.getData()));
            finish();
        }
    }
}
