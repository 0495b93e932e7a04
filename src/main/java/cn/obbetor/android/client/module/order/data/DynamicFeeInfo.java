/*
 * Holds a surcharge as either a multiplier or a signed fixed amount, and turns it into a sign, a
 * number and a unit for display.
 */
package cn.obbetor.android.client.module.order.data;

import java.io.Serializable;

/** Surge pricing from c.nearby: a fixed amount added (fee) or a multiplier (rate, capped at rateMaxFee). */
public class DynamicFeeInfo implements Serializable {
    public double fee;
    public double rate;
    public double rateMaxFee;

    public DynamicFeeInfo(double fee, double rate, double rateMaxFee) {
        update(fee, rate, rateMaxFee);
    }

    public void update(double fee, double rate, double rateMaxFee) {
        // NaN in any argument becomes 0, so a missing rate falls back to fixed-fee mode.
        this.fee = Double.isNaN(fee) ? 0 : fee;
        this.rate = Double.isNaN(rate) ? 0 : rate;
        this.rateMaxFee = Double.isNaN(rateMaxFee) ? 0 : rateMaxFee;
    }

    public boolean isRate() {
        // Rates of 0 or 1 mean no multiplier, so the fixed fee applies: rate 1.5 shows x 1.5,
        // while rate 1 with fee -5 shows - 5.
        return rate > 0 && rate != 1;
    }

    public boolean isValid() {
        return isRate() || fee != 0;
    }

    public boolean isIncreased() {
        return isRate() ? rate > 1 : fee > 0;
    }

    public double getFeeValue() {
        return fee;
    }

    public double getRateMaxFee() {
        return rateMaxFee;
    }

    public String getFeeFlag() {
        return isRate() ? "x" : (fee >= 0 ? "+" : "-");
    }

    public String getFeeAmount() {
        return format(isRate() ? rate : Math.abs(fee));
    }

    public String getFeeUnit() {
        return isRate() ? "倍" : "元";
    }

    private static String format(double value) {
        // Whole values drop the decimal part: 2.0 prints 2, and 1.5 stays 1.5.
        return value == (long) value ? String.valueOf((long) value) : String.valueOf(value);
    }
}
