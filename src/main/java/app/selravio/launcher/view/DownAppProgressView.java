/*
 * Shows either a title or a percentage with a progress bar in the same space; each setter that
 * shows one group hides the other. The three child views are found in onFinishInflate, so the
 * setters work only on an inflated instance.
 */
package app.selravio.launcher.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.selravio.launcher.R;

public class DownAppProgressView extends RelativeLayout{

    private TextView titleView;
    private ProgressBar progressBar;
    private TextView progressText;

    public DownAppProgressView(Context context){
        this(context, null);
    }

    public DownAppProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DownAppProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate(){
        super.onFinishInflate();
        titleView = (TextView) findViewById(R.id.title_tv);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        progressText = (TextView) findViewById(R.id.progress_tv);
    }

    /**
     * -1 means no progress yet and shows the title instead; any other value, e.g. 42, shows "42%"
     * and sets the bar to 42, without clamping.
     */
    public void setProgress(int progress){
        if (progress == -1){
            titleView.setVisibility(VISIBLE);
            // INVISIBLE rather than GONE keeps each view's space, so the layout does not shift
            // when switching groups.
            progressText.setVisibility(INVISIBLE);
            progressBar.setVisibility(INVISIBLE);
        } else {
            titleView.setVisibility(INVISIBLE);
            progressText.setVisibility(VISIBLE);
            progressBar.setVisibility(VISIBLE);

            progressText.setText(String.format("%d%%", progress));
            progressBar.setProgress(progress);
        }
    }

    public void setTitle(int resId) {
        // -1 hides only the title and leaves the progress views as they were.
        if (resId == -1) {
            titleView.setVisibility(View.INVISIBLE);
        } else {
            progressText.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.INVISIBLE);

            titleView.setVisibility(View.VISIBLE);
            titleView.setText(resId);
        }
    }

    public void setTitle(String title) {
        // A null or empty string hides the title the same way.
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.INVISIBLE);
        } else {
            progressText.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.INVISIBLE);

            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }
    }
}
