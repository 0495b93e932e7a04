/*
 * Dialog-style activity offering camera or gallery as a front end to OCRActivity. It does no image
 * processing itself. The camera choice starts OCRActivity directly. The gallery choice resolves
 * the picked image to a file, passes it to OCRActivity.startWithFile and then finishes. Tapping
 * outside the panels or pressing cancel just finishes.
 */
package com.velleria.zebra.trade.ui.ocr;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Display;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.velleria.zebra.trade.R;
import com.velleria.zebra.trade.base.BaseActivity;
import com.velleria.zebra.trade.common.util.StringUtil;
import com.velleria.zebra.trade.common.util.ToastUtil2;
import com.velleria.zebra.trade.common.camera.util.FilePathUtil;

import java.io.File;

public class ChooseDialogActivity extends BaseActivity {

    View layoutController;
    View layoutCancel;
    View layoutParent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.capture_logo_dialog_new);
        bindViews();
    }

    private void bindViews(){
        layoutController = findViewById(R.id.layout_controller);
        layoutCancel = findViewById(R.id.layout_cancel);
        layoutParent = findViewById(R.id.layout_parent);
        // Both panels are set to 75% of the display width, the same sizing ChooseActivity uses.
        LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) layoutController.getLayoutParams();
        LinearLayout.LayoutParams lp2= (LinearLayout.LayoutParams) layoutCancel.getLayoutParams();

        Display display = getWindowManager().getDefaultDisplay();
        lp1.width = (int) (display.getWidth() * 0.75);
        lp2.width = (int) (display.getWidth() * 0.75);

        layoutController.setLayoutParams(lp1);
        layoutCancel.setLayoutParams(lp2);

        findViewById(R.id.layout_parent).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Finishes right after starting OCRActivity, so going back from OCR does not return to
        // this chooser.
        findViewById(R.id.open_camera).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                OCRActivity.start((Context) ChooseDialogActivity.this);
                finish();
            }
        });

        // If no gallery app handles ACTION_PICK, the exception becomes a long toast pointing the
        // user to the camera.
        findViewById(R.id.open_alblum).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, SELECT_PIC);
                } catch (Exception e) {
                    ToastUtil2.show(ChooseDialogActivity.this, "无法打开相册，请选择拍照。", Toast.LENGTH_LONG);
                }
            }
        });
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Same value as ChooseActivity's SELECT_PIC. Each activity receives only results for its own
     * requests, so the two do not clash.
     */
    private static final int SELECT_PIC = 8193;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick is ignored without a message.
        if (resultCode != RESULT_OK)
            return;

        switch (requestCode) {
            case SELECT_PIC:
                // Resolves the picked URI to a file. A blank path, a missing file or any exception
                // falls through to the "choose again" toast, and the activity stays open for
                // another try.
                if (data != null && data.getData() != null) {
                    try {
                        String path = FilePathUtil.getPath(this, data.getData());
                        if (StringUtil.isNotEmpty(path)) {
                            File file = new File(path);
                            if (file.exists()) {
                                // Finishes only after handing the file to OCRActivity; on any
                                // failure path the chooser remains visible.
                                OCRActivity.startWithFile(this, file);
                                finish();
                                return;
                            }
                        }
                    } catch (Exception e) {
                    }
                    ToastUtil2.show(this, "获取图片失败，请重新选择");
                } else {
                    ToastUtil2.show(this, "获取图片失败，请从相册中选择其他方式选取图片或者拍照上传");
                }
                break;
        }
    }

    /**
     * No FLAG_ACTIVITY_NEW_TASK is added, so the context is expected to be an Activity.
     */
    public static void start(Context context) {
        Intent i = new Intent(context, ChooseDialogActivity.class);
        context.startActivity(i);
    }
}
