/*
 * Driver record with two transfer forms: toJson/fromJson over the keys driver_id, name, status,
 * lat and lng, and Parcelable for passing between Android components. It has no setters.
 * writeToParcel and CREATOR must use the same order: three strings, then latitude, then longitude;
 * changing one without the other shifts every field.
 */
package cn.obbetor.android.client.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/** A driver the user has been driven by ("my drivers"): id, name, status ("0" free) and last position. */
public class DriverRecord implements Parcelable {
    private String driverId;
    private String name;
    private String status;
    private double latitude;
    private double longitude;

    public DriverRecord(String driverId, String name, String status, double latitude, double longitude) {
        this.driverId = driverId;
        this.name = name;
        this.status = status;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getDriverId() { return driverId; }

    public String getName() { return name; }

    public String getStatus() { return status; }

    public double getLatitude() { return latitude; }

    public double getLongitude() { return longitude; }

    /**
     * JSONObject.put throws JSONException for a NaN or infinite coordinate; a null string value
     * removes its key instead of storing it.
     */
    public JSONObject toJson() throws Exception {
        return new JSONObject().put("driver_id", driverId).put("name", name).put("status", status)
                .put("lat", latitude).put("lng", longitude);
    }

    /**
     * Missing keys become "" for the strings and 0 for the coordinates, so a round trip turns a
     * null name into "".
     */
    public static DriverRecord fromJson(JSONObject o) {
        return new DriverRecord(o.optString("driver_id"), o.optString("name"), o.optString("status"),
                o.optDouble("lat", 0), o.optDouble("lng", 0));
    }

    @Override
    public int describeContents() {
        // 0 because none of the written values is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(driverId);
        out.writeString(name);
        out.writeString(status);
        out.writeDouble(latitude);
        out.writeDouble(longitude);
    }

    public static final Creator<DriverRecord> CREATOR = new Creator<DriverRecord>() {
        @Override
        public DriverRecord createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the reads match the write order:
            // driverId, name, status, latitude, longitude.
            return new DriverRecord(in.readString(), in.readString(), in.readString(), in.readDouble(), in.readDouble());
        }

        @Override
        public DriverRecord[] newArray(int size) {
            return new DriverRecord[size];
        }
    };
}
