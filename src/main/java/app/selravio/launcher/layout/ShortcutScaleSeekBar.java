/*
 * A seek bar for a percentage between a minimum and a maximum. The SeekBar itself runs from 0 to
 * max - min, so minValue is subtracted when setting a value and added back when reporting one.
 * setRange fixes the offset, the bar length and the two labels, so it comes before setProgress.
 * Listeners get every change while dragging and one more call when the touch ends.
 */
package app.selravio.launcher.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.selravio.launcher.R;

public class ShortcutScaleSeekBar extends RelativeLayout {

    private SeekBar progressBar;    
    private TextView minLabel;
    private TextView maxLabel;
    /**
     * Offset between bar position and reported value; it stays 0 until setRange is called.
     */
    private int minValue;
    private OnScaleChangeListener listener;

    public ShortcutScaleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(getContext(), R.layout.shortcut_scale_seekbar, this);
    }

    @Override
    protected void onFinishInflate() {
        
        minLabel = (TextView)findViewById(R.id.min_progress_tv);
        maxLabel = (TextView)findViewById(R.id.max_progress_tv);
        progressBar = (SeekBar) findViewById(R.id.progress_seekbar);
        progressBar
                .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    public void onProgressChanged(SeekBar seekBar,
                            int progress, boolean fromUser) {
                        if (listener != null) {
                            // For example, with a range of 80 to 120, bar position 15 is reported
                            // as 95.
                            listener.onScaleChanged(ShortcutScaleSeekBar.this, progress + minValue);
                        }
                    }

                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    // Runs once when the finger lifts, which lets a listener hold expensive work
                    // until dragging ends.
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        if (listener != null) {
                            listener.onScaleFinished(ShortcutScaleSeekBar.this);
                        }
                    }
                });
    }

    /**
     * For example, 80 and 120 give a bar max of 40 and the labels "80%" and "120%".
     */
    public void setRange(int min, int max) {
      minValue = min;
      minLabel.setText(min + "%");     
      maxLabel.setText(max + "%");     
      progressBar.setMax(max - min);
    }
    
    /**
     * Takes a value in the min..max range. With a minimum of 80, the value 100 moves the bar to
     * 20.
     */
    public void setProgress(int progress) {
        progress = progress - minValue;
        progressBar.setProgress(progress);
    }

    public void setOnShortcutScaleSeekBarChangeListener(OnScaleChangeListener l) {
        listener = l;
    }  
  
    public interface OnScaleChangeListener {
        void onScaleChanged(ShortcutScaleSeekBar seekbar, int progress);
        
        void onScaleFinished(ShortcutScaleSeekBar seekbar);        
    }
    
}
