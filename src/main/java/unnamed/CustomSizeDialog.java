/*
 * Shows a dialog with two wheels for picking a grid's rows and columns, each from 2 to 12, and
 * reports the pair when OK is pressed. showSizeDialog seeds the fields with the current size, and
 * the wheel callbacks overwrite them as the user scrolls. The OK button passes the fields to the
 * listener, while Cancel only dismisses.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import app.selravio.launcher.R;
import app.selravio.launcher.view.WheelView;

import java.util.Arrays;

public class CustomSizeDialog {
	/**
	 * Working values of the open dialog: they start as passed to showSizeDialog and follow the
	 * wheels.
	 */
	private int rows;
	private int columns;
	public Activity activity;
	public OnSizeSelectedListener listener;
	/**
	 * Index i holds the value i+2, which the minus-2 selection below relies on.
	 */
	private static final String[] sizeOptions = new String[] { "2", "3", "4",
			"5", "6", "7", "8", "9","10","11","12" };

	public void setListener(OnSizeSelectedListener listener) {
		this.listener = listener;
	}

	public CustomSizeDialog(Activity activity) {
		this.activity = activity;
	}
	
	public void showSizeDialog(int rows,int columns){
		this.columns = columns;
		this.rows = rows;
		View view = LayoutInflater.from(activity).inflate(R.layout.wheel_view, null);

		WheelView columnsWv = (WheelView) view
				.findViewById(R.id.columns_wv);
		columnsWv.setOverScrollMode(WheelView.OVER_SCROLL_NEVER);
		columnsWv.setOffset(1);
		columnsWv.setItems(Arrays.asList(sizeOptions));
		// Value to index: columns 4 gives index 2, which is "4". Only values 2 to 12 fall inside
		// the list.
		columnsWv.setSeletion(columns-2);
		columnsWv.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
			@Override
			public void onSelected(int selectedIndex, String item) {
				// The item is always one of the sizeOptions strings, so the parse cannot fail.
				CustomSizeDialog.this.columns = Integer.valueOf(item);
			}
		});
		
		WheelView rowsWv = (WheelView) view.findViewById(R.id.rows_wv);
		rowsWv.setOverScrollMode(WheelView.OVER_SCROLL_NEVER);
		rowsWv.setOffset(1);
		rowsWv.setItems(Arrays.asList(sizeOptions));
		rowsWv.setSeletion(rows - 2);
		rowsWv.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
			@Override
			public void onSelected(int selectedIndex, String item) {
				CustomSizeDialog.this.rows = Integer.valueOf(item);
			}
		});
		
		

		final CustomDialog dialog = new CustomDialog(activity);
		dialog.setTitle(R.string.layout_custom_size);
		dialog.setCustomView(view);
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE,
				R.string.btn_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						dialog.dismiss();
					}
				});
		dialog.setButton(DialogInterface.BUTTON_POSITIVE,
				R.string.btn_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						// Fields are read at click time, so a wheel the user never moved reports
						// the value passed in.
						dialog.dismiss();
						if (listener != null) {
							listener.onSizeSelected(CustomSizeDialog.this.rows, CustomSizeDialog.this.columns);
						}
					}
				});
		dialog.show();
	}

	public interface OnSizeSelectedListener {
		public void onSizeSelected(int rows, int columns);
	}
}
