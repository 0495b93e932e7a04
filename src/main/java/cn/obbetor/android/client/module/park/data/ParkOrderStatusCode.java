/*
 * Binds each order stage constant to the integer code returned by getValue. Apart from UNKNOW at
 * -1 and 1001, the codes fall in groups of 100 to 160, 200 to 291 and 300 to 340, then 400 and
 * 500. Only the constant-to-int direction is defined here.
 */
package cn.obbetor.android.client.module.park.data;

public enum ParkOrderStatusCode {
    UNKNOW(-1),

    /**
     * Uses 1001, outside the groups the other stages fall into.
     */
    PARK_FINDING_DRINVER(1001),

    PARK_CAR_PAY(100),

    FINDING_PAYED(101),


    DRIVER_READY(103),

    RECEIVE_USER(107),

    PAYED(110),

    CAR_INFO_FILL(115),

    DRIVING(120),


    ENTER_PARK(130),

    DRIVER_FINISHIING_ORDER(140),

    PARK_FINISH(150),

    ORDER_FINISHED(160),


    TAKE_CAR_PAYING(200),

    TAKE_CAR_PAYED(210),

    TAKE_CAR_ACCEPTE(230),

    TAKE_CAR_DRIVING(240),

    LEAVE_PARK(250),

    ARRIVAL_CUSTOMER(260),
    TAKE_CAR_PAY_WAIT_FEE(261),
    DRIVER_GIVE_CAR(270),
    TAKE_CAR_REPORT(290),
    TAKE_CAR_FINISH_PARK(291),


    REBACK_CONFIRM(300),

    REBACK_PAY2(301),
    REBACK_TAKE_CAR_PAY_OVER_FEE(310),

    REBACK_TAKE_CAR_PAY_OVER_FEE1(320),

    REBACK_TAKE_CAR_PAY_OVER_FEE2(321),
    REBACK(330),
    REBACK_REPORT(340),

    PAY_OVER_TIME(400),

    ORDER_CANCEL(500);

    private ParkOrderStatusCode(int value) {
        this.value = value;
    }

    private int value;

    public int getValue() {
        return value;
    }

}
