// Stand-in for the IndicatorSeekBar library (not served here): a plain SeekBar that reports SeekParams.
package com.warkiz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class IndicatorSeekBar extends SeekBar {
    /** The listener type, also reachable as IndicatorSeekBar.OnSeekChangeListener. */
    public interface OnSeekChangeListener extends com.warkiz.widget.OnSeekChangeListener {
    }

    public IndicatorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSeekChangeListener(final com.warkiz.widget.OnSeekChangeListener listener) {
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                SeekParams params = new SeekParams(IndicatorSeekBar.this);
                params.progress = progress;
                params.progressFloat = progress;
                params.fromUser = fromUser;
                // Derives the thumb position and tick text from progress alone in this stub, while
                // the library reports the tick index and the tick's own label.
                params.thumbPosition = progress - getMin();
                params.tickText = String.valueOf(progress);
                listener.onSeeking(params);
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
                listener.onStartTrackingTouch(IndicatorSeekBar.this);
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                listener.onStopTrackingTouch(IndicatorSeekBar.this);
            }
        });
    }
}
