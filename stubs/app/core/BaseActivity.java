package app.core;

import android.app.Activity;

/**
 * Stand-in for the support library's base activity. Its hook onResumeFragments runs after every
 * resume, once the fragments have resumed too, which is where work is done that must not run
 * while the activity's state may still be restored.
 */
public class BaseActivity extends Activity {
    @Override
    protected void onPostResume() {
        super.onPostResume();
        onResumeFragments();
    }

    /** Brings the fragments up to date: runs the transactions still pending. */
    protected void onResumeFragments() {
        getFragmentManager().executePendingTransactions();
    }
}
