/*
 * Shows a plain list dialog with entries 1 to maxCount, each formatted from ui_person_count, and
 * reports the tapped count, 1-based, to the listener. Call setMaxCount and the listener setter
 * before show, because show reads both when it runs.
 */
package cn.obbetor.android.client.module.order.ui.submit;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import cn.obbetor.android.client.R;

/** Asks how many drivers to call (1 to the allowed maximum). */
public class PersonCountDialog {

    public interface PersonCountListener {
        void onCountSelected(int count);
    }

    private final Context context;
    private PersonCountListener listener;
    private int maxCount = 1;

    public PersonCountDialog(Context context) {
        this.context = context;
    }

    public void setOnCountSelectedListener(PersonCountListener listener) {
        this.listener = listener;
    }

    public void setMaxCount(int maxCount) {
        // Values below 1 are clamped, so 0 or -3 become 1 and the list never comes out empty.
        this.maxCount = Math.max(1, maxCount);
    }

    public void show() {
        String[] counts = new String[maxCount];
        for (int i = 0; i < maxCount; i++) counts[i] = context.getString(R.string.ui_person_count, i + 1);
        new AlertDialog.Builder(context).setTitle(R.string.ui_person_count_title)
                .setItems(counts, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is 0-based, so with maxCount 3 the third entry reports 3; with no
                        // listener set a tap only closes the dialog.
                        if (listener != null) listener.onCountSelected(which + 1);
                    }
                }).show();
    }
}
