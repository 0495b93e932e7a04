package com.jk.ad.base;

import com.jk.ad.model.SoModel;

/** Base of the ad tasks: they all work through the one model. */
public abstract class BaseTask {

    protected Contact.IModel getModel() {
        return SoModel.getInstance();
    }
}
