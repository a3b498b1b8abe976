package app.core;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the support library's Fragment, under the name the app uses. The work is handed on
 * to a framework android.app.Fragment (the peer) that the framework FragmentManager adds,
 * restores and drives through its lifecycle; the peer forwards every callback here. Each base
 * callback runs the framework's own part, as the support Fragment's did, so an override that
 * calls super gets it.
 */
public class BaseFragment {
    static final String KEY_CLASS = "app.core.BaseFragment.class";
    static final String KEY_ARGS = "app.core.BaseFragment.args";
    static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    /** The view made by onCreateView, while it lives. */
    public View view;
    Fragment peer;
    private Bundle arguments;
    private boolean superCall;
    /** Id of the layout's fragment tag, for fragments that a layout declares. */
    int layoutId = View.NO_ID;
    boolean fromLayout;

    public BaseFragment() {
    }

    /** The framework fragment that stands for this one, made on first use. */
    final Fragment peer() {
        if (peer == null) {
            peer = createPeer();
            Bundle state = new Bundle();
            state.putString(KEY_CLASS, getClass().getName());
            state.putBundle(KEY_ARGS, arguments);
            peer.setArguments(state);
            ((Holder) peer).bind(this);
        }
        return peer;
    }

    Fragment createPeer() {
        return new Peer();
    }

    /** The fragment that a framework fragment stands for, or null for a foreign one. */
    static BaseFragment of(Fragment fragment) {
        return fragment instanceof Holder ? ((Holder) fragment).owner() : null;
    }

    /** Makes the fragment a restored peer stands for, from the class name it keeps. */
    static BaseFragment restore(Fragment peer) {
        Bundle state = peer.getArguments();
        try {
            BaseFragment fragment = (BaseFragment) Class.forName(state.getString(KEY_CLASS)).newInstance();
            fragment.peer = peer;
            fragment.arguments = state.getBundle(KEY_ARGS);
            return fragment;
        } catch (Exception e) {
            throw new IllegalStateException("Unable to instantiate fragment " + state.getString(KEY_CLASS), e);
        }
    }

    public static BaseFragment instantiate(Context context, String className, Bundle args) {
        try {
            BaseFragment fragment = (BaseFragment) Class.forName(className, true, context.getClassLoader()).newInstance();
            if (args != null) {
                fragment.setArguments(args);
            }
            return fragment;
        } catch (Exception e) {
            throw new IllegalStateException("Unable to instantiate fragment " + className, e);
        }
    }

    /** True once; set by a base callback just before it hands on to the peer's framework part. */
    final boolean takeSuperCall() {
        boolean result = superCall;
        superCall = false;
        return result;
    }

    final Fragment superCall() {
        superCall = true;
        return peer();
    }

    // ---- state and host

    public final Activity2 getActivity() {
        Activity activity = peer().getActivity();
        return activity instanceof Activity2 ? (Activity2) activity : null;
    }

    public final Activity2 getHostActivity() {
        return getActivity();
    }

    public final Context getHostContext() {
        return getActivity();
    }

    public final Context getContext() {
        return peer().getContext();
    }

    public final Resources getResources() {
        return peer().getResources();
    }

    public final Resources getHostResources() {
        return getResources();
    }

    public final CharSequence getText(int resId) {
        return getResources().getText(resId);
    }

    public final String getString(int resId) {
        return getResources().getString(resId);
    }

    public final String getString(int resId, Object... formatArgs) {
        return getResources().getString(resId, formatArgs);
    }

    public final String getLocalizedString(int resId) {
        return getString(resId);
    }

    public final String localizedString(int resId) {
        return getString(resId);
    }

    public final String resolveString(int resId) {
        return getString(resId);
    }

    public final String getFormattedString(int resId, Object... formatArgs) {
        return getString(resId, formatArgs);
    }

    public final String formatLocalized(int resId, Object... formatArgs) {
        return getString(resId, formatArgs);
    }

    public View getView() {
        return view;
    }

    public final FragmentControllerImpl getFragmentManager() {
        android.app.FragmentManager manager = peer().getFragmentManager();
        return manager == null ? null : new FragmentControllerImpl(manager);
    }

    public final FragmentControllerImpl getProductDetails() {
        return getFragmentManager();
    }

    public final FragmentControllerImpl getChildFragmentManager() {
        return new FragmentControllerImpl(peer().getChildFragmentManager());
    }

    public final BaseFragment getParentFragment() {
        return of(peer().getParentFragment());
    }

    public final LoaderManagerCompat getLoaderManager() {
        return new LoaderManagerCompat(peer().getLoaderManager());
    }

    public void setArguments(Bundle args) {
        arguments = args;
        if (peer != null) {
            peer.getArguments().putBundle(KEY_ARGS, args);
        }
    }

    public final Bundle getArguments() {
        return arguments;
    }

    public final String getTag() {
        return peer().getTag();
    }

    public final int getId() {
        return layoutId != View.NO_ID ? layoutId : peer().getId();
    }

    public final boolean isAdded() {
        return peer().isAdded();
    }

    public final boolean isAttached() {
        return isAdded();
    }

    /** Throws when the fragment has no host to work with. */
    public final void ensureReady() {
        if (!isAdded()) {
            throw new IllegalStateException("Fragment " + this + " not attached to an activity.");
        }
    }

    /** Added to its host and holding its view. */
    public final boolean isReady() {
        return isAdded() && view != null;
    }

    public final boolean isDetached() {
        return peer().isDetached();
    }

    public final boolean isDetachedFromHost() {
        return isDetached();
    }

    public final boolean isRemoving() {
        return peer().isRemoving();
    }

    public final boolean isResumed() {
        return peer().isResumed();
    }

    public final boolean isVisible() {
        return peer().isVisible();
    }

    public final boolean isHidden() {
        return peer().isHidden();
    }

    public final boolean isInLayout() {
        return fromLayout;
    }

    public final boolean isStateSaved() {
        return peer().isStateSaved();
    }

    public final boolean getRetainInstance() {
        return peer().getRetainInstance();
    }

    public final void setRetainInstance(boolean retain) {
        peer().setRetainInstance(retain);
    }

    public final void setHasOptionsMenu(boolean hasMenu) {
        peer().setHasOptionsMenu(hasMenu);
    }

    public final void registerForContextMenu(View view) {
        peer().registerForContextMenu(view);
    }

    public final LayoutInflater getLayoutInflater() {
        return peer().getLayoutInflater();
    }

    /**
     * Started through the peer, so the framework hands the result to this fragment's
     * onActivityResult, whichever activity hosts it.
     */
    public void startActivityForResult(Intent intent, int requestCode) {
        Activity activity = peer().getActivity();
        if (activity == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to Activity");
        }
        peer().startActivityForResult(intent, requestCode);
    }

    public final void startPageForResult(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }

    public void startActivity(Intent intent) {
        peer().startActivity(intent);
    }

    public final void launchIntent(Intent intent) {
        startActivity(intent);
    }

    public final void startPage(Intent intent) {
        startActivity(intent);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" + Integer.toHexString(System.identityHashCode(this)) + "}";
    }

    // ---- lifecycle; each base part is the framework's

    public void onAttach(Activity activity) {
        superCall().onAttach(activity);
    }

    public void onCreate(Bundle savedInstanceState) {
        superCall().onCreate(savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return superCall().onCreateView(inflater, container, savedInstanceState);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        superCall().onViewCreated(view, savedInstanceState);
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        superCall().onActivityCreated(savedInstanceState);
    }

    public void onStart() {
        superCall().onStart();
    }

    public void onResume() {
        superCall().onResume();
    }

    public void onPause() {
        superCall().onPause();
    }

    public void onStop() {
        superCall().onStop();
    }

    public void onDestroyView() {
        superCall().onDestroyView();
    }

    public void onDestroy() {
        superCall().onDestroy();
    }

    public void onDetach() {
        superCall().onDetach();
    }

    public void onSaveInstanceState(Bundle outState) {
        superCall().onSaveInstanceState(outState);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        superCall().onActivityResult(requestCode, resultCode, data);
    }

    public void onHiddenChanged(boolean hidden) {
        superCall().onHiddenChanged(hidden);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        superCall().onConfigurationChanged(newConfig);
    }

    public void onLowMemory() {
        superCall().onLowMemory();
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        superCall().onCreateOptionsMenu(menu, inflater);
    }

    public void onPrepareOptionsMenu(Menu menu) {
        superCall().onPrepareOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        return superCall().onOptionsItemSelected(item);
    }

    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        superCall().onCreateContextMenu(menu, v, menuInfo);
    }

    public boolean onContextItemSelected(MenuItem item) {
        return superCall().onContextItemSelected(item);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        superCall().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    // ---- the peer side

    /** What both peer kinds share: the fragment they stand for. */
    interface Holder {
        BaseFragment owner();

        void bind(BaseFragment owner);
    }

    /** Keeps the view that a layout's fragment tag made; the framework gets it from here. */
    final View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (fromLayout && view != null) {
            return view;
        }
        view = onCreateView(inflater, container, savedInstanceState);
        return view;
    }

    /**
     * Makes a fragment of a layout's fragment tag (class or android:name naming a BaseFragment)
     * in the given manager, creates its view at once and returns it; null when the tag names
     * something else.
     */
    static View inflate(android.app.FragmentManager manager, LayoutInflater parentInflater, View parent, Context context, AttributeSet attrs) {
        String className = attrs.getAttributeValue(null, "class");
        if (className == null) {
            className = attrs.getAttributeValue(ANDROID_NS, "name");
        }
        if (className == null) {
            return null;
        }
        try {
            if (!BaseFragment.class.isAssignableFrom(Class.forName(className, false, context.getClassLoader()))) {
                return null;
            }
        } catch (ClassNotFoundException e) {
            return null;
        }
        int id = attrs.getAttributeResourceValue(ANDROID_NS, "id", View.NO_ID);
        String tag = attrs.getAttributeValue(ANDROID_NS, "tag");
        String key = tag != null ? tag : "app.core.layout:" + id;
        BaseFragment fragment = of(manager.findFragmentByTag(key));
        if (fragment == null) {
            fragment = instantiate(context, className, null);
            fragment.layoutId = id;
            fragment.fromLayout = true;
            manager.beginTransaction().add(fragment.peer(), key).commitNowAllowingStateLoss();
        } else {
            fragment.layoutId = id;
            fragment.fromLayout = true;
            fragment.view = null;
        }
        View result = fragment.view;
        if (result == null) {
            // Not made yet by the framework (it makes it here only when the manager is past
            // creation).
            LayoutInflater inflater = fragment.isAdded() ? fragment.peer.getLayoutInflater() : parentInflater;
            result = fragment.onCreateView(inflater, parent instanceof ViewGroup ? (ViewGroup) parent : null, null);
        }
        if (result == null) {
            throw new IllegalStateException("Fragment " + className + " did not create a view.");
        }
        fragment.view = result;
        if (id != View.NO_ID) {
            result.setId(id);
        }
        if (result.getTag() == null) {
            result.setTag(tag);
        }
        return result;
    }

    /** Lets fragment tags in a fragment's own layout make child fragments. */
    static LayoutInflater childInflater(final Fragment peer, LayoutInflater inflater) {
        final LayoutInflater result = inflater.cloneInContext(inflater.getContext());
        result.setFactory2(new LayoutInflater.Factory2() {
            @Override
            public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
                return "fragment".equals(name) ? inflate(peer.getChildFragmentManager(), result, parent, context, attrs) : null;
            }

            @Override
            public View onCreateView(String name, Context context, AttributeSet attrs) {
                return onCreateView(null, name, context, attrs);
            }
        });
        return result;
    }

    /** The framework fragment behind a BaseFragment; restored by the framework by this name. */
    public static class Peer extends Fragment implements Holder {
        private BaseFragment owner;

        @Override
        public final BaseFragment owner() {
            if (owner == null) {
                owner = restore(this);
            }
            return owner;
        }

        @Override
        public final void bind(BaseFragment owner) {
            this.owner = owner;
        }

        @Override
        public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
            return childInflater(this, super.onGetLayoutInflater(savedInstanceState));
        }

        @Override
        public void onAttach(Activity activity) {
            if (owner().takeSuperCall()) super.onAttach(activity); else owner().onAttach(activity);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            if (owner().takeSuperCall()) super.onCreate(savedInstanceState); else owner().onCreate(savedInstanceState);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            if (owner().takeSuperCall()) return super.onCreateView(inflater, container, savedInstanceState);
            return owner().createView(inflater, container, savedInstanceState);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            if (owner().takeSuperCall()) super.onViewCreated(view, savedInstanceState); else owner().onViewCreated(view, savedInstanceState);
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            if (owner().takeSuperCall()) super.onActivityCreated(savedInstanceState); else owner().onActivityCreated(savedInstanceState);
        }

        @Override
        public void onStart() {
            if (owner().takeSuperCall()) super.onStart(); else owner().onStart();
        }

        @Override
        public void onResume() {
            if (owner().takeSuperCall()) super.onResume(); else owner().onResume();
        }

        @Override
        public void onPause() {
            if (owner().takeSuperCall()) super.onPause(); else owner().onPause();
        }

        @Override
        public void onStop() {
            if (owner().takeSuperCall()) super.onStop(); else owner().onStop();
        }

        @Override
        public void onDestroyView() {
            if (owner().takeSuperCall()) {
                super.onDestroyView();
            } else {
                owner().onDestroyView();
                owner().view = null;
            }
        }

        @Override
        public void onDestroy() {
            if (owner().takeSuperCall()) super.onDestroy(); else owner().onDestroy();
        }

        @Override
        public void onDetach() {
            if (owner().takeSuperCall()) super.onDetach(); else owner().onDetach();
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            if (owner().takeSuperCall()) super.onSaveInstanceState(outState); else owner().onSaveInstanceState(outState);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (owner().takeSuperCall()) super.onActivityResult(requestCode, resultCode, data); else owner().onActivityResult(requestCode, resultCode, data);
        }

        @Override
        public void onHiddenChanged(boolean hidden) {
            if (owner().takeSuperCall()) super.onHiddenChanged(hidden); else owner().onHiddenChanged(hidden);
        }

        @Override
        public void onConfigurationChanged(Configuration newConfig) {
            if (owner().takeSuperCall()) super.onConfigurationChanged(newConfig); else owner().onConfigurationChanged(newConfig);
        }

        @Override
        public void onLowMemory() {
            if (owner().takeSuperCall()) super.onLowMemory(); else owner().onLowMemory();
        }

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            if (owner().takeSuperCall()) super.onCreateOptionsMenu(menu, inflater); else owner().onCreateOptionsMenu(menu, inflater);
        }

        @Override
        public void onPrepareOptionsMenu(Menu menu) {
            if (owner().takeSuperCall()) super.onPrepareOptionsMenu(menu); else owner().onPrepareOptionsMenu(menu);
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            return owner().takeSuperCall() ? super.onOptionsItemSelected(item) : owner().onOptionsItemSelected(item);
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            if (owner().takeSuperCall()) super.onCreateContextMenu(menu, v, menuInfo); else owner().onCreateContextMenu(menu, v, menuInfo);
        }

        @Override
        public boolean onContextItemSelected(MenuItem item) {
            return owner().takeSuperCall() ? super.onContextItemSelected(item) : owner().onContextItemSelected(item);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (owner().takeSuperCall()) super.onRequestPermissionsResult(requestCode, permissions, grantResults); else owner().onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
