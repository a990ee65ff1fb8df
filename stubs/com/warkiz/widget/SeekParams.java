package com.warkiz.widget;

/** Stand-in for the IndicatorSeekBar library, which is not served here. */
public class SeekParams {
    /**
     * Unlike the library's, carries no float progress, thumb position or tick text.
     */
    public final IndicatorSeekBar seekBar;
    public final int progress;
    public final boolean fromUser;

    SeekParams(IndicatorSeekBar seekBar, int progress, boolean fromUser) {
        this.seekBar = seekBar;
        this.progress = progress;
        this.fromUser = fromUser;
    }
}
