/*
 * Shows a progress bar with a text line that is rebuilt from a format string on every update.
 * updateProgress moves the bar and stores the value, then posts message 1; the handler later
 * formats progress, max and a whole-number percent into the message view.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.selravio.launcher.R;

import java.text.NumberFormat;

public class ProgressDialog2 extends CustomDialog {

    protected int max = 100;

    protected ProgressBar progressBar;
    protected int progress;
    protected NumberFormat percentFormat;

    protected Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // Progress 37 with max 100 gives 0.37, shown as 37% because fraction digits are
                // capped at zero.
                String percent = percentFormat.format(progress * 1.0f / max);

                String percentMessage = String.format(message.toString(),
                        progress, max, percent);

                messageView.setText(percentMessage);
            }
        }

    };

    public ProgressDialog2(Context context) {
        super(context);

        View contentView = inflateCustomView(R.layout.dialog_content_progress);
        messageView = (TextView) contentView.findViewById(R.id.txt_message);
        progressBar = (ProgressBar) contentView.findViewById(R.id.pgb_progress);

        percentFormat = NumberFormat.getPercentInstance();
        percentFormat.setMaximumFractionDigits(0);

    }

    /**
     * The format (progress, max, percent) that each update shows in place of the message.
     */
    public void setProgressFormat(String format) {
        // Placeholders receive progress, max and the percent string in that order, such as %1$d of
        // %2$d (%3$s).
        message = format;
    }

    public void updateProgress(int progress) {
        progressBar.setProgress(progress);
        this.progress = progress;
        sendProgressMessage();
    }

    protected void sendProgressMessage() {
        handler.sendEmptyMessage(1);
    }
}
