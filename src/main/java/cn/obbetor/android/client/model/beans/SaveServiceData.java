/*
 * Immutable pair of a service's id and name, both set once in the constructor and only read
 * afterwards through the getters.
 */
package cn.obbetor.android.client.model.beans;

import java.io.Serializable;

/** An added service the customer chose. */
public class SaveServiceData implements Serializable {
    private final String serviceId;
    private final String serviceName;

    public SaveServiceData(String serviceId, String serviceName) {
        this.serviceId = serviceId;
        this.serviceName = serviceName;
    }

    public String getServiceId() { return serviceId; }
    public String getServiceName() { return serviceName; }
}
