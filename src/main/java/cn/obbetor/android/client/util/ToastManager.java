/*
 * Process-wide toast presenter that keeps at most one of its toasts on screen: each show cancels
 * the previous toast, inflates the shared tip layout, puts the message in its text view and shows
 * a new Toast.
 */
package cn.obbetor.android.client.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.obbetor.android.client.R;

public class ToastManager {

    private static ToastManager INSTANCE = new ToastManager();

    private Toast toast;

    private ToastManager() {

    }

    public static ToastManager getInstance() {
        return INSTANCE;
    }

    public void show(Context context, String msg) {

        if (context == null) {
            return;
        }

        showWithGravity(context, msg, Gravity.CENTER);
    }


    public void showWithGravity(Context context, String msg, int gravity) {

        if (context == null) {
            return;
        }

        //cancel previous toast first
        cancelToast();
        // The toast is built on the application context, so the stored toast holds no reference to
        // an activity context passed in.
        context = context.getApplicationContext();

        toast = new Toast(context);

        toast.setMargin(0, 0);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.view_shared_toast_tipview, null);
        TextView textView = (TextView) v.findViewById(R.id.toast_tip_text);
        textView.setText(msg);
        // Only Gravity.CENTER is applied; any other value leaves the toast at its default
        // position.
        if(gravity == Gravity.CENTER){
            toast.setGravity(Gravity.CENTER,0,0);
        }


        toast.setView(v);
        toast.show();
    }


    public void cancelToast(){
        if(toast != null){
            toast.cancel();
        }
    }

}
