/*
 * Response pairing a Point with a DriverInfo, plus the inherited code and msg.
 */
package cn.obbetor.android.client.module.park.data.response;

public class ServerPoint extends MsgResponse {

    /** ServerPoint **/
    public Point serverPoint;
    
    /** 司机 **/
    public DriverInfo driver;
}
