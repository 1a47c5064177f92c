/*
 * Reference-counts show requests so that overlapping tasks share one progress bar: the bar appears
 * on the first VISIBLE call and hides, bringing back the optional refresh image, only when GONE
 * calls bring the count back to zero.
 */
package com.prilero.android.orkutdroid.utility;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

public final class ProgressBarMonitor {
    private final ImageView refreshImg;
    private ProgressBar progressBar;
    private int count = 0;

    public ProgressBarMonitor(final ProgressBar progressBar, final ImageView refreshImg) {
        this.progressBar = progressBar;
        this.refreshImg = refreshImg;
    }

    /**
     * Other values such as INVISIBLE are ignored. VISIBLE, VISIBLE, GONE leaves the bar shown with
     * count 1, and a second GONE hides it; further GONE calls keep count at zero and hide it
     * again.
     */
    public final void setVisibility(final int visibility) {
        if (visibility == View.VISIBLE) {
            if (count == 0) {
                if(refreshImg != null) {
                    refreshImg.setVisibility(View.GONE);
                }
                progressBar.setVisibility(View.VISIBLE);
            }
            ++count;
        }
        else if (visibility == View.GONE) {
            if (count > 0) {
                --count;
            }
            if (count == 0) {
                progressBar.setVisibility(View.GONE);
                if(refreshImg != null) {
                    refreshImg.setVisibility(View.VISIBLE);
                }
            }

        }
    }
}
