/*
 * Carries a latitude and longitude pair in an Intent: writeToParcel writes the two doubles and
 * CREATOR reads them back in the same order.
 */
package cn.obbetor.android.location.tracker;

import android.os.Parcel;
import android.os.Parcelable;

/** A location fix, sent as the "Location" extra of the tracker's broadcast. */
public class LocationEvent implements Parcelable {
    public double latitude;
    public double longitude;

    public LocationEvent(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
    }

    public static final Creator<LocationEvent> CREATOR = new Creator<LocationEvent>() {
        @Override
        public LocationEvent createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the first double read becomes the
            // latitude, matching the write order. Changing the order on either side would swap the
            // coordinates.
            return new LocationEvent(in.readDouble(), in.readDouble());
        }

        @Override
        public LocationEvent[] newArray(int size) {
            return new LocationEvent[size];
        }
    };
}
