/*
 * Extends the H5FeeInfo fields with a ServiceInfo and an AccountInfo.
 */
package cn.obbetor.android.client.module.park.data.response;

/**
 * 计费详情
 */
public class FeeDetailnfo extends H5FeeInfo {

    public ServiceInfo serviceOrder;
    /** 账户明细使用H5返回数据结构 **/
    public AccountInfo accountInfo;
}
