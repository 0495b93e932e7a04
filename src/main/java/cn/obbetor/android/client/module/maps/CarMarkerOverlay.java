/*
 * Shows nearby cars as rotated car icons on the map. setCars stores the list, and the next
 * refreshOverlays builds one marker per car from createOverlays. clearCars removes the drawn
 * markers and drops the click listener but keeps the stored list.
 */
package cn.obbetor.android.client.module.maps;

import android.content.Context;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.module.shouqi.data.DriverLocation;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;

import java.util.ArrayList;
import java.util.List;

public class CarMarkerOverlay extends BaseOverlay {

    private OnCarClickListener listener;

    private List<DriverLocation> cars;

    private Context context;
    
    public CarMarkerOverlay(Context context, BaiduMap map,
            OnCarClickListener listener) {
        super(map);
        this.context = context;
        this.listener = listener;
    }

    public void setCars(List<DriverLocation> cars) {
        this.cars = cars;
    }

    @Override
    public List<OverlayOptions> createOverlays() {
        List<OverlayOptions> list = new ArrayList<OverlayOptions>();
        // Returns an empty list rather than null, so refreshOverlays adds nothing but still runs
        // to the end.
        if (cars == null || cars.size() == 0) {
            return list;
        }

        for (DriverLocation car : cars) {
            BitmapDescriptor icon = BitmapDescriptorFactory
                    .fromResource(R.drawable.icon_map_sq_car);
            
            // Each marker is turned by the car's bearing and placed at zIndex 0, below the markers
            // in the other overlays, which use zIndex 5 and 11.
            MarkerOptions markerOptions = new MarkerOptions()
                    .rotate(car.bearing)
                    .position(car.toLatLng()).icon(icon)
                    .zIndex(0);
            list.add(markerOptions);
        }

        return list;
    }

    public List<DriverLocation> getCars() {
        return cars;
    }

    /**
     * 清空附近的车辆
     */
    public void clearCars() {
        // Only the drawn markers are removed; the cars list stays, so a later refreshOverlays
        // draws the same cars again.
        clearOverlays();
        listener = null;
    }

    public interface OnCarClickListener {
        public void onCarClick(CarMarkerOverlay carMarkerOverlay);
    }


    public void setListener(OnCarClickListener listener) {
        this.listener = listener;
    }


	@Override
	public boolean onMarkerClick(Marker marker) {
		
		// Returns false, so clicks on car markers are not handled here.
		return false;
	}


	@Override
	public boolean onPolylineClick(Polyline polyline) {
		
		return false;
	}

}
