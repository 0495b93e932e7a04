package cn.obbetor.android.client.module.order;

/** Where the driver of an order is: still being called, on the way, arrived, driving, done. */
public enum DriverState {
    Calling, Accepted, Arrived, Driving, Finished, Canceled
}
