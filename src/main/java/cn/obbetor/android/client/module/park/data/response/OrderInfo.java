/*
 * Models an order response whose data is one OrderData. Many OrderData methods test the int status
 * against ParkOrderStatusCode values to tell which stage an order is in, some also checking
 * whether driverWorkNo is set. Location getters wrap stored coordinates as Baidu LatLng, except
 * getMyLatLng, which reads the app's current address. The two fee getters parse the nonPayment
 * JSON string on every call.
 */
package cn.obbetor.android.client.module.park.data.response;

import android.text.TextUtils;

import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.order.address.model.AddressInfo2;
import cn.obbetor.android.client.module.park.data.ParkOrderStatusCode;

import com.baidu.mapapi.model.LatLng;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单接口返回
 */
public class OrderInfo extends MsgResponse {

    /**
     * Stays null when the JSON carries no data object, so check before use.
     */
    public OrderData data;

    public static class OrderData implements Serializable {

        public String  id;

        public String  serviceId;

        public int type;

        /**
         * Raw stage code; the is... checks below compare it with ParkOrderStatusCode values, and
         * several statuses count in more than one check.
         */
        public int status;

        public String  userPhone;

        public String carNo;

        public String  createTime;

        public String  updateTime;

        public String  driverName;

        public String carAddress;

        /**
         * isDriverAccept is true exactly when this is neither null nor empty, and
         * beforeParkDriving, isParkNeedPay, isFindingDriver and isParkAccept depend on that test.
         */
        public String driverWorkNo;

        public double carLocationLat;

        public double carLocationLng;

        public String  takeCarCode;

        public int  takeTimes;

        public double fee;

        public double feeTimeout;

        public int clientType;

        public String  reportTime;

        public String  remark;

        public int lastOrder;

        public String mileage;

        public String  dashboardUrl;

        public String  enterParkTime;

        public String  perchTime;      // 泊车时间

        /**
         * JSON object text read by getWaitFee and getReParkFee; null is allowed and gives 0 fees.
         */
        public String  nonPayment; // 非现金支付明细

        public double keyLat;

        public double keyLng;

        public String  keyAddress;

        public int serverPointId;

        public String arrivedTime;

        public String drivingTime;

        public String keyCode;

        public String submitKeyTime;

        public String payTime;       // 支付时间


        /**
         * Matches on id alone, so orders with the same id are equal even when status or fees
         * differ; this object's id must be non-null.
         */
        @Override
        public boolean equals(Object o) {
            if (!(o instanceof OrderData)) {
                return false;
            }
            OrderData otherOrderData = (OrderData) o;
            return this.id.equals(otherOrderData.id);
        }

        /**
         * Sets only id; every other field keeps its Java default, such as null strings and 0
         * numbers.
         */
        public OrderData(String orderId) {
            this.id = orderId;
        }

        /**
         * 是否处于泊车开车之前的状态
         *
         * @return
         */
        public boolean beforeParkDriving() {
            // Because && binds tighter than ||, the driver check applies only to PARK_CAR_PAY;
            // DRIVER_READY, RECEIVE_USER, PAYED, FINDING_PAYED and CAR_INFO_FILL match even with
            // no driverWorkNo.
            return ParkOrderStatusCode.PARK_CAR_PAY.getValue() == status && isDriverAccept()
                    || ParkOrderStatusCode.DRIVER_READY.getValue() == status
                    || ParkOrderStatusCode.RECEIVE_USER.getValue() == status
                    || ParkOrderStatusCode.PAYED.getValue() == status
                    || ParkOrderStatusCode.FINDING_PAYED.getValue() == status
                    || ParkOrderStatusCode.CAR_INFO_FILL.getValue() == status;
        }

        /**
         * 是否已经下发的状态
         *
         * @return
         */
        public boolean isAcceptStatus() {
            // Adds TAKE_CAR_ACCEPTE, with no driver check, to the isParkAccept cases, which all
            // need a driverWorkNo.
            return isParkAccept() || (ParkOrderStatusCode.TAKE_CAR_ACCEPTE.getValue() == status);
        }

        /**
         * 司机是否到达，（泊车，接车，送车）
         *
         * @return
         */
        public boolean isDriverArrival() {
            // REBACK_TAKE_CAR_PAY_OVER_FEE2 counts here and also in isPayGoBackFee, so both can be
            // true together.
            return (ParkOrderStatusCode.ARRIVAL_CUSTOMER.getValue() == status || ParkOrderStatusCode.REBACK_TAKE_CAR_PAY_OVER_FEE1
                    .getValue() == status
                    || ParkOrderStatusCode.REBACK.getValue() == status ||
                    ParkOrderStatusCode.REBACK_TAKE_CAR_PAY_OVER_FEE2.getValue() == status);
        }

        public boolean isEnterPark() {
            return ParkOrderStatusCode.ENTER_PARK.getValue() == status || ParkOrderStatusCode.DRIVER_FINISHIING_ORDER.getValue() == status;
        }

        public boolean isServiceFinish() {
            return ParkOrderStatusCode.DRIVER_GIVE_CAR.getValue() == status || ParkOrderStatusCode.TAKE_CAR_REPORT.getValue() == status
                    || ParkOrderStatusCode.REBACK_REPORT.getValue() == status;
        }

        /**
         * 停车是否未付款（待提交费用）状态
         * (下单/取消时刻：等待接单或者接单后车主取消等待接单)
         *
         * @return
         */
        public boolean isParkNeedPay() {
            // The parentheses group both statuses before the driver test, so either status with an
            // empty driverWorkNo gives false; that PARK_FINDING_DRINVER case is reported by
            // isFindingDriver instead.
            return (ParkOrderStatusCode.PARK_FINDING_DRINVER.getValue() == status || ParkOrderStatusCode.PARK_CAR_PAY.getValue() == status) && this
                    .isDriverAccept() ;
        }

        /**
         * 是否未找到司机的状态
         *
         * @return
         */
        public boolean isFindingDriver() {
            // Needs driverWorkNo empty, the reverse of isParkNeedPay and isParkAccept; for example
            // status PARK_FINDING_DRINVER with driverWorkNo set gives false here and true there.
            return (ParkOrderStatusCode.PARK_FINDING_DRINVER.getValue() == status || ParkOrderStatusCode.TAKE_CAR_PAYED.getValue() == status) &&
                    TextUtils.isEmpty(driverWorkNo);
        }

        /**
         * 分为一键下单和扫码下单
         * clientType为3是下单流程1 2,是下单流程2
         * isOneKeyOrScanClient()方法是在下单状态判断下单流程的，不适用其他情况
         *
         * @return
         */
        public boolean isAlreayRePark() {
            // Evaluates as ((clientType == 3 || clientType is 1 or 2) && type == 3) || takeTimes
            // == 2; clientType 2, type 3, takeTimes 1 gives true, clientType 0 with the same
            // values gives false, and takeTimes 2 always gives true.
            return (clientType == 3 || isOneKeyOrScanClient()
            ) && type == 3 || takeTimes == 2;
        }

        public boolean isParkDriving() {
            return ParkOrderStatusCode.DRIVING.getValue() == status;
        }

        public boolean isTakeCarDriving() {
            // REBACK_CONFIRM counts here as well as in isGoBackConfirm.
            return ParkOrderStatusCode.TAKE_CAR_DRIVING.getValue() == status || ParkOrderStatusCode.LEAVE_PARK.getValue() == status || ParkOrderStatusCode
                    .REBACK_CONFIRM.getValue() == status || ParkOrderStatusCode.REBACK_TAKE_CAR_PAY_OVER_FEE.getValue() == status;
        }

        public boolean isReceiveUser() {
            return ParkOrderStatusCode.RECEIVE_USER.getValue() == status;
        }

        public boolean isTakeCarAccept() {
            return ParkOrderStatusCode.TAKE_CAR_ACCEPTE.getValue() == status;
        }

        public boolean isParkFinish() {
            // isParkFinishNoTake is the same test without TAKE_CAR_PAYING.
            return ParkOrderStatusCode.PARK_FINISH.getValue() == status || ParkOrderStatusCode.ORDER_FINISHED.getValue() == status || ParkOrderStatusCode
                    .TAKE_CAR_PAYING.getValue() == status;
        }

        public boolean isParkFinishNoTake() {
            return ParkOrderStatusCode.PARK_FINISH.getValue() == status || ParkOrderStatusCode.ORDER_FINISHED.getValue() == status;
        }

        public boolean isTakenPayOverTimeFee() {
            return ParkOrderStatusCode.TAKE_CAR_PAY_WAIT_FEE.getValue() == status;
        }

        /**
         * 是否支付完成了，待接车的状态 代驴寻车后车主支付完成状态
         *
         * @return
         */
        public boolean isTakenPay() {
            return ParkOrderStatusCode.TAKE_CAR_PAYED.getValue() == status;
        }

        /**
         * 免密支付
         */
        public boolean isOneKeyPay() {
            return ParkOrderStatusCode.FINDING_PAYED.getValue() == status;
        }

        public boolean isGoBackConfirm() {
            return ParkOrderStatusCode.REBACK_CONFIRM.getValue() == status;
        }

        /**
         * 是否代驴寻车后司机确认去车库最短距离状态
         *
         * @return
         */
        public boolean isGoBackPay() {
            return (ParkOrderStatusCode.REBACK_PAY2.getValue() == status);
        }

        /**
         * 是否支付返回费用的状态
         *
         * @return
         */
        public boolean isPayGoBackFee() {
            return (ParkOrderStatusCode.REBACK_TAKE_CAR_PAY_OVER_FEE2.getValue() == status);
        }

        public boolean isDriverAccept() {
            return !TextUtils.isEmpty(driverWorkNo);
        }

        public boolean isPayOverTime() {
            return ParkOrderStatusCode.PAY_OVER_TIME.getValue() == status;
        }

        public boolean isDriverReady() {
            return ParkOrderStatusCode.DRIVER_READY.getValue() == status;
        }

        public boolean isParkAccept() {
            // All four statuses are grouped before &&, so each needs a non-empty driverWorkNo;
            // without it none of them counts.
            return (ParkOrderStatusCode.PARK_FINDING_DRINVER.getValue() == status || ParkOrderStatusCode.FINDING_PAYED.getValue() == status || ParkOrderStatusCode
                    .PARK_CAR_PAY.getValue() == status || ParkOrderStatusCode.PAYED.getValue() == status) && this.isDriverAccept();

        }

        /**
         * 判断买什么渠道过来的：App,一键下单,扫码
         *
         * @return
         */
        public boolean isOneKeyOrScanClient() {
            return clientType == 1 || clientType == 2;
        }

        public LatLng getCarLatLng() {
            return new LatLng(carLocationLat, carLocationLng);
        }

        public LatLng getKeyLatLng() {
            return new LatLng(keyLat, keyLng);
        }

        public LatLng getMyLatLng() {
            // Ignores this order's fields and reads the current address from AppGlobals.priceApi
            // on each call; that address must be non-null or reading latitude throws.
            AddressInfo2 addressInfo = AppGlobals.priceApi.getCurrentAddress();
            return new LatLng(addressInfo.latitude, addressInfo.longitude);
        }

        public double getWaitFee() {
            // A null string short-circuits to 0 without parsing.
            if (nonPayment == null) {
                return 0;
            }
            try {
                // Parsed afresh on each call; malformed text is caught below and gives 0.
                JSONObject object = new JSONObject(nonPayment);
                // optDouble gives NaN, not 0, when the key is missing or not numeric; for example
                // {"reParkFee":5} yields NaN here but 5 from getReParkFee.
                return object.optDouble("waitFee");
            } catch (JSONException e) {

                e.printStackTrace();
                return 0;
            }
        }

        public double getReParkFee() {
            // Same steps as getWaitFee for the reParkFee key: null or malformed text gives 0, and
            // a missing key gives NaN.
            if (nonPayment == null) {
                return 0;
            }
            try {
                JSONObject object = new JSONObject(nonPayment);
                return object.optDouble("reParkFee");
            } catch (JSONException e) {
                e.printStackTrace();
                return 0;
            }
        }
    }
}
