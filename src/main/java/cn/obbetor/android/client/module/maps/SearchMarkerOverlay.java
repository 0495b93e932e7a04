/*
 * Shows one selected search result as a marker and reports clicks on it. showPoint loads the icon,
 * stores the address, registers this object as the map's marker click listener and redraws.
 * onMarkerClick reads the address back from the marker's Bundle and passes it to the listener.
 * release removes the marker, recycles the icon and unregisters, and showPoint must then run again
 * before anything is drawn.
 */
package cn.obbetor.android.client.module.maps;

import android.os.Bundle;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.order.address.model.AddressInfo2;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;

import java.util.ArrayList;
import java.util.List;

public class SearchMarkerOverlay extends BaseOverlay {

    private OnItemSelectedListener listener;

    private AddressInfo2 selectedPoint;

    private BitmapDescriptor icon;

    private BaiduMap map2;

    public SearchMarkerOverlay(BaiduMap map, OnItemSelectedListener listener) {
        super(map);
        this.listener = listener;
        this.map2 = map;
    }

    /**
     * 显示周边搜索Marker
     */
    public void showPoint(AddressInfo2 selectedPoint) {
        icon = BitmapDescriptorFactory.fromResource(R.drawable.searchlbs);
        this.selectedPoint = selectedPoint;
        // 注册Marker点击事件
        map2.setOnMarkerClickListener(this);
        // 刷新Marker
        refreshOverlays();
    }

    @Override
    public List<OverlayOptions> createOverlays() {
        if (selectedPoint == null || selectedPoint.toLatLng() == null) {
            return null;
        }

        // After release the icon is null, so nothing is drawn until showPoint loads it again.
        if (icon == null) {
            return null;
        }

        List<OverlayOptions> list = new ArrayList<OverlayOptions>();

        Bundle b = new Bundle();
        // The address travels in the marker's extra info under the key "address", which
        // onMarkerClick reads back.
        b.putSerializable("address", selectedPoint);

        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(selectedPoint.toLatLng()).icon(icon)
                .zIndex(5).extraInfo(b);

        list.add(markerOptions);

        return list;
    }

    /**
     * 清除Marker并释放图标和点击监听
     */
    public void release() {
        clearOverlays();
        if (icon != null) {
            icon.recycle();
            icon = null;
        }

        listener = null;
        map2.removeMarkerClickListener(this);
    }


    public interface OnItemSelectedListener {
        void onItemSelected(AddressInfo2 address);
    }

    @Override
	public boolean onMarkerClick(Marker marker) {
    	 // Any marker carrying extra info is claimed by returning true, even when no listener is
    	 // set; markers without extra info return false.
    	 if (marker != null && marker.getExtraInfo() != null) {
         if (listener != null) {
             AddressInfo2 address =  (AddressInfo2) marker.getExtraInfo().get(
                     "address");
             listener.onItemSelected(address);
         
         }

         return true;
    }
       return false;
	}

	@Override
	public boolean onPolylineClick(Polyline polyline) {
		
		return false;
	}
}
