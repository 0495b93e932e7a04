/*
 * Bundles static helpers around the Baidu map SDK MapView. Saved map state is read back from a
 * private SharedPreferences file, and external navigation apps are launched through deep-link
 * intents once the user picks one in GuideDialog. Camera helpers move, zoom or fit the view to
 * points, routes and boxes built by computeBounds and computeBoundsAround; geometry helpers
 * measure distance, test polygons, pick nearest points and locate route segments, and RouteLine
 * steps are flattened into point and traffic lists. computeSlope, computeIntercept,
 * computeStepOffset and computeStepLength feed the step loops of interpolatePoints and
 * animateMarkerMove, which sleep on the calling thread and, for the marker, post each position
 * through the shared MAIN_HANDLER.
 */
package cn.obbetor.android.client.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.data.RouteData;
import cn.obbetor.android.client.order.address.model.AddressInfo2;
import cn.obbetor.android.client.data.geo.events.LatLngEvent;
import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.model.beans.Size;
import cn.obbetor.android.client.module.park.data.response.Point;
import cn.obbetor.android.client.module.park.ui.view.GuideDialog;

import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.route.DrivingRouteLine;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Every member is static except gatherRoutePoints, and the class keeps no instance fields.
 */
public class MapViewUtils {

    /**
     * Written to only by moveToCenterAndZoom; computeBoundsAround logs through the static Logger.i
     * with its own tag instead.
     */
    private static Logger LOG = Logger.create("MapViewUtils");

    /**
     * The three keys live in the "MapViewState" preferences file; the scale level is read as a
     * float, while both center parts are read as strings and parsed.
     */
    private static final String SCALE_LEVEL_KEY = "LAST_MAP_SCALE_LEVEL";
    private static final String CENTER_LAT_KEY = "LAST_MAP_CENTER_LAT";
    private static final String CENTER_LON_KEY = "LAST_MAP_CENTER_LON";

    /**
     * Created when the class is first loaded, so EDJApp.getInstance() must already return the
     * application by then, or class initialisation fails with a NullPointerException.
     */
    private static SharedPreferences PREFS = EDJApp.getInstance().getSharedPreferences("MapViewState", Context.MODE_PRIVATE);

    /**
     * Returns the stored center only if both parts parse as numbers within [-180, 180]; a parse
     * failure, or a key stored with a non-string type, is swallowed and gives null.
     */
    public static LatLng getLastMapCenter() {
        try {
            // With nothing stored both defaults are "0", which parse and pass the range check, so
            // an empty store yields LatLng(0, 0) rather than null; callers can screen that with
            // isValidLatLng.
            String lastLatitude = PREFS.getString(CENTER_LAT_KEY, "0");
            String lastLongitude = PREFS.getString(CENTER_LON_KEY, "0");

            Double lat = Double.valueOf(lastLatitude);
            Double lng = Double.valueOf(lastLongitude);

            // Latitude gets the same ±180 window as longitude, so a stored latitude of 120 still
            // counts as valid here.
            Boolean latValid = lat <= 180 && lat >= -180;
            Boolean lngValid = lng <= 180 && lng >= -180;

            if (latValid && lngValid) {
                return new LatLng(Double.valueOf(lastLatitude), Double.valueOf(lastLongitude));
            }
        } catch (Exception e) {
            // ignore.
        }

        return null;
    }

    /**
     * Yields 0f when nothing is stored; hasLastMapScaleLevel treats that value as absence.
     */
    public static float getLastMapScaleLevel() {
        return PREFS.getFloat(SCALE_LEVEL_KEY, 0f);
    }

    /**
     * A level that was actually stored as 0f cannot be told apart from a missing one and reports
     * false.
     */
    public static boolean hasLastMapScaleLevel() {
        return PREFS.getFloat(SCALE_LEVEL_KEY, 0f) != 0f;
    }

    /**
     * Each package name serves twice, for the install check and as the explicit target of the
     * launch intent, so the intent cannot resolve to another app.
     */
    private static final String BAIDU_PACKAGE = "com.baidu.BaiduMap";
    private static final String AMAP_PACKAGE = "com.autonavi.minimap";
    private static final String TENCENT_PACKAGE = "com.tencent.map";

    /**
     * Both parts must exceed 0.01 in magnitude, so (0, 0) fails, as does any point within 0.01
     * degrees of the equator or the zero meridian; for example (0.005, 116.4) is rejected.
     */
    public static boolean isValidCoordinate(double lat, double lng) {
        return Math.abs(lat) > 0.01 && Math.abs(lng) > 0.01;
    }

    /**
     * Installed means the app's data directory path exists or the package manager knows the
     * package.
     */
    private static boolean isAppInstalled(String packageName) {
        // The path check runs first; the package-manager lookup runs only when this path is
        // absent.
        File file = new File("/data/data/" + packageName);

        if (file.exists()) {
            return true;
        }

        return AppUtil.isAppInstalled(EDJApp.getInstance(), packageName);
    }

    private static boolean isBaiduMapInstalled() {
        return isAppInstalled(BAIDU_PACKAGE);
    }

    private static boolean isAmapInstalled() {
        return isAppInstalled(AMAP_PACKAGE);
    }

    private static boolean isTencentMapInstalled() {
        return isAppInstalled(TENCENT_PACKAGE);
    }

    /**
     * The URI carries the destination only: its converted coordinates, the URI-encoded name and
     * fixed dev and t values of 0. If the app is not installed, startActivity throws
     * ActivityNotFoundException, which is why showNavigationChooser checks installation first.
     */
    private static void launchAmapRoute(Context context, double slat, double slng, String sname, double dlat,
                                        double dlng, String dname) {
        StringBuffer stringBuffer = new StringBuffer("androidamap://route?sourceApplication=").append("amap");

        // 移动的目的地
        LatLng p2 = toBaiduCoordinate(dlat, dlng);

        // Coordinates come from toBaiduCoordinate rather than the raw dlat and dlng, and the name
        // is URI-encoded so characters such as '&' inside it cannot split the query string.
        stringBuffer.append("&dlat=").append(p2.latitude).append("&dlon=")
                .append(p2.longitude).append("&dname=").append(Uri.encode(dname))
                .append("&dev=").append(0).append("&t=").append(0);

        // The VIEW action plus setPackage below means only the named app can receive this deep
        // link.
        Intent intent = new Intent("android.intent.action.VIEW", android.net.Uri.parse(stringBuffer.toString()));
        intent.setPackage(AMAP_PACKAGE);
        context.startActivity(intent);
    }


    /**
     * Builds a driving route-plan URI; the origin is added only when slat is non-zero, and every
     * caller in this class passes 0, so the app picks its own starting point.
     */
    private static void launchTencentRoute(Context context, double slat, double slng, String sname, double dlat,
                                           double dlng, String dname) {
        LatLng p1 = toBaiduCoordinate(slat, slng);

        StringBuilder uriBuilder = new StringBuilder(
                "qqmap://map/routeplan?type=drive&policy=0&referer=YOUR_REFERER");

        // A zero latitude means no origin; slng on its own is not checked.
        if (slat != 0) {
            uriBuilder.append("&from=").append(sname).append("&fromcoord=").append(p1.latitude)
                    .append(",").append(p1.longitude);
        }

        // p1 is reused for the converted destination once the origin has been written.
        p1 = toBaiduCoordinate(dlat, dlng);

        // Only the destination name is URI-encoded here.
        uriBuilder.append("&to=").append(Uri.encode(dname)).append("&tocoord=").append(p1.latitude)
                .append(",").append(p1.longitude);

        String urlString = uriBuilder.toString();

        Intent intent = new Intent("android.intent.action.VIEW");

        intent.setPackage(TENCENT_PACKAGE);
        intent.setData(Uri.parse(urlString));

        context.startActivity(intent);
    }

    /**
     * Unlike the other two launchers, the coordinates go into the URI as given, without passing
     * through toBaiduCoordinate.
     */
    private static void launchBaiduRoute(Context context, double slat, double slng, String sname, double dlat,
                                         double dlng, String dname) {
        LatLng p2 = null;
        p2 = new LatLng(dlat, dlng);
        // 移动的目的地
        dlat = p2.latitude;
        dlng = p2.longitude;

        StringBuilder uriBuilder = new StringBuilder(
                "baidumap://map/direction?mode=driving&");

        // Same zero-latitude rule for the origin as the Tencent launcher.
        if (slat != 0) {
            p2 = new LatLng(slat, slng);

            slat = p2.latitude;
            slng = p2.longitude;

            uriBuilder.append("origin=latlng:").append(slat).append(",")
                    .append(slng).append("|name:").append(sname);
        }

        // The destination name is URI-encoded; the coordinates are appended unchanged.
        uriBuilder.append("&destination=latlng:").append(dlat).append(",")
                .append(dlng).append("|name:").append(Uri.encode(dname));

        String urlString = uriBuilder.toString();

        Intent intent = new Intent("android.intent.action.VIEW");

        intent.setPackage(BAIDU_PACKAGE);
        intent.setData(Uri.parse(urlString));

        context.startActivity(intent);
    }


    /**
     * Takes (lat, lng), subtracts the constant offsets from both axes, treats the result as a
     * vector, shrinks its length by a latitude-dependent sine term, turns its angle by a
     * longitude-dependent cosine term, and rebuilds latitude and longitude from the new length and
     * angle.
     */
    private static LatLng toBaiduCoordinate(double lat, double lng) {
        // X_PI is pi scaled by 3000/180 and is used only inside the sine and cosine corrections.
        double X_PI = 3.14159265358979324 * 3000.0 / 180.0;

        double x = lng - 0.0065, y = lat - 0.006;

        // z is the distance from the offset origin, less a correction of at most 0.00002.
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);

        // theta is the polar angle measured from the longitude axis, turned by at most 0.000003
        // radians.
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);

        // Cosine recovers the longitude and sine the latitude, and the result is built latitude
        // first as LatLng expects.
        double d_lng = z * Math.cos(theta);
        double d_lat = z * Math.sin(theta);

        return new LatLng(d_lat, d_lng);
    }

    /**
     * Runs the same arithmetic as toBaiduCoordinate and gives the same output, but takes longitude
     * first: toGcj02Coordinate(lng, lat) equals toBaiduCoordinate(lat, lng), so passing (lat, lng)
     * here silently swaps the axes.
     */
    private static LatLng toGcj02Coordinate(double lng, double lat) {
        double X_PI = 3.14159265358979324 * 3000.0 / 180.0;

        double x = lng - 0.0065, y = lat - 0.006;

        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);

        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);

        double d_lat = z * Math.sin(theta);
        double d_lng = z * Math.cos(theta);

        return new LatLng(d_lat, d_lng);
    }

    /**
     * Shows the chooser on the current top activity and, on a selection, launches the matching app
     * with the point as destination and no origin. Nothing happens when point is null, when there
     * is no current address, or when the top activity is missing, destroyed or finishing.
     */
    public static void showNavigationChooser(final Context context, Point point) {

        // Read before the null check on point; beyond being non-null, the address is used only as
        // a gate.
        final AddressInfo2 nowAddressInfo = AppGlobals.priceApi.getCurrentAddress();
        if (point == null) {
            return;
        }

        final double lat = point.lat;
        final double lng = point.lng;
        final String name = point.name;

        if (nowAddressInfo != null) {
            Activity topActivity = EDJApp.getInstance().getTopActivity();
            // The dialog needs a live activity window, while the route intent is started from the
            // context passed in.
            if (topActivity != null && !topActivity.isDestroyed() && !topActivity.isFinishing()) {
                GuideDialog.show(topActivity, new GuideDialog.OnGuideSelectedListener() {
                    @Override
                    public void onTypeSelected(int type) {
                        // Types 1, 2 and 3 map to Tencent, Baidu and Amap; any other value matches
                        // no case and does nothing.
                        switch (type) {
                            case 1:
                                // 腾讯地图
                                if (isTencentMapInstalled()) {
                                    // Passing 0 as the start latitude makes the launcher leave the
                                    // origin out.
                                    MapViewUtils.launchTencentRoute(context, 0, 0, null, lat, lng, name);
                                } else {
                                    // When the app is absent, a toast with the not-installed
                                    // message replaces the launch, so startActivity never meets a
                                    // missing target.
                                    ToastUtil.showMessage("未安装腾讯地图");
                                }
                                break;
                            case 2:
                                // 百度地图
                                if (isBaiduMapInstalled()) {
                                    MapViewUtils.launchBaiduRoute(context, 0, 0, null, lat, lng, name);
                                } else {
                                    ToastUtil.showMessage("未安装百度地图");
                                }
                                break;
                            case 3:
                                // 高德地图
                                if (isAmapInstalled()) {
                                    MapViewUtils.launchAmapRoute(context, 0, 0, null, lat, lng, name);
                                } else {
                                    ToastUtil.showMessage("未安装高德地图");
                                }
                                break;
                        }
                    }
                });
            }
        }
    }

    /**
     * Null or empty input is a no-op. One point is centered and zoomed to level 19; two or more
     * are fitted into the box from computeBounds with the given pixel padding, and the check below
     * then applies to that fit.
     */
    public static void zoomToFitPoints(MapView mapView, List<LatLng> points, int paddingLeft, int paddingTop, int paddingRight, int paddingBottom, boolean isAnimate) {

        if (points == null || points.size() == 0) {
            return;
        }

        if (points.size() == 1) {
            // Centers first, then issues a second update that sets only the zoom, so the view ends
            // centered at level 19; when animated, both updates are issued back-to-back.
            MapViewUtils.moveToPoint(mapView, points.get(0), isAnimate);
            MapStatus.Builder builder = new MapStatus.Builder();
            builder.zoom(19f);

            if (isAnimate) {
                mapView.getMap().animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
            } else {
                mapView.getMap().setMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
            }
        } else {
            // newLatLngBounds with four padding values keeps the fitted box that many pixels away
            // from each edge.
            MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLngBounds(MapViewUtils.computeBounds(points), paddingLeft, paddingTop, paddingRight, paddingBottom);

            if (isAnimate) {
                mapView.getMap().animateMapStatus(mapStatusUpdate);
            } else {
                mapView.getMap().setMapStatus(mapStatusUpdate);
            }

            // The level is read right after the update is issued. An animated update has not moved
            // the view yet, so its level would be the old view's, and only a set update is checked.
            // Whenever that level is 19 or less, zoom is then set to 19.
            if (!isAnimate && mapView.getMapLevel() <= 19) {
                MapStatus.Builder builder = new MapStatus.Builder();
                builder.zoom(19f);

                if (isAnimate) {
                    mapView.getMap().animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
                } else {
                    mapView.getMap().setMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
                }
            }
        }
    }

    /**
     * Returns the smallest box holding every point, or null for null or empty input;
     * zoomToFitPoints reaches it only with two or more points.
     */
    private static LatLngBounds computeBounds(List<LatLng> points) {
        if (points == null || points.size() == 0) {
            return null;
        }
        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        for (LatLng point : points) {
            builder.include(point);
        }

        return builder.build();
    }

    /**
     * Centers on the point at fixed zoom 19 in a single update; a null point is ignored.
     */
    public static void zoomToPoint(MapView mapView, LatLng point, boolean isAnimate) {
        if (point == null) {
            return;
        }

        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLngZoom(point, 19f);

        if (isAnimate) {
            mapView.getMap().animateMapStatus(mapStatusUpdate);
        } else {
            mapView.getMap().setMapStatus(mapStatusUpdate);
        }
    }

    /**
     * Changes only the center; the current zoom, rotation and tilt are not set by this update.
     */
    public static void moveToPoint(MapView mapView, LatLng point, boolean isAnimate) {
        if (point == null) {
            return;
        }

        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLng(point);

        if (isAnimate) {
            mapView.getMap().animateMapStatus(mapStatusUpdate);
        } else {
            mapView.getMap().setMapStatus(mapStatusUpdate);
        }
    }

    /**
     * 地图移动到中点，缩放地图
     */
    public static void moveToCenterAndZoom(MapView mapView, LatLng point, boolean isAnimate) {
        // Same as zoomToPoint but at zoom 17, followed by a log line naming that level.
        if (null == point) {
            return;
        }

        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLngZoom(point, 17f);

        if (isAnimate) {
            mapView.getMap().animateMapStatus(mapStatusUpdate);
        } else {
            mapView.getMap().setMapStatus(mapStatusUpdate);
        }
        LOG.info("movePointToCenterAndZoomForRemote  ZoomLevelForRemote = 17");

    }


    /**
     * Returns the point closest to myPosition by distanceBetween. Ties go to the later point
     * because the comparison is '<=': with two points each 50 m away, the second is returned. A
     * null myPosition makes every distance Integer.MAX_VALUE, so the last point wins.
     */
    public static Point findNearestPoint(LatLng myPosition, List<Point> points) {
        if (points.isEmpty()) {
            return null;
        }

        // A single point is returned without measuring.
        if (points.size() == 1) {
            return points.get(0);
        }

        // Seeds the best distance with the first point; the loop measures that point again, which
        // matches the seed and keeps it until a later point is equal or closer.
        Point nearstPoint = points.get(0);
        double lastDistance = MapViewUtils.distanceBetween(myPosition, new LatLng(nearstPoint.lat,
                nearstPoint.lng));

        for (Point point : points) {
            double distance = MapViewUtils.distanceBetween(myPosition, new LatLng(point.lat, point.lng));
            if (distance <= lastDistance) {
                nearstPoint = point;
                lastDistance = distance;
            }
        }

        return nearstPoint;
    }

    /**
     * Returns the distance in metres from Location.distanceTo, widened from float to double.
     */
    public static double distanceBetween(LatLng posA, LatLng posB) {
        if (posA == null || posB == null) {
            // A null on either side returns Integer.MAX_VALUE (2147483647) as a very large
            // distance, so findNearestPoint ranks it last instead of failing.
            return Integer.MAX_VALUE;
        }

        Location startLocation = new Location("gps");
        startLocation.setLatitude(posA.latitude);
        startLocation.setLongitude(posA.longitude);

        Location endLocation = new Location("gps");
        endLocation.setLatitude(posB.latitude);
        endLocation.setLongitude(posB.longitude);

        return startLocation.distanceTo(endLocation);
    }

    /**
     * Even-odd ray test: each edge is checked against a horizontal line at the point's latitude,
     * and every crossing at a smaller longitude than the point flips the result. Fewer than three
     * vertices or a null point give false; the polygon may be given open, since the edge from the
     * last vertex back to the first is always tested.
     */
    public static boolean isPointInPolygon(LatLng paramPoint, List<LatLng> polygonPoints) {
        int size = polygonPoints.size();
        if (size < 3 || paramPoint == null) {
            return false;
        }
        boolean flag = false;
        // i trails j by one and starts at the last vertex, so the first edge tested is
        // last-to-first.
        int i = size - 1;
        for (int j = 0; j < size; j++) {
            LatLng localPoint1 = polygonPoints.get(j);
            LatLng localPoint2 = polygonPoints.get(i);
            // The half-open test (< on one end, >= on the other) counts a vertex lying on the ray
            // once and skips edges of equal latitude, so the division below never divides by zero.
            // Worked: square (0,0),(0,2),(2,2),(2,0) in (lat,lng) and point (1,1): only the edges
            // at longitude 0 and 2 span latitude 1, the one at longitude 0 lies west of the point
            // and flips once, giving true.
            if (((localPoint1.latitude < paramPoint.latitude) && (localPoint2.latitude >= paramPoint.latitude)) || ((localPoint2.latitude < paramPoint.latitude) && (localPoint1.latitude >= paramPoint.latitude)))
                if (localPoint1.longitude + (paramPoint.latitude - localPoint1.latitude) / (localPoint2.latitude - localPoint1.latitude) * (localPoint2.longitude - localPoint1.longitude) < paramPoint.longitude)
                    flag = !flag;
            i = j;
        }
        return flag;
    }

    /**
     * 缩放地图全部显示路径
     */
    public static void zoomToFitRoute(MapView mapView, List<LatLng> paramPoints, LatLng paramLatLng, Size paramSize,
                                      boolean paramBoolean) {
        // Null or empty input is a no-op; a single point gets the same center-then-zoom-19
        // treatment as zoomToFitPoints. Otherwise the box comes from computeBoundsAround, so
        // paramLatLng, when given, sits at its center.
        if (paramPoints == null || paramPoints.size() == 0) {
            return;
        }

        if (paramPoints.size() == 1) {
            moveToPoint(mapView, paramPoints.get(0), paramBoolean);

            MapStatus.Builder builder = new MapStatus.Builder();
            builder.zoom(19f);

            if (paramBoolean) {
                mapView.getMap().animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
            } else {
                mapView.getMap().setMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
            }
            return;
        }
        // The fit area is paramSize when given, otherwise the screen width and the map view's
        // current height.
        int width = 0, height = 0;
        if (paramSize != null) {
            width = paramSize.width;
            height = paramSize.height;
        } else {
            width = ScreenUtil3.getScreenWidth();
            height = mapView.getHeight();
        }


        // Width loses 144 dp and height 68 dp; for example, if dp2px turns 144 dp into 432 px, a
        // 1080 px width leaves 648 px for the route.
        int left = width - DensityUtil.dp2px(mapView.getContext(), 72 * 2);
        int i = height - DensityUtil.dp2px(mapView.getContext(), 68);

        // This newLatLngBounds overload takes a width and height for the fitted region instead of
        // per-edge padding.
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLngBounds(computeBoundsAround(paramPoints, paramLatLng), left, i);

        if (paramBoolean) {
            mapView.getMap().animateMapStatus(mapStatusUpdate);
        } else {
            mapView.getMap().setMapStatus(mapStatusUpdate);
        }
    }


    /**
     * 解析热点区域数据
     */
    public static void parseHotArea(Point point, List<LatLng> hotpoints) {
        // Clears the target first, so a point without hot-area text leaves the list empty rather
        // than unchanged.
        hotpoints.clear();
        String hotAreaString = point.hotArea;
        if (TextUtils.isEmpty(hotAreaString)) {
            return;
        }
        // hot_area 格式: 经度,纬度;经度,纬度;...
        String[] dataArray = hotAreaString.split(";");
        for (String item : dataArray) {
            String[] stringArray = item.split(",");
            // Items with fewer than two comma-separated fields are skipped and extra fields are
            // ignored. For "116.3,39.9;116.4,40.0" the list becomes LatLng(39.9, 116.3) and
            // LatLng(40.0, 116.4), because the text stores longitude first.
            if (stringArray.length > 1) {
                hotpoints.add(new LatLng(
                        AppUtil.parseDouble(stringArray[1]),
                        AppUtil.parseDouble(stringArray[0])));
            }
        }

    }

    /**
     * @param paramLatLng 中心点，若为null，则直接包含所有点
     */
    private static LatLngBounds computeBoundsAround(List<LatLng> points, LatLng paramLatLng) {
        // Null or empty input returns null, which zoomToFitRoute never passes since it handles
        // those cases first.
        if (points == null || points.size() == 0) {
            return null;
        }

        double mapPointLeftBottomLatitude;
        double mapPointLeftBottomLongitude;
        double mapPointRightTopLatitude;
        double mapPointRightTopLongitude;

        LatLngBounds.Builder builder;

        // With a center, finds the min and max latitude and longitude of the points, then widens
        // each axis to be symmetric around the center, so the center ends up in the middle of the
        // box.
        if (paramLatLng != null) {
            mapPointLeftBottomLatitude = points.get(0).latitude;
            mapPointLeftBottomLongitude = points.get(0).longitude;
            mapPointRightTopLatitude = mapPointLeftBottomLatitude;
            mapPointRightTopLongitude = mapPointLeftBottomLongitude;

            for (LatLng point : points) {
                double latitude = point.latitude;
                double longitude = point.longitude;

                if (mapPointLeftBottomLongitude > longitude)
                    mapPointLeftBottomLongitude = longitude;
                if (mapPointRightTopLongitude < longitude) {
                    mapPointRightTopLongitude = longitude;
                }
                if (mapPointLeftBottomLatitude > latitude)
                    mapPointLeftBottomLatitude = latitude;
                if (mapPointRightTopLatitude < latitude) {
                    mapPointRightTopLatitude = latitude;
                }
            }

            if (paramLatLng != null) {
                double du = 0.0D;
                double latDiff = 0.0;
                double lngDiff = 0.0;
                // Worked: points spanning latitude 10 to 14 with a center at 13 give max(|14-13|,
                // |10-13|) = 3, so the box runs from 10 to 16; longitude is treated the same way.
                du = Math.max(Math.abs(mapPointRightTopLatitude - paramLatLng.latitude),
                        Math.abs(mapPointLeftBottomLatitude - paramLatLng.latitude));

                latDiff = du;
                du = Math.max(Math.abs(mapPointRightTopLongitude - paramLatLng.longitude),
                        Math.abs(mapPointLeftBottomLongitude - paramLatLng.longitude));

                lngDiff = du;
                mapPointRightTopLatitude = latDiff + paramLatLng.latitude;
                mapPointLeftBottomLatitude = paramLatLng.latitude - latDiff;
                mapPointRightTopLongitude = lngDiff + paramLatLng.longitude;
                mapPointLeftBottomLongitude = paramLatLng.longitude - lngDiff;
            }

            // Two opposite corners are enough to define the box.
            builder = new LatLngBounds.Builder();
            builder.include(new LatLng(mapPointLeftBottomLatitude,
                    mapPointLeftBottomLongitude));
            builder.include(new LatLng(mapPointRightTopLatitude, mapPointRightTopLongitude));
            Logger.i("EDJOrderPathMapView", " >>> min:"
                    + new LatLng(mapPointLeftBottomLatitude, mapPointLeftBottomLongitude)
                    + " max:"
                    + new LatLng(mapPointRightTopLatitude, mapPointRightTopLongitude));

        } else {
            // Without a center this is the plain enclosing box, as computeBounds builds.
            builder = new LatLngBounds.Builder();
            for (LatLng latLng : points) {
                builder.include(latLng);
            }
        }

        return builder.build();
    }

    /**
     * Slope is latitude change per longitude change. Equal longitudes, including two identical
     * points, return Double.MAX_VALUE as a vertical marker, which every caller tests for by
     * equality.
     */
    private static double computeSlope(LatLng point1, LatLng point2) {
        if (point2.longitude == point1.longitude) {
            return Double.MAX_VALUE;
        }
        return ((point2.latitude - point1.latitude) / (point2.longitude - point1.longitude));
    }

    /**
     * Latitude where the line with this slope through the point meets longitude 0, so along the
     * line latitude = slope * longitude + intercept.
     */
    private static double computeIntercept(double slope, LatLng point) {
        return (point.latitude - slope * point.longitude);
    }

    /**
     * Returns degrees with increasing latitude as 0, decreasing longitude as 90, decreasing
     * latitude as 180 and increasing longitude as -90. Worked: slope 1 heading to larger latitude
     * and longitude gives 45 + 0 - 90 = -45; the same slope heading the other way takes the 180
     * base and gives 135.
     */
    private static double computeBearing(LatLng point1, LatLng point2) {
        double slope = computeSlope(point1, point2);
        if (slope == Double.MAX_VALUE) {
            if (point2.latitude > point1.latitude) {
                return 0;
            } else {
                return 180d;
            }
        }

        if (slope == 0) {
            if (point2.longitude > point1.longitude) {
                return -90d;
            } else {
                return 90d;
            }
        }

        float bearingBase = 0;
        // The product equals the latitude change squared over the longitude change, so it is
        // negative exactly when longitude decreases; those moves get the 180 offset.
        if ((point2.latitude - point1.latitude) * slope < 0) {
            bearingBase = 180;
        }

        return (Math.atan(slope) / Math.PI * 180d) + bearingBase - 90d;
    }

    /**
     * Bearing of the segment from startIndex to startIndex + 1; startIndex must leave a following
     * point, otherwise a RuntimeException is thrown.
     */
    private static double computeSegmentBearing(Polyline polyline, int startIndex) {
        if ((startIndex + 1) >= polyline.getPoints().size()) {
            throw new RuntimeException("index out of bonds");
        }

        LatLng startPoint = polyline.getPoints().get(startIndex);
        LatLng endPoint = polyline.getPoints().get(startIndex + 1);

        return computeBearing(startPoint, endPoint);
    }

    private static final int MAX_RESEARCH_DISTANCE_METRE = 100;

    /**
     * Length of one interpolation step in degrees, measured along the line.
     */
    private static final double STEP_DELTA = 0.00008;

    /**
     * Longitude part of a step of length STEP_DELTA along a line of this slope, which simplifies
     * to STEP_DELTA / sqrt(slope² + 1); for slope 2 that is 0.00008 / 2.236 ≈ 0.0000358. Vertical
     * and horizontal lines get STEP_DELTA itself.
     */
    private static double computeStepOffset(double slope) {
        if (slope == Double.MAX_VALUE || slope == 0) {
            return STEP_DELTA;
        }
        return Math.abs(STEP_DELTA / slope / Math.sqrt((1 + (1 / (slope * slope)))));
    }

    /**
     * Latitude part of the same step, |STEP_DELTA * slope| / sqrt(slope² + 1); for slope 2 that is
     * 0.00016 / 2.236 ≈ 0.0000716, and 0.0000358² + 0.0000716² ≈ 0.00008², so the two parts make
     * one full step.
     */
    private static double computeStepLength(double slope) {
        if (slope == Double.MAX_VALUE || slope == 0) {
            return STEP_DELTA;
        }
        return Math.abs((STEP_DELTA * slope) / Math.sqrt(((slope * slope) + 1)));
    }

    /**
     * Joins the waypoints of all steps in order, dropping the last waypoint of every step but the
     * final one, so a point ending one step and starting the next appears once: steps [A, B, C]
     * and [C, D] give A, B, C, D. A null route gives an empty list.
     */
    public static List<LatLng> collectRoutePoints(RouteLine routeLine) {
        List<LatLng> routePoints = new ArrayList<LatLng>();

        if (routeLine == null) {
            return routePoints;
        }

        if (routeLine.getAllStep() != null
                && routeLine.getAllStep().size() > 0) {
            List<DrivingRouteLine.DrivingStep> drivingSteps = routeLine.getAllStep();

            int stepCount = drivingSteps.size();

            for (int i = 0; i < stepCount; i++) {
                if (i == (stepCount - 1)) {
                    routePoints.addAll(drivingSteps.get(i).getWayPoints());
                } else {
                    // Each non-final step needs at least one waypoint; an empty list would make
                    // subList(0, -1) throw.
                    routePoints.addAll(drivingSteps.get(i).getWayPoints()
                            .subList(0, drivingSteps.get(i).getWayPoints().size() - 1));
                }
            }
        }

        return routePoints;
    }

    /**
     * Builds the same merged point list as collectRoutePoints and also appends each step's traffic
     * values in step order. A null route returns null, not an empty RouteData.
     */
    public static RouteData extractRouteData(RouteLine routeLine) {
        RouteData routeData = new RouteData();

        List<LatLng> routePoints = new ArrayList<LatLng>();
        List<Integer> trafficList = new ArrayList<Integer>();

        if (routeLine == null) {
            return null;
        }

        if (routeLine.getAllStep() != null
                && routeLine.getAllStep().size() > 0) {
            List<DrivingRouteLine.DrivingStep> drivingSteps = routeLine.getAllStep();

            int stepCount = drivingSteps.size();

            for (int i = 0; i < stepCount; i++) {

                if (i == (stepCount - 1)) {
                    routePoints.addAll(drivingSteps.get(i).getWayPoints());
                } else {
                    routePoints.addAll(drivingSteps.get(i).getWayPoints()
                            .subList(0, drivingSteps.get(i).getWayPoints().size() - 1));
                }

                // Steps with a null or empty traffic array add nothing, so the traffic list length
                // follows the arrays, not the point count.
                if (drivingSteps.get(i).getTrafficList() != null && drivingSteps.get(i).getTrafficList().length > 0) {
                    for (int j = 0; j < drivingSteps.get(i).getTrafficList().length; j++) {
                        trafficList.add(drivingSteps.get(i).getTrafficList()[j]);
                    }
                }

            }
        }

        routeData.setPoints(routePoints);
        routeData.setTrafficList(trafficList);

        return routeData;
    }

    public void gatherRoutePoints(RouteLine routeLine, LatLng currentPosition) {
        List<LatLng> routePoints = new ArrayList<LatLng>();

        if (routeLine == null) {
            return;
        }

        if (routeLine.getAllStep() != null
                && routeLine.getAllStep().size() > 0) {
            List<DrivingRouteLine.DrivingStep> drivingSteps = routeLine.getAllStep();

            int stepCount = drivingSteps.size();

            for (int i = 0; i < stepCount; i++) {
                if (i == (stepCount - 1)) {
                    routePoints.addAll(drivingSteps.get(i).getWayPoints());
                } else {
                    routePoints.addAll(drivingSteps.get(i).getWayPoints()
                            .subList(0, drivingSteps.get(i).getWayPoints().size() - 1));
                }
            }
        }
    }

    /**
     * Mutable pair of endpoints returned by findSegmentContaining; the fields are public and the
     * accessors read and write the same references.
     */
    public static class RouteSegment {
        public LatLng start;
        public LatLng end;

        public RouteSegment(LatLng s, LatLng e) {
            start = s;
            end = e;
        }

        public LatLng getStart() {
            return start;
        }

        public LatLng getEnd() {
            return end;
        }

        public void setStart(LatLng s) {
            start = s;
        }

        public void setEnd(LatLng e) {
            end = e;
        }
    }

    /**
     * Checks each consecutive pair of points; a pair is a candidate when the slope from its start
     * to the point equals the slope from the point to its end, compared with exact double
     * equality. The first candidate in route order that also passes the box test below is
     * returned, and fewer than two points give null.
     */
    public static RouteSegment findSegmentContaining(LatLng point, List<LatLng> points) {
        List<RouteSegment> segments = new ArrayList<RouteSegment>();
        int i = 0;
        // i advances inside the loop, so each pass takes the pair (i, i+1).
        while (i < points.size() - 1) {
            LatLng segmentStart = points.get(i);
            i++;
            LatLng segmentEnd = points.get(i);
            // 与线段两端斜率相同，视为在该线段所在直线上
            if (computeSlope(segmentStart, point) == computeSlope(point, segmentEnd)) {
                // Worked: segment (0,0) to (2,2) with point (1,1) in (lat,lng) has slope 1 on both
                // sides and is kept; the box test below then accepts it.
                segments.add(new RouteSegment(segmentStart, segmentEnd));
            }
        }

        // The point must lie strictly inside the segment's box. Endpoints and axis-aligned
        // segments never match, giving null.
        for (RouteSegment segment : segments) {
            if (point.latitude > segment.start.latitude && point.latitude < segment.end.latitude
                    && point.longitude > Math.min(segment.start.longitude, segment.end.longitude)
                    && point.longitude < Math.max(segment.start.longitude, segment.end.longitude)) {
                return segment;
            }
            if (point.latitude < segment.start.latitude && point.latitude > segment.end.latitude
                    && point.longitude > Math.min(segment.start.longitude, segment.end.longitude)
                    && point.longitude < Math.max(segment.start.longitude, segment.end.longitude)) {
                return segment;
            }
        }

        return null;
    }

    /**
     * 从 startIndex 起累加路径长度，返回累计长度首次超过起点到 position 直线距离时的下标
     */
    public static int findIndexByDistance(List<LatLng> points, LatLng position, int startIndex) {
        // Invalid input (null or empty list, null position, startIndex past the end) returns
        // startIndex unchanged, as does a route that never outruns the straight-line distance.
        if (points != null && points.size() != 0 && position != null && startIndex < points.size()) {
            double routeDistance = 0;
            double directDistance = distanceBetween(points.get(startIndex), position);
            // Worked: points 100 m apart and a position 250 m straight from points[0] with
            // startIndex 0 give running sums of 100, 200 and 300 m at i = 0, 1, 2, so 2 is
            // returned.
            for (int i = startIndex; i < points.size() - 1; i++) {
                routeDistance += distanceBetween(points.get(i), points.get(i + 1));
                if (routeDistance > directDistance) {
                    return i;
                }
            }
        }
        return startIndex;
    }

    /**
     * Returns start followed by points stepped STEP_DELTA apart along the straight line towards
     * end; end itself is not appended, and null ends return null. Except on a horizontal line, the
     * first stepped point is taken before stepping and so lands on start again. Each added point
     * costs a 100 ms sleep on the calling thread.
     */
    public static List<LatLng> interpolatePoints(LatLng start, LatLng end) {

        if (start == null || end == null) {
            return null;
        }
        List<LatLng> result = new ArrayList<LatLng>();
        result.add(start);

        // The flags record whether each coordinate must decrease; the loop runs while the current
        // position is still on the start side of end on both axes.
        double slope = computeSlope(start, end);
        boolean biggerY = false;
        boolean biggerX = false;

        if (start.latitude > end.latitude) {
            biggerY = true;
        }

        if (start.longitude > end.longitude) {
            biggerX = true;
        }

        double intercept = computeIntercept(slope, start);

        // Signs are flipped so that subtracting a step always moves towards end: when end has the
        // larger longitude the offset turns negative and "startX -= stepOffset" increases startX;
        // latitude is handled the same way.
        double stepOffset = computeStepOffset(slope);
        if (!biggerX)
            stepOffset = stepOffset * (-1d);

        double stepLength = computeStepLength(slope);
        if (!biggerY)
            stepLength = stepLength * (-1d);

        double startX = start.longitude;
        double startY = start.latitude;

        // On sloped and vertical lines startX never changes, so only latitude decides when the
        // loop stops; on horizontal lines only longitude moves.
        while ((startY > end.latitude) == biggerY
                && (startX > end.longitude) == biggerX) {
            LatLng pointToGo = null;
            if (slope == Double.MAX_VALUE) {
                pointToGo = new LatLng(startY, startX);
                startY -= stepLength;
            } else if (slope == 0) {
                startX -= stepOffset;
                pointToGo = new LatLng(startY, startX);
            } else {
                // Longitude is solved from the line equation for the current latitude, so each
                // point stays on the line through start.
                pointToGo = new LatLng(startY,
                        (startY - intercept) / slope);
                startY -= stepLength;
            }

            // A point at exactly (0, 0) is dropped, and through continue it also skips the sleep.
            if (!(pointToGo.latitude == 0 && pointToGo.longitude == 0)) {
                result.add(pointToGo);
            } else {
                continue;
            }

            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Bound to the main looper when the class loads; animateMarkerMove posts every marker update
     * through it, so positions change on the UI thread wherever the stepping loop runs.
     */
    static Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    /**
     * 沿起点到终点的直线逐步移动标记点，每步间隔100ms
     */
    public static void animateMarkerMove(final MapView mapView, final Marker marker, LatLng start, LatLng end) {

        // Walks the marker from start to end with the same stepping as interpolatePoints, posting
        // each position to the main thread and sleeping 100 ms between steps on the calling
        // thread; called on the main thread, the posted updates would queue until the loop ends.
        // start and end must be non-null.
        MAIN_HANDLER.post(() -> marker.setPosition(start
        ));
        double slope = computeSlope(start, end);
        boolean biggerY = false;
        boolean biggerX = false;

        if (start.latitude > end.latitude) {
            biggerY = true;
        }

        if (start.longitude > end.longitude) {
            biggerX = true;
        }

        double intercept = computeIntercept(slope, start);

        double stepOffset = computeStepOffset(slope);
        if (!biggerX)
            stepOffset = stepOffset * (-1d);

        double stepLength = computeStepLength(slope);
        if (!biggerY)
            stepLength = stepLength * (-1d);

        double startX = start.longitude;
        double startY = start.latitude;

        while ((startY > end.latitude) == biggerY
                && (startX > end.longitude) == biggerX) {
            LatLng pointToGo = null;
            if (slope == Double.MAX_VALUE) {
                pointToGo = new LatLng(startY, startX);
                startY -= stepLength;
            } else if (slope == 0) {
                startX -= stepOffset;
                pointToGo = new LatLng(startY, startX);
            } else {
                pointToGo = new LatLng(startY,
                        (startY - intercept) / slope);
                startY -= stepLength;
            }

            if (!(pointToGo.latitude == 0 && pointToGo.longitude == 0)) {
                // Copied into a new local because the lambda can capture only effectively final
                // variables and pointToGo is reassigned each pass.
                LatLng latLng = pointToGo;
                // The mapView check runs when the posted task executes, not when it is queued.
                MAIN_HANDLER.post(() -> {
                    if (mapView == null) {
                        return;
                    }
                    marker.setPosition(latLng);
                    marker.setPositionWithInfoWindow(latLng);
                    // Each step also posts a LatLngEvent on AppGlobals.adEventBus, so listeners
                    // get one event per position.
                    AppGlobals.adEventBus.post(new LatLngEvent(latLng));
                });

            } else {
                continue;
            }

            // 100 ms per step; since each step covers STEP_DELTA, a 0.008-degree move takes about
            // 100 steps, roughly 10 seconds.
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Null-safe wrapper over isValidCoordinate, so null and (0, 0) both count as invalid.
     */
    public static boolean isValidLatLng(LatLng latLng) {
        return latLng != null && isValidCoordinate(latLng.latitude, latLng.longitude);
    }

}
