/*
 * Shows a bottom-anchored list of three map choices and reports the chosen choice's integer type
 * through a listener held in a static field. The static show builds the dialog, stores the
 * listener and clears it again on dismiss. The constructor lays out the window, pairs each name in
 * mapNames with the type at the same index in mapTypes, and feeds those items to an adapter. A tap
 * on a row looks up the item at that position, passes its type to the listener if one is set, and
 * closes the dialog.
 */
package cn.obbetor.android.client.module.park.ui.view;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.module.park.data.response.GuideItem;
import cn.obbetor.android.client.util.DensityUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GuideDialog extends Dialog implements AdapterView.OnItemClickListener {

    public interface OnGuideSelectedListener {
        void onTypeSelected(int type);
    }

    /**
     * Static, so it is shared by every instance; show sets it and the dismiss listener clears it.
     */
    private static GuideDialog.OnGuideSelectedListener sListener;
    private List<GuideItem> guideItems = new ArrayList<>();
    /**
     * Paired by index with mapTypes, so both lists must keep the same order and mapTypes must be
     * at least as long; the name at position 1 gets type 2.
     */
    private List<String> mapNames = Arrays.asList("腾讯地图","百度地图","高德地图");
    private List<Integer> mapTypes = Arrays.asList(1,2,3);

    private GuideDialog(@NonNull Context context) {
        this(context, R.style.guide_dialog);
    }

    private GuideDialog(Context context, int theme) {
        super(context, theme);
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_bottom_guide, null);
        ListView lvGuide = (ListView) v.findViewById(R.id.lv_guide);
        setContentView(v);
        setCanceledOnTouchOutside(true);

        Window w = getWindow();
        if (w != null) {
            w.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams layoutParams = w.getAttributes();
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            // 8dp of decor padding on the left, right and bottom keeps the full-width window off
            // the screen edges, while the top stays flush.
            int padding = DensityUtil.dp2px(getContext(), 8.0F);
            getWindow().getDecorView().setPadding(padding, 0, padding, padding);
            w.setAttributes(layoutParams);
        }

        lvGuide.setOnItemClickListener(this);

        addGuideItems();
        ArrayAdapter<GuideItem> adapter = new GuideAdapter(context, R.layout.item_park_guide);
        // guideItems is filled before the adapter receives it, so row positions in the list match
        // indices in guideItems, which onItemClick relies on.
        adapter.addAll(guideItems);
        lvGuide.setAdapter(adapter);
    }

    private void addGuideItems() {
        for (int i=0;i < mapNames.size();i ++){
            String name = mapNames.get(i);
            Integer type = mapTypes.get(i);

            GuideItem item = new GuideItem(type,name);
            guideItems.add(item);
        }
    }

    class GuideAdapter extends ArrayAdapter<GuideItem> {
        private int layoutRes;

        GuideAdapter(@NonNull Context context, int resource) {
            super(context, resource);
            layoutRes = resource;
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            GuideItem item = getItem(position);
            convertView = getLayoutInflater().inflate(layoutRes, null);
            // Each row shows only the item's text; the type stays in guideItems for onItemClick to
            // read.
            TextView nameView = (TextView) convertView.findViewById(R.id.tv_guide_name);
            if (item != null) {
                nameView.setText(item.text);
            }
            return convertView;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row position indexes guideItems directly, which works because the adapter holds the
        // same items in the same order.
        GuideItem item = guideItems.get(position);
        if (sListener != null) {
            sListener.onTypeSelected(item.type);
        }
        // Dismissal runs even when no listener is set, so a tap always closes the dialog.
        dismiss();
    }

    public static void show(Context context, GuideDialog.OnGuideSelectedListener listener) {
        GuideDialog dialog = new GuideDialog(context);
        sListener = listener;
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // Clears the shared listener only if it is still this call's listener. If a second
                // dialog was shown with listener B before this one closed, sListener is B and
                // stays in place.
                if (sListener == listener) {
                    sListener = null;
                }
            }
        });
        dialog.show();
    }
}
