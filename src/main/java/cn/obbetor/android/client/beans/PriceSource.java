package cn.obbetor.android.client.beans;

/**
 * 价格来源
 * (日间价格 或 者 常规价格)
 */
public enum PriceSource {

    /**
     * Names the part of PriceInfos a price came from: daytimePriceInfo or commonPriceInfo.
     */
    DAYTIME, COMMON
}
