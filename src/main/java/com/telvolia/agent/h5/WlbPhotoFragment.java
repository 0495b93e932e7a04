/*
 * Headless fragment that gets a photo from the camera or from a content picker, after asking for
 * storage (and camera) permission, then downsamples it and hands the Bitmap to a PhotoChooser. A
 * camera capture writes to a file created here, whose Uri is kept in mCacheImgFile; a picker
 * result replaces that Uri with the one it returns. onActivityResult routes both request codes to
 * compressImg, which decodes from mCacheImgFile at reqSize. reset() deletes the file and clears
 * the Uri so the next capture starts fresh.
 */
package com.telvolia.agent.h5;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import com.telvolia.agent.h5.permissions.WlbRxPermissions;

import java.io.File;

import rx.functions.Action1;

public class WlbPhotoFragment extends Fragment {
    /**
     * Request codes that onActivityResult uses to tell camera results from picker results.
     */
    public static final int GET_IMG_FROM_CAMERA = 0xb;
    public static final int GET_IMG_FROM_PHOTO_ALBUM = 0xc;
    private Uri mCacheImgFile;
    private File imgFile;
    private PhotoChooser photoChooser;
    private int reqSize = 700;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps imgFile and mCacheImgFile across a configuration change, so
        // the camera result can still find the Uri the camera wrote to.
        setRetainInstance(true);
    }

    /**
     * 设置打开后图片大小
     *
     * @param reqSize
     */
    public void setReqSize(int reqSize) {
        this.reqSize = reqSize;
    }

    public void pickAlbumAction() {
        WlbRxPermissions permissions = new WlbRxPermissions(getActivity());
        // The callback receives one Boolean for the whole request; false shows a toast and nothing
        // is opened.
        permissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                if (aBoolean) {
                    pickAlbum();
                } else {
                    WlbToastUtil.show("无SD卡访问权限");
                }
            }
        });
    }

    private void pickAlbum() {
        try {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            Intent photoIntent = Intent.createChooser(intent, "选择照片");
            startActivityForResult(photoIntent, GET_IMG_FROM_PHOTO_ALBUM);
        } catch (Exception e) {
            e.printStackTrace();
            WlbToastUtil.show("无法打开相册");
        }
    }

    public void takePhotoAction() {
        WlbRxPermissions permissions = new WlbRxPermissions(getActivity());
        permissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                if (aBoolean) {
                    openCamera();
                } else {
                    WlbToastUtil.show("无照相机访问权限");
                }
            }
        });
    }

    public void openCamera() {
        // An existing file is reused, so repeated captures overwrite it until reset() clears the
        // field.
        if (imgFile == null) {
            imgFile = createImageFile(System.currentTimeMillis() + "");
        }
        if (imgFile == null) {
            WlbToastUtil.show("没有sd卡，暂时不能拍照");
        } else {
            try {
                mCacheImgFile = Uri.fromFile(imgFile);
                Intent photoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera app writes the full image to this Uri rather than returning it, so
                // compressImg later reads from mCacheImgFile instead of the result Intent.
                photoIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCacheImgFile);
                startActivityForResult(photoIntent, GET_IMG_FROM_CAMERA);
            } catch (Exception e) {
                e.printStackTrace();
                WlbToastUtil.show("无法调用照相机");
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored and leave the previous Uri untouched.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case GET_IMG_FROM_CAMERA:
                    compressImg();
                    break;
                case GET_IMG_FROM_PHOTO_ALBUM:
                    // The picker returns the chosen image's content Uri in the result Intent.
                    mCacheImgFile = data.getData();
                    compressImg();
                    break;
            }
        }
    }

    private File createImageFile(String fileName) {
        if (!WlbUtil.isSDValiable()) {
            return null;
        }
        try {
            File parent = getActivity().getExternalFilesDir(null);
            File file = new File(parent, "wlb");
            if (!file.exists()) {
                file.mkdirs();
            }
            // Every file already in the folder is deleted first, so only the newest capture file
            // remains.
            File[] list = file.listFiles();
            if (list != null) {
                for (File temp : list) {
                    if (temp != null && temp.exists()) {
                        temp.delete();
                    }
                }
            }
            StringBuffer sbName = new StringBuffer(file.getCanonicalPath());
            sbName.append(File.separatorChar).append(fileName + ".jpg");

            File result = new File(sbName.toString());
            if (result.exists() && result.canRead()) {
                result.delete();
            }
            result.createNewFile();
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private void compressImg() {
        if (mCacheImgFile == null) {
            WlbToastUtil.show("照片获取失败");
        } else {
            // resizeBitmap returns null when decoding fails, so the chooser can receive null.
            Bitmap bitmap = WlbPhotoUtil.resizeBitmap(getActivity(), mCacheImgFile, reqSize);
            if (photoChooser != null) {
                photoChooser.onPhotoChoose(bitmap);
            }
        }
    }

    public void reset() {
        if (imgFile != null) {
            imgFile.delete();
        }
        imgFile = null;
        mCacheImgFile = null;
    }

    public interface PhotoChooser {
        void onPhotoChoose(Bitmap bitmap);
    }

    public void setPhotoChooser(PhotoChooser chooser) {
        this.photoChooser = chooser;
    }
}
