/*
 * Shows a set of drivers as markers on a Baidu MapView and reports taps back through a
 * DriverOverlayListener. updateDriverList replaces every item: it copies and reorders the drivers,
 * then creates either a detailed marker or a generic busy marker for each one. Item order stays
 * matched to the drivers list, so onTap can map an index back to a driver. A detailed marker is
 * drawn from a layout as a bitmap right away, then drawn again with the driver's photo once the
 * image loader delivers it. The static helpers let other overlay managers build the same markers.
 */
package cn.obbetor.android.client.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.obbetor.android.client.AppInfo;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.beans.DriverInfo;
import cn.obbetor.android.client.beans.LatLng;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.util.AppUtil;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DriverOverlay extends EDJOverlayManager {

    /**
     * Uses the default driver image while loading, for an empty URI and on failure, and caches
     * loaded photos in memory and on disk.
     */
    private static DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showStubImage(R.drawable.default_driver)
            .showImageForEmptyUri(R.drawable.default_driver)
            .showImageOnFail(R.drawable.default_driver)
            .cacheInMemory().cacheOnDisc().build();

    private DriverOverlayListener listener;

    /**
     * Kept in the same order as the overlay's items; null until the first update.
     */
    private List<DriverInfo> drivers = null;

    /**
     * Reads the inherited context field, which the superclass constructor has already set before
     * this field is initialized.
     */
    private LayoutInflater inflater = LayoutInflater.from(context);

    private PopupOverlay mPopupOverlay;

    public DriverOverlay(MapView mapView) {
        super(mapView);
    }

    public void setListener(DriverOverlayListener listener) {
        this.listener = listener;
    }

    public List<DriverInfo> getDrivers() {
        return drivers;
    }

    /**
     * Index i is the i-th item added by updateDriverList, which matches drivers.get(i). A missing
     * list or a bad index is caught and logged, and the superclass still handles the tap.
     */
    @Override
    protected boolean onTap(int index) {
        try {
            DriverInfo driver = drivers.get(index);
            if (null != listener) {
                listener.onDriverTaped(driver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.onTap(index);
    }

    /**
     * A null array is ignored and leaves the current markers in place, while an empty array clears
     * them.
     */
    public void updateDrivers(boolean ignoreBusyState, DriverInfo... drivers) {
        if (null != drivers) {
            List<DriverInfo> list = new ArrayList<DriverInfo>();
            for (int i = 0; i < drivers.length; i++) {
                list.add(drivers[i]);
            }
            this.updateDriverList(list, ignoreBusyState);
        }
    }

    public void updateDriverList(List<DriverInfo> drivers, boolean ignoreBusyState) {

        try {
            if (size() > 0) {
                this.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (this.drivers == null) {
            this.drivers = new ArrayList<DriverInfo>();
        } else {
            // When the caller passes the stored list itself, it is copied first; otherwise
            // clearing this.drivers would empty the argument before it is added back.
            if (drivers == this.drivers) {
                drivers = new ArrayList<DriverInfo>(drivers);
            }
            this.drivers.clear();
        }

        if (drivers != null && drivers.size() != 0) {
            this.drivers.addAll(drivers);

            // Reversing before the stable sort means drivers with equal state end up in the
            // reverse of the order given. For input A(0), B(1), C(0), the result is B, C, A.
            Collections.reverse(this.drivers);

            Collections.sort(this.drivers, new Comparator<DriverInfo>() {

                @Override
                public int compare(DriverInfo lhs, DriverInfo rhs) {
                    // Compares state strings in descending order, so state "1" comes before "0";
                    // every state must be non-null here.
                    return rhs.getState().compareTo(lhs.getState());
                }
            });

            for (DriverInfo driver : this.drivers) {
                // State "0" gets the full driver marker; any other state shows the busy marker
                // unless ignoreBusyState is set.
                if (ignoreBusyState || "0".equals(driver.getState())) {
                    createOrUpdateDriverItem(mapView, this, context, null, driver);
                } else {
                    createBusyDriverItem(driver);
                }
            }
        }

    }

    /**
     * Moves an existing item to the driver's position or creates a new one, and gives it a marker
     * without a photo right away. It adds the item, or updates it in place if it is already
     * present, then starts an asynchronous photo load. The same item is returned, so callers can
     * pass it back as current next time.
     */
    public static OverlayItem createOrUpdateDriverItem(final MapView mapView,
                                                       final EDJOverlayManager overlayManager,
                                                       final Context context, final OverlayItem current,
                                                       final DriverInfo driver) {

        GeoPoint geoPoint = new LatLng(driver.getLatitude(), driver.getLongtitude()).toGeoPoint();

        if (current != null) {
            current.setGeoPoint(geoPoint);
        }

        OverlayItem currentItem = current == null ? new OverlayItem(geoPoint, "", "") : current;

        BitmapDrawable mark = new BitmapDrawable(context.getResources(), createDriverBitmap(context,
                null, driver));
        currentItem.setMarker(mark);

        if (!overlayManager.add(currentItem)) {
            overlayManager.updateItem(currentItem);
        }

        ImageLoader.getInstance().loadImage(driver.getPicture_small(), options,
                new SimpleImageLoadingListener() {

                    @Override
                    public void onLoadingComplete(String imageUri, View paramView,
                                                  Bitmap loadedImage) {
                        // Skips the redraw when the item was removed in the meantime, for example
                        // when a later updateDriverList cleared the overlay.
                        if (overlayManager.getAllItem().contains(currentItem)) {
                            try {
                                BitmapDrawable mark = new BitmapDrawable(context.getResources(),
                                        createDriverBitmap(context, loadedImage, driver));
                                currentItem.setMarker(mark);
                                overlayManager.updateItem(currentItem);
                                // Redraws the map so the marker with the photo shows.
                                mapView.refresh();

                                Logger.d("DRIVER", "createOrUpdateDriverItem 3");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });

        return currentItem;
    }

    /**
     * Busy drivers get a fixed layout with no name, number, rating or photo; each call inflates
     * and draws that layout again.
     */
    private void createBusyDriverItem(DriverInfo driver) {
        GeoPoint geoPoint = new LatLng(driver.getLatitude(), driver.getLongtitude()).toGeoPoint();

        OverlayItem current = new OverlayItem(geoPoint, "", "");

        Logger.d("LOCATION", "createBusyDriverItem");

        View layoutOverlay = inflater.inflate(R.layout.overlay_driver_busy, null);
        Bitmap bmp = AppUtil.convertViewToBitmap(layoutOverlay);

        BitmapDrawable mark = new BitmapDrawable(context.getResources(), bmp);
        current.setMarker(mark);
        if (!this.add(current)) {
            this.updateItem(current);
        }
    }

    /**
     * Draws the overlay_driver layout as a bitmap. With bmp null, the layout's own image stays;
     * otherwise the photo goes through AppUtil.toRoundBitmap. Role 0 shows the master badge, a
     * non-zero recommand shows the crown, and level is parsed as the star rating, so "4.5" gives
     * 4.5 stars. An exception inside the try skips the steps after it, so a non-numeric level
     * leaves the rating unset, but a bitmap is still returned.
     */
    public static Bitmap createDriverBitmap(Context mContext, Bitmap bmp, DriverInfo driver) {
        boolean isSecond = bmp != null;

        View layoutOverlay = LayoutInflater.from(mContext).inflate(R.layout.overlay_driver, null);

        TextView tvDriverName = (TextView) layoutOverlay.findViewById(R.id.driver_location_name);
        TextView tvDriverNumber = (TextView) layoutOverlay
                .findViewById(R.id.driver_location_number);
        RatingBar driRating = (RatingBar) layoutOverlay.findViewById(R.id.driver_location_ratingBar);
        ImageView imgDriver = (ImageView) layoutOverlay.findViewById(R.id.driver_img);
        ImageView imgCrown = (ImageView) layoutOverlay.findViewById(R.id.driver_crown);

        try {
            if (isSecond)
                imgDriver.setImageBitmap(AppUtil.toRoundBitmap(bmp));
            if (driver.getRole() == 0) {
                ((ImageView) layoutOverlay.findViewById(R.id.driver_overlay_master))
                        .setVisibility(View.VISIBLE);
            }
            if (!TextUtils.isEmpty(driver.getDriver_id())) {

                tvDriverNumber.setText(driver.getDriver_id());
            }

            if (driver.getRecommand() == 0) {
                imgCrown.setVisibility(View.GONE);
            } else {
                imgCrown.setVisibility(View.VISIBLE);
            }

            tvDriverName.setText(driver.getName());
            float numStars = Float.parseFloat(driver.getLevel());
            driRating.setRating(numStars);

        } catch (Exception e) {
            e.printStackTrace();
        }

        Bitmap mBitmap = AppUtil.convertViewToBitmap(layoutOverlay);
        // The first drawn size is stored in AppInfo and kept; later calls never overwrite it while
        // the stored height is non-zero.
        if (AppInfo.driverOverlayHeight == 0) {
            AppInfo.driverOverlayWidth = mBitmap.getWidth();
            AppInfo.driverOverlayHeight = mBitmap.getHeight();
        }
        return mBitmap;
    }

}
