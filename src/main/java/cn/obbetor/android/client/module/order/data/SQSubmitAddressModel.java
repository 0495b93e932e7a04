/*
 * Serializable pair of start and end addresses; both fields are public, start null, and are
 * returned unchanged by the getters.
 */
package cn.obbetor.android.client.module.order.data;

import cn.obbetor.android.client.order.address.model.AddressInfo2;

import java.io.Serializable;

/** The start and end of an any-car order. */
public class SQSubmitAddressModel implements Serializable {
    public AddressInfo2 startAddress;
    public AddressInfo2 endAddress;

    public AddressInfo2 getStartAddress() { return startAddress; }
    public AddressInfo2 getEndAddress() { return endAddress; }
}
