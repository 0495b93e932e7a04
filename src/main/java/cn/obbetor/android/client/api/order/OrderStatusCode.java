/*
 * Names the numeric order status codes and converts between them and the enum constants through
 * getValue and the static valueOf(int).
 */
package cn.obbetor.android.client.api.order;

public enum OrderStatusCode {
    Unknown(-1),
    
    // 开始下单
    Calling1(101),
    // 开始下单
    Calling2(201),
    // 司机已接单
    Accepted(301),
    // 司机到达起始地点, 等待上车
    Waiting(302),
    // 司机行驶途中
    Driving(303),
    // 已代驾到达目的地
    Destination(304),
    // 无人接单
    NoDriverResponse(401),
    // 客户取消
    CanceledByUser(403),
    // 司机取消
    CanceledByDriver(404),
    // 已完成
    Completed(501),
    // 已完成
    Completed1(500);

    /**
     * Every constant passes its code to the constructor, so the initial 0 is never seen through
     * getValue.
     */
    private int value = 0;

    private OrderStatusCode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Overloads the enum's built-in valueOf(String). Any code not listed, such as 0 or 402, maps
     * to Unknown, and so does -1 itself, through the default branch.
     */
    public static OrderStatusCode valueOf(int value) {
        switch (value) {
        case 101:
            return Calling1;
        case 201:
            return Calling2;
        case 301:
            return Accepted;
        case 302:
            return Waiting;
        case 303:
            return Driving;
        case 304:
            return Destination;
        case 401:
            return NoDriverResponse;
        case 403:
            return CanceledByUser;
        case 404:
            return CanceledByDriver;
        case 501:
            return Completed;
        case 500:
            return Completed1;
        default:
            return Unknown;
        }
    }

}
