package cn.obbetor.android.client.ui.view;

import android.content.Context;
import android.view.View;
import android.view.ViewStub;

/** A part of a screen kept in a ViewStub: its layout is inflated the first time it is shown or asked for. */
public abstract class BaseStubView {

    private final ViewStub viewStub;
    private final Context context;
    private View contentView;

    public BaseStubView(ViewStub stub, Context context) {
        this.viewStub = stub;
        this.context = context;
    }

    public abstract int getLayoutId();

    /** Finds the views of the freshly inflated content. */
    public abstract void onViewCreated(View content);

    public ViewStub getViewStub() {
        return viewStub;
    }

    public Context getContext() {
        return context;
    }

    public View getContentView() {
        if (contentView == null) {
            int layoutId = getLayoutId();
            if (layoutId != 0) viewStub.setLayoutResource(layoutId);
            contentView = viewStub.inflate();
            onViewCreated(contentView);
        }
        return contentView;
    }

    public void setVisibility(int visibility) {
        if (contentView == null && visibility != View.VISIBLE) return;
        getContentView().setVisibility(visibility);
    }
}
