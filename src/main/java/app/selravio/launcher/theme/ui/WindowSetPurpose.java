/*
 * A full-width popup anchored to the bottom of the host activity's window that lists purpose
 * options and a cancel item. Tapping an option dismisses the popup, then passes the option's child
 * position to the listener if one is set. The listener is set with a chained setter, and show
 * opens the popup.
 */
package app.selravio.launcher.theme.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import app.selravio.launcher.R;

public class WindowSetPurpose extends PopupWindow{

    private View mView;
    private Activity mContext;
    private OnPurposeItemClickListener mListener;

    public WindowSetPurpose(Context context) {
        super(context);

        // The constructor needs an Activity, because show uses its window's decor view.
        mContext = (Activity) context;

        mView = LayoutInflater.from(context).inflate(R.layout.window_wallpaper_details_set_purpose, null);

        initWindow();
        initView();
    }

    private void initWindow() {
        setContentView(mView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);

        //设置动画
        setAnimationStyle(R.style.WindowSetPurposeInAndOut);

        // The background is fully transparent, so only the inflated layout's own look shows.
        ColorDrawable dw = new ColorDrawable(0x00000000);
        setBackgroundDrawable(dw);
    }

    private void initView() {
        mView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        LinearLayout layoutSetPurpose = (LinearLayout) mView.findViewById(R.id.layout_set_purpose);
        for (int i = 0; i < layoutSetPurpose.getChildCount(); i++) {
            // The index reported is the child's position in layout_set_purpose, starting at 0, so
            // reordering the layout changes the numbers listeners get.
            final int item = i;
            layoutSetPurpose.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup is dismissed before the listener runs.
                    dismiss();
                    if (mListener != null) {
                        mListener.onPurposeItemClick(item);
                    }
                }
            });
        }
    }

    public void show() {
        // The decor view serves as the parent for placing the popup, and Gravity.BOTTOM puts it at
        // the bottom of the screen.
        showAtLocation(mContext.getWindow().getDecorView(), Gravity.BOTTOM, -1, -2);
    }


    public WindowSetPurpose setOnPurposeItemClickListener(OnPurposeItemClickListener listener) {
        this.mListener = listener;
        // Returns this so the call can be chained after the constructor and before show.
        return this;
    }


    public interface OnPurposeItemClickListener {
        void onPurposeItemClick(int item);
    }
}
