package app.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the support library's fragment-hosting activity. Its fragments (BaseFragment) live
 * in the framework's fragment manager of this activity; every accessor hands out the app's
 * FragmentManager over it, and fragment tags of layouts that name a BaseFragment are inflated
 * here.
 */
public class Activity2 extends BaseActivity {
    private FragmentControllerImpl fragments;

    /** The host side of an Activity2, handed to what is configured from the activity. */
    public static class ConfigBuilder implements ViewProvider<Activity2> {
        public final Activity2 activity;

        public ConfigBuilder(Activity2 activity) {
            this.activity = activity;
        }
    }

    public FragmentControllerImpl getSupportFragmentManager() {
        if (fragments == null) {
            fragments = new FragmentControllerImpl(getFragmentManager());
        }
        return fragments;
    }

    public FragmentControllerImpl getFragmentController() {
        return getSupportFragmentManager();
    }

    public FragmentControllerImpl getProductDetails() {
        return getSupportFragmentManager();
    }

    public FragmentControllerImpl getHostFragmentManager() {
        return getSupportFragmentManager();
    }

    public FragmentControllerImpl getDialogManager() {
        return getSupportFragmentManager();
    }

    public FragmentControllerImpl getDialogFragmentManager() {
        return getSupportFragmentManager();
    }

    public FragmentControllerImpl getFragmentManagerCompat() {
        return getSupportFragmentManager();
    }

    public LoaderManagerCompat getLoaderManagerCompat() {
        return new LoaderManagerCompat(getLoaderManager());
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        if ("fragment".equals(name)) {
            View view = BaseFragment.inflate(getFragmentManager(), getLayoutInflater(), parent, context, attrs);
            if (view != null) {
                return view;
            }
        }
        return super.onCreateView(parent, name, context, attrs);
    }
}
