package cn.obbetor.android.client.ui.widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

/** Dialog that only shows the view its caller hands it; the caller wires the clicks. */
public class CustomViewDialog extends Dialog {

    public CustomViewDialog(Context context, View view) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(view);
    }
}
