/*
 * A transparent loading dialog whose image turns in 30-degree steps about every 80 ms. The loop
 * reposts itself on the image view and stops once the dialog is no longer showing.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.widget.ImageView;

import app.selravio.launcher.R;

public class SimpleLoadingDialog extends Dialog {
    public SimpleLoadingDialog(Context context) {
        super(context, R.style.Theme_Dialog_Transparent);
        setContentView(R.layout.g_loading_dialog);
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void show() {
        final ImageView imageView = (ImageView) findViewById(R.id.loading);

        // Rotates the loading image by 30 degrees about every 80 ms while showing.
        imageView.post(new Runnable() {

            long lastTime = System.currentTimeMillis();
            int angle = 0;

            @Override
            public void run() {
                long currentTime = System.currentTimeMillis();
                long delay = 80 - (currentTime - lastTime);
                imageView.setImageLevel(angle);
                angle = (angle + 30)%360;
                if (isShowing()) {
                    imageView.postDelayed(this, delay <= 0 ? 0 : delay);
                }
                // Moves lastTime to when the next tick is due. For example, with lastTime 1080 and
                // a run at 1090, delay is 70 and lastTime becomes 1160, so a late tick shortens
                // the next wait.
                lastTime = currentTime + Math.max(delay, 0);
            }
        });
        super.show();
    }
}
