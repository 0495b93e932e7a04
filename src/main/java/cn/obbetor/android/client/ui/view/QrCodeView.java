/*
 * Inflates view_qrcode into this RelativeLayout and puts the given bitmap in its image view; its
 * one constructor needs the bitmap, so it is built in code rather than from XML.
 */
package cn.obbetor.android.client.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.obbetor.android.client.R;

/**
 * 显示二维码图片
 */
public class QrCodeView extends RelativeLayout {

    public QrCodeView(Context context, Bitmap qrCode) {
        super(context);

        View rootview = LayoutInflater.from(context).inflate(R.layout.view_qrcode, this);
        ((ImageView) rootview.findViewById(R.id.view_qrcode_imageview)).setImageBitmap(qrCode);
    }


}
