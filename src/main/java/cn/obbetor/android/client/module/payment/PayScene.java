package cn.obbetor.android.client.module.payment;

/** What is paid for, sent to the cashier API as "type". */
public enum PayScene {
    DaijiaOrderPayment(1), SQOrderPayment(2), PersonRechargePayment(3), CompanyRechargePayment(4);

    private final int value;

    PayScene(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
