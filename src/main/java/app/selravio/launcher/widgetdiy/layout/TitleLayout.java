/*
 * A title bar with a text and three image buttons, one on the left and two on the right, inflated
 * from content_title. Buttons are addressed by the BTN_* numbers, which serve both as keys into
 * the listener map and as cases in the image and visibility setters. onClick maps the tapped
 * view's id to a BTN_* number and calls the listener registered for it. The left button falls back
 * to finishing the host Activity when no listener handles the tap.
 */
package app.selravio.launcher.widgetdiy.layout;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.selravio.launcher.R;

import java.util.HashMap;
import java.util.Map;

public class TitleLayout extends LinearLayout implements View.OnClickListener {
    /**
     * Holds at most one listener per BTN_* number; registering again for the same number replaces
     * the earlier listener.
     */
    private Map<Integer, TitleClickListener> clickListeners = new HashMap<>();
    private TextView titleView;
    private ImageButton leftButton;
    private ImageButton rightButton1;
    private ImageButton rightButton2;

    public TitleLayout(Context context) {
        this(context, null);
    }

    public TitleLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // This only inflates; the child lookups wait for onFinishInflate, so the setters need that
        // call to have happened before they touch titleView or the buttons.
        inflate(context, R.layout.content_title, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Each button is given this class as its click listener, so onClick sees taps on all
        // three.
        titleView = (TextView)this.findViewById(R.id.txt_title);
        leftButton = (ImageButton)this.findViewById(R.id.imb_left);
        leftButton.setOnClickListener(this);

        rightButton2 = (ImageButton)this.findViewById(R.id.imb_right2);
        rightButton2.setOnClickListener(this);

        rightButton1 = (ImageButton)this.findViewById(R.id.imb_right1);
        rightButton1.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Context context = getContext();
        int id = v.getId();

        switch (id) {
            case R.id.imb_left:
                // A listener that returns true consumes the click. With no listener, or one
                // returning false, the host is finished if the context is an Activity, so a plain
                // back action needs no setup.
                if (clickListeners.containsKey(BTN_LEFT)
                        && clickListeners.get(BTN_LEFT).onTitleClick(leftButton, BTN_LEFT)) {
                    return;
                }
                else {
                    if (context instanceof Activity) {
                        ((Activity)context).finish();
                    }
                }
                break;
            case R.id.imb_right1:
                // The right buttons have no default action and the listener's return value is
                // ignored, so without a registration a tap does nothing.
                if (clickListeners.containsKey(BTN_RIGHT_L1)) {
                    clickListeners.get(BTN_RIGHT_L1).onTitleClick(rightButton1, BTN_RIGHT_L1);
                }
                break;
            case R.id.imb_right2:
                if (clickListeners.containsKey(BTN_RIGHT_L2)) {
                    clickListeners.get(BTN_RIGHT_L2).onTitleClick(rightButton2, BTN_RIGHT_L2);
                }
                break;
        }
    }

    /**
     * Button numbers 1 to 3, used as keys for the listener map; the image and visibility setters
     * ignore any other number.
     */
    public static final int BTN_LEFT = 1;
    public static final int BTN_RIGHT_L1 = 2;
    public static final int BTN_RIGHT_L2 = 3;

    /**
     * TitleLayout上的button的点击事件接口
     * 
     * @see #setOnTitleClickListener 该接口检测左上角的按钮id为1, 右上左侧按钮id为2, 右上右侧按钮id为3
     * @param id 按钮id
     */
    public interface TitleClickListener {
        /**
         * onTitleClick
         * 
         * @param v 按钮
         * @param id 按钮id, 左上角为1, 右边左侧为2, 右边右侧为3
         * @return true表示已经处理, false表示未处理
         */
        public boolean onTitleClick(View v, int id);
    }

    /**
     * 设置标题, 同TextView
     * 
     * @param resId String Res Id
     */
    public void setTitleText(int resId) {
        titleView.setText(resId);
    }

    /**
     * 设置标题, 同TextView
     * 
     * @param text 文字
     */
    public void setTitleText(CharSequence text) {
        titleView.setText(text);
    }

    /**
     * 设置按钮的图标
     * 
     * @param buttonId 按钮的id, 参考BTN_*
     * @param resId 资源id
     */
    public void setButtonImage(int buttonId, int resId) {
        // An unknown button number falls through the switch and leaves all buttons unchanged.
        switch (buttonId) {
            case BTN_LEFT:
                leftButton.setImageResource(resId);
                break;
            case BTN_RIGHT_L1:
                rightButton1.setImageResource(resId);
                break;
            case BTN_RIGHT_L2:
                rightButton2.setImageResource(resId);
                break;
        }
    }

    /**
     * 设置按钮的图标
     * 
     * @param buttonId 按钮的id, 参考BTN_*
     * @param b Bitmap
     */
    public void setButtonImage(int buttonId, Bitmap b) {
        switch (buttonId) {
            case BTN_LEFT:
                leftButton.setImageBitmap(b);
                break;
            case BTN_RIGHT_L1:
                rightButton1.setImageBitmap(b);
                break;
            case BTN_RIGHT_L2:
                rightButton2.setImageBitmap(b);
                break;
        }
    }

    /**
     * 设置按钮的图标
     * 
     * @param buttonId 按钮的id, 参考BTN_*
     * @param d Drawable
     */
    public void setButtonImage(int buttonId, Drawable d) {
        switch (buttonId) {
            case BTN_LEFT:
                leftButton.setImageDrawable(d);
                break;
            case BTN_RIGHT_L1:
                rightButton1.setImageDrawable(d);
                break;
            case BTN_RIGHT_L2:
                rightButton2.setImageDrawable(d);
                break;
        }
    }

    /**
     * 设置按钮可见性
     * 
     * @param buttonId id, 参考BTN_*
     * @param visibility 可见性
     */
    public void setButtonVisibility(int buttonId, int visibility) {
        switch (buttonId) {
            case BTN_LEFT:
                leftButton.setVisibility(visibility);
                break;
            case BTN_RIGHT_L1:
                rightButton1.setVisibility(visibility);
                break;
            case BTN_RIGHT_L2:
                rightButton2.setVisibility(visibility);
                break;
        }
    }

    /**
     * setOnTitleClickListener 设置标题栏的按钮的点击事件
     * 
     * @see TitleClickListener
     * @param id 按钮id, 默认id可参考BTN_*
     * @param listener 回调接口
     */
    public void setOnTitleClickListener(int id, TitleClickListener listener) {
        // Passing null unregisters the button; for BTN_LEFT this brings back the default of
        // finishing the Activity.
        if (listener != null) {
            clickListeners.put(id, listener);
        }
        else {
            clickListeners.remove(id);
        }
    }

    /**
     * setTitleGravity 设置中间标题的显示位置
     * 
     * @see Gravity
     * @param gravity "or"方式拼接的gravity
     */
    public void setTitleGravity(int gravity) {
        // Takes Gravity flags combined with bitwise or, e.g. Gravity.CENTER_VERTICAL |
        // Gravity.START, and applies them to the text inside titleView.
        titleView.setGravity(gravity);
    }
}
