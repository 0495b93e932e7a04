/*
 * Base ItemizedOverlay that takes its context from the given MapView and passes a null default
 * marker, so every item must set its own marker. add refuses null items and items already present,
 * remove refuses null items and items not present, and each checks getAllItem first. Both return
 * whether the overlay changed, and callers fall back to updateItem when add returns false.
 */
package cn.obbetor.android.client.maps;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;

public class EDJOverlayManager extends ItemizedOverlay<OverlayItem> {
    protected MapView mapView;

    protected Context context;
    
    public EDJOverlayManager(MapView mapView) {
        super((Drawable) null, mapView);
        this.mapView = mapView;
        this.context = this.mapView.getContext();
    }
    
    public void clear(){
        removeAll();
    }
    
    protected boolean add(OverlayItem item) {
        boolean success = false;
        if(item != null && !getAllItem().contains(item)){
            this.addItem(item);
            success = true;
        }
        return success;
    }

    protected boolean remove(OverlayItem item) {
        boolean success = false;
        if(item != null && getAllItem().contains(item)){  
            this.removeItem(item);
            success = true;
        }
        return success;
    }
}
