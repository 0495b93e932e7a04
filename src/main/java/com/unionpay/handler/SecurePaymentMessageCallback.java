/*
 * Routes the card payment processor's handler messages: code 1 reports the error string held in
 * obj, code 4 reports a timeout and ends the payment, and code 4000 passes the result Bundle on to
 * CardPayProcessor.
 */
package com.unionpay.handler;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.unionpay.UPSEInfoResp;
import com.unionpay.utils.LogUtil;

/**
 * 线程消息处理回调接口实现类
 */
final class SecurePaymentMessageCallback
        implements
            Handler.Callback
{
    final CardPayProcessor owner;

    SecurePaymentMessageCallback( CardPayProcessor p_processor )
    {
        owner = p_processor;
    }

    @Override
    public final boolean handleMessage( Message msg )
    {
        switch( msg.what )
        {
        case 1:// 错误信息回调
            // Cancels the pending timeout message so that an error is not followed by a timeout
            // report.
            owner.handler.removeMessages( 4 );

            LogUtil.log( "uppay", "msg error" );
            String error = ( String ) msg.obj;

            CardPayProcessor.notifyError( owner, msg.arg1, error );
            break;

        case 4:// 超时回调
            LogUtil.log( "uppay", "timeout" );

            // Passes msg.arg1 along with UPSEInfoResp.ERROR_TIMEOUT, then calls endPayment.
            CardPayProcessor.notifyError( owner, msg.arg1, UPSEInfoResp.ERROR_TIMEOUT );
            CardPayProcessor.endPayment( owner );
            break;

        case 4000:
            // Cancels the pending timeout once a result arrives, so the payment is not also
            // reported as timed out.
            owner.handler.removeMessages( 4 );

            Bundle bundle = ( Bundle ) msg.obj;
            CardPayProcessor.deliverResult( owner, bundle );
            break;
        }

        // Returning false lets the Handler go on to its own handleMessage for every code.
        return false;
    }
}
