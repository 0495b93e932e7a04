package cn.obbetor.android.client.module.maps.newmap.navi;

/** How a route is travelled, which picks the route search to draw it. */
public enum NaviPattern {
    WALKING, DRIVING, BIKING, ELECTRIC_BIKING, OTHER
}
