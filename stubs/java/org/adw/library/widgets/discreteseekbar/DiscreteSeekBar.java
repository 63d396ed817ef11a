// Stand-in for DiscreteSeekBar (org.adw.library:discrete-seekbar, not served here): a plain
// android.widget.SeekBar (range 0..100 by default) usable in layouts; getProgress()/setProgress(int)
// are SeekBar's own. Written from the app's callers.
package org.adw.library.widgets.discreteseekbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class DiscreteSeekBar extends SeekBar {

    public DiscreteSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
