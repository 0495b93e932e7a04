/*
 * Bottom-sheet style dialog that offers take photo, pick from album or cancel, and forwards the
 * choice to a WlbPhotoFragment attached to the host activity. The fragment is looked up by tag and
 * added only when it is absent, so sheets built on the same activity share one fragment and its
 * state. Size, chooser and reset calls pass straight through to that fragment.
 */
package com.telvolia.agent.h5;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;

import cn.obbetor.android.client.R;
import com.telvolia.agent.h5.dialog.WlbDialog;

public class WlbPhotoPickSheet implements View.OnClickListener {
    private static final String TAG = "PHOTO_RAG";
    private Context context;
    private WlbDialog dialog;
    private WlbPhotoFragment uploadPhoto;

    public WlbPhotoPickSheet(FragmentActivity context) {
        this.context = context;
        uploadPhoto = getPhotoFragment(context);
        dialog = new WlbDialog(this.context, R.style.Wlb_Dialog);

        View view = View.inflate(this.context, R.layout.wlb_dialog_photopicker, null);
        view.findViewById(R.id.takePhoto).setOnClickListener(this);
        view.findViewById(R.id.pickPhoto).setOnClickListener(this);
        view.findViewById(R.id.cancel).setOnClickListener(this);
        dialog.setCustomView(view);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
    }

    private WlbPhotoFragment getPhotoFragment(FragmentActivity activity) {
        WlbPhotoFragment current = getPhotoFrag(activity);
        if (current == null) {
            current = new WlbPhotoFragment();
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            fragmentManager.beginTransaction().add(current, TAG).commit();
            // Runs the add at once, so the fragment is attached and getActivity() works before any
            // button is tapped.
            fragmentManager.executePendingTransactions();
        }
        return current;
    }

    private WlbPhotoFragment getPhotoFrag(FragmentActivity activity) {
        return (WlbPhotoFragment) activity.getSupportFragmentManager().findFragmentByTag(TAG);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }


    /**
     * 设置要上传的照片image大小
     *
     * @param size 缺省700
     */
    public void setReqSize(int size) {
        uploadPhoto.setReqSize(size);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.takePhoto) {
            // The dialog is dismissed before the permission request and before the camera or
            // picker starts.
            dialog.dismiss();
            uploadPhoto.takePhotoAction();
        } else if (id == R.id.pickPhoto) {
            dialog.dismiss();
            uploadPhoto.pickAlbumAction();
        } else if (id == R.id.cancel) {
            dialog.dismiss();
        }
    }

    public void reset() {
        // Deletes the fragment's capture file and clears its cached Uri.
        uploadPhoto.reset();
    }

    public void setPhotoChooser(WlbPhotoFragment.PhotoChooser chooser) {
        uploadPhoto.setPhotoChooser(chooser);
    }
}
