/*
 * When run, calls the static ViewPager method named ˊ with the held pager, then the pager's
 * instance method ˊ with its own ˊ field.
 */
package app.core;

import android.support.v4.view.ViewPager;

/*
 * Updates the pager state when run
 */
public final class PagerRunnable implements Runnable {

    final ViewPager pager;

    public PagerRunnable(ViewPager pager) {
        this.pager = pager;
    }

    @Override
    public void run() {
        ViewPager.ˊ(this.pager);
        ViewPager pager = this.pager;
        pager.ˊ(pager.ˊ);
    }

}
