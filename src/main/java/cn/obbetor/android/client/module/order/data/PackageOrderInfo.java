/*
 * Plain data holder for a package order's ids, destination city, service and travel types and
 * booking time.
 */
package cn.obbetor.android.client.module.order.data;

public class PackageOrderInfo {
    public String packageId;
    public String seq;
    public String destinationCityId;
    public String destAddressCity;
    public int serviceType;
    public int travelType;
    public long bookingTime;
}
