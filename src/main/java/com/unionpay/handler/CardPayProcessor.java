package com.unionpay.handler;

import android.os.Handler;

// The secure-element (card) variant of PayProcessor; its messages go through SecurePaymentMessageCallback.
public class CardPayProcessor extends PayProcessor {
    public CardPayProcessor(Listener listener) {
        super(listener);
    }

    @Override
    Handler.Callback callback() {
        return new SecurePaymentMessageCallback(this);
    }
}
