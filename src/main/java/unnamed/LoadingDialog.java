/*
 * A transparent, non-dimming loading dialog whose image turns in 30-degree steps. show posts a
 * runnable that reposts itself on the image view. dismissOrMarkDone either dismisses at once or
 * sets loadDone. The next tick then swaps in the done image and dismisses 300 ms later.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import app.selravio.launcher.R;

public class LoadingDialog extends Dialog {
    /**
     * -1 marks that no text resource is set, so the layout's own text is kept.
     */
    private int textResId = -1;
    private int doneTextResId = -1;
    private boolean loadDone = false;

    public LoadingDialog(Context context) {
        super(context, R.style.Theme_Dialog_Transparent);
        setContentView(R.layout.g_loading_2_dialog);
        // Removes the dimming that dialogs normally draw behind themselves.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        super.setCanceledOnTouchOutside(false);
    }

    @Override
    public void show() {
        final TextView textView = (TextView) findViewById(R.id.loading_txt);
        if (textResId != -1) {
            textView.setText(textResId);
        }
        final ImageView imageView = (ImageView) findViewById(R.id.loading);

        // Rotates the loading image by 30 degrees about every 80 ms until marked done.
        imageView.post(new Runnable() {

            long lastTime = System.currentTimeMillis();
            int angle = 0;

            @Override
            public void run() {
                if (loadDone) {
                    if (textResId != -1) {
                        textView.setText(doneTextResId);
                    }
                    imageView.setImageResource(R.drawable.g_loading_done);
                    imageView.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            // Calls Dialog.dismiss directly from inside the posted runnable.
                            LoadingDialog.super.dismiss();
                        }
                    }, 300);

                } else {
                    long currentTime = System.currentTimeMillis();
                    // Subtracts the time since the last tick from 80 ms. For example, 95 ms
                    // elapsed gives -15, which is clamped to 0 so the next tick runs at once.
                    long delay = 80 - (currentTime - lastTime);
                    imageView.setImageLevel(angle);
                    // The image level steps 0, 30, … 330, then wraps back to 0.
                    angle = (angle + 30) % 360;
                    // Rescheduling stops once the dialog is no longer showing, which ends the
                    // loop.
                    if (isShowing()) {
                        imageView.postDelayed(this, delay <= 0 ? 0 : delay);
                    }
                    lastTime = currentTime;
                }

            }
        });
        super.show();
    }

    public void dismissOrMarkDone(boolean dismissNow) {
        if (dismissNow) {
            dismiss();
        } else {
            // Has no effect of its own; the dialog closes only when the running tick loop sees the
            // flag.
            loadDone = true;
        }
    }
}
