package cn.obbetor.android.client.map;

import android.graphics.Bitmap;
import android.view.View;

import cn.obbetor.android.client.R;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;

/** Marker icons for the order sync map. */
public class SyncMarkerIcons {
    public static final BitmapDescriptor endPositionMarker = BitmapDescriptorFactory.fromResource(R.drawable.map_sign_down);

    public static BitmapDescriptor createIcon(View view) {
        return BitmapDescriptorFactory.fromView(view);
    }

    // An idle car shows no 2D icon: a transparent pixel.
    public static BitmapDescriptor emptyIcon() {
        return BitmapDescriptorFactory.fromBitmap(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
    }

    public static BitmapDescriptor carIcon() {
        return BitmapDescriptorFactory.fromResource(R.drawable.icon_map_sq_car);
    }
}
