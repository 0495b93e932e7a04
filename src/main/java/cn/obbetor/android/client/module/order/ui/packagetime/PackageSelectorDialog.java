/*
 * A full-window dialog that lists package texts in a PickerView and reports the package at the
 * centre. The constructor wires cancel and confirm, loads the items, and routes any cancel to the
 * listener's onCancel. confirmSelection turns the picker's centre position into a list index and,
 * only when that index is in range, notifies the listener and dismisses. showPackageSelector
 * builds the dialog on the top activity and attaches the callback. It then either shows the dialog
 * or confirms the current centre at once without showing it.
 */
package cn.obbetor.android.client.module.order.ui.packagetime;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.ui.view.PickerView;
import cn.obbetor.android.client.util.ListenerUtil;

import java.util.ArrayList;
import java.util.List;

@ViewMapping(R.layout.view_package_selector)
public class PackageSelectorDialog extends Dialog implements View.OnClickListener {

	@ViewMapping(R.id.date_cancel)
	public ImageView cancelView;
	@ViewMapping(R.id.date_confirm)
	public TextView confirmView;
	@ViewMapping(R.id.tv_title)
	private TextView titleView;
	@ViewMapping(R.id.meal_pv)
	private PickerView pickerView;

	/**
	 * Replaced by setPackages with the caller's list; confirmSelection indexes into it.
	 */
	private List<PackageListResponse.PackageItem> packages = new ArrayList<>();
	private PackageSelectListener selectListener;
	List<PackageListResponse.PackageItem> packageOptions;


	public PackageSelectorDialog(Context context, List<PackageListResponse.PackageItem> packageItems) {
		super(context, R.style.style_edj_dialog);
		setContentView(ViewMapUtil.map(this));
		// MATCH_PARENT for width and height, so the dialog fills the window.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		cancelView.setOnClickListener(this);
		confirmView.setOnClickListener(this);

		// The items are loaded after the content view is set, because setPackages writes into
		// pickerView.
		setPackages(packageItems);

		// Both Dialog.cancel and the back key run this listener, so either path reaches the select
		// listener's onCancel.
		setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				notifyCancel();
			}
		});

	}

	private void notifyCancel() {
		if (selectListener != null) {
			selectListener.onCancel();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			case R.id.date_cancel:
				// Uses cancel rather than dismiss, so the cancel listener above fires.
				cancel();
				break;

			case R.id.date_confirm:
				confirmSelection();
				break;
		}
	}

	@Override
	public void show() {
		super.show();
	}

	public static PackageSelectorDialog showPackageSelector(String title, List<PackageListResponse.PackageItem> packages, boolean showCalenderImmediatly, final ListenerUtil.ResultCallback<PackageListResponse.PackageItem> callback) {
		// The dialog is built on the app's current top activity, so an activity must be in the
		// foreground.
		PackageSelectorDialog dialog = new PackageSelectorDialog(EDJApp.getInstance().getTopActivity(), packages);
		dialog.setDialogTitle(title);
		dialog.setOnPackageSelectListener(new PackageSelectListener() {
			@Override
			public void onPackageSelected(PackageListResponse.PackageItem selectedPackage) {
				if (callback != null) {
					callback.onResult(selectedPackage);
				}
			}

			@Override
			public void onCancel() {
			}
		});

		if (showCalenderImmediatly) {
			dialog.show();
		} else {
			// Confirms the picker's current centre without showing the dialog. If that gives no
			// valid index, the callback is never called and the returned dialog stays unshown.
			dialog.confirmSelection();
		}
		return dialog;
	}

	public void setOnPackageSelectListener(PackageSelectListener listener) {
		this.selectListener = listener;
	}

	public void setDialogTitle(String title) {
		titleView.setText(title);
	}

	public void setPackages(List<PackageListResponse.PackageItem> packages) {
		this.packages = packages;
		// A null or empty list leaves the picker's items unchanged, although the field is still
		// replaced.
		if (packages != null && packages.size() > 0) {
			ArrayList<String> packageStrings = new ArrayList<>();
			for (PackageListResponse.PackageItem packageItem : this.packages) {
				packageStrings.add(packageItem.packageText);
			}
			pickerView.setItems(packageStrings, -1);
		}
	}

	public void confirmSelection() {
		// The centre position is one ahead of the list index: centre 1 selects packages.get(0) and
		// centre 3 selects packages.get(2), while centre 0 gives -1.
		int selectIndex =  pickerView.getCenterPosition() - 1;
		Logger.d("packagemeal", "selectIndex:" + selectIndex);
		// An out-of-range index does nothing and leaves the dialog open.
		if (selectIndex >=0 && selectIndex < packages.size()) {
			notifySelected(packages.get(selectIndex));
			// Uses dismiss, not cancel, so a confirmed choice doesn't also fire onCancel.
			dismiss();
		}
	}

	private void notifySelected(PackageListResponse.PackageItem selectedPackage) {
		if (selectListener != null) {
			selectListener.onPackageSelected(selectedPackage);
		}
	}

	public interface PackageSelectListener {
		void onPackageSelected(PackageListResponse.PackageItem selectedPackage);
		void onCancel();
	}
}
