/*
 * Maps a track response: the "data" object becomes a TrackData, whose "point" array becomes a list
 * of TrackPoint, each with a longitude, a latitude and a time string.
 */
package cn.obbetor.android.client.module.shouqi.api.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TrackResponse extends BaseResponse {

    @SerializedName("data")
    public TrackData track;

    /**
     * Null when the response has no "data" object; check it before calling getPoints.
     */
    public TrackData getTrack() {
        return track;
    }

    public class TrackData {

        @SerializedName("point")
        public List<TrackPoint> points;

        public List<TrackPoint> getPoints() {
            return points;
        }

        public class TrackPoint {

            @SerializedName("lng")
            public double longitude;
            @SerializedName("lat")
            public double latitude;
            /**
             * The raw string from the "point_time" key; it is not parsed here.
             */
            @SerializedName("point_time")
            public String pointTime;

            public double getLatitude() {
                return latitude;
            }

            public double getLongitude() {
                return longitude;
            }

            public String getPointTime() {
                return pointTime;
            }
        }
    }
}
