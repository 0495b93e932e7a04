/*
 * Lists the order states, each with the integer code it carries, covering immediate orders,
 * appointments and matching. fromCode turns a server code into a constant through a switch, and
 * getCode returns the code.
 */
package cn.obbetor.android.client.order.response;

import java.io.Serializable;

/**
 * 订单状态类。
 */
public enum OrderState implements Serializable {

  /**
   * 未知
   */
  Unknown(-1),
  Booking(11),

  /**
   * 正在呼叫（订单模式）
   */
  Calling1(101),
  /**
   * 正在呼叫（前台参数）
   */
  Calling2(201),
  Calling3(102),

  /**
   * 已接单（订单模式）
   */
  Accepted(301),
  Waiting(302),
  Driving(303),
  /**
   * 已接单（前台参数）
   */
  Destination(304),
  /**
   * 无司机接单订单模式
   */
  NoDriverResponse(401),
  /**
   * 已取消订单（订单模式）
   */
  CanceledByUser(403),
  CanceledByDriver(404),
  /**
   * 已结单（订单模式 前台参数）
   */
  Completed(501),
  Completed1(500),

  Canceled(504),
  CanceledByDriverNew(505),
  /**
   * 已结帐（后台参数）
   */
  Settled(600),

  /**
   * 电话Call中
   */
  AppointmentCalling(0),
  /**
   * 预约初始状态
   */
  SubmitSucessNoPay(5),
  /**
   * 预约已确认
   */
  AppointmentAccepted(2001),
  /**
   * 预约已超时
   */
  AppointmentTimeout(7001),
  /**
   * 服务中
   */
  AppointmentWaiting(3),
  /**
   * 预约客户取消
   */
  AppointmentCancelledCauseUser(5002),
  /**
   * 预约司机取消
   */
  AppointmentCancelledCauseDriver(5001),
  /**
   * 预约自己取消
   */
  AppointmentCancelledSelf(4001),

  /**
   * 正在匹配中（快e呼）
   */
  Matching(100),
  /**
   * 匹配成功
   */
  MatchSuccess(200),
  /**
   * 取消匹配成功
   */
  MatchingCancel(400);

  /**
   * The field initializer sets _code to 0 before this body runs, and the body then overwrites it
   * with the given code.
   */
  private OrderState(int code) {
    _code = code;
  }

  /**
   * 枚举值数字表示。
   */
  private int _code = 0;

  /**
   * 通过枚举值数字类型构造枚举类型。
   *
   * @param code 数字状态码。
   * @return 枚举类型。
   */
  public static OrderState fromCode(int code) {
    // Each listed code maps to exactly one constant. Booking (11), Matching (100), MatchSuccess
    // (200) and MatchingCancel (400) have no case, so fromCode(getCode()) gives Unknown for them;
    // e.g. fromCode(200) is Unknown.
    switch (code) {
      case 0:
        return AppointmentCalling;
      case 3:
        return AppointmentWaiting;
      case 5:
        return SubmitSucessNoPay;

      case 101:
        return Calling1;
      case 201:
        return Calling2;
      case 102:
        return Calling3;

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
      case 504:
        return Canceled;
      case 505:
        return CanceledByDriverNew;
      case 600:
        return Settled;

      case 2001:
        return AppointmentAccepted;
      case 7001:
        return AppointmentTimeout;
      case 5001:
        return AppointmentCancelledCauseDriver;
      case 5002:
        return AppointmentCancelledCauseUser;
      case 4001:
        return AppointmentCancelledSelf;

      // Covers -1 and every code not listed above.
      default:
        return Unknown;
    }
  }

  /**
   * 获取枚举值数字类型。
   *
   * @return 数字类型枚举值。
   */
  public int getCode() {
    return _code;
  }
}
