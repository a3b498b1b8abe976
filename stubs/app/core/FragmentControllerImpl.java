package app.core;

import android.app.Fragment;

import java.io.FileDescriptor;
import java.io.PrintWriter;

/**
 * Stand-in for the support library's fragment manager implementation: the app's FragmentManager
 * over a framework android.app.FragmentManager, which does the work. Every accessor of Activity2
 * and BaseFragment hands out one of these.
 */
public class FragmentControllerImpl extends FragmentManager {
    final android.app.FragmentManager manager;

    public FragmentControllerImpl(android.app.FragmentManager manager) {
        this.manager = manager;
    }

    /** Pops the back stack down to the entry with this id (as commit returned it). */
    @Override
    public void popBackStack(int id) {
        manager.popBackStack(id, 0);
    }

    public void popBackStack() {
        manager.popBackStack();
    }

    public int getBackStackEntryCount() {
        return manager.getBackStackEntryCount();
    }

    @Override
    public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        manager.dump(prefix, fd, writer, args);
    }

    @Override
    public boolean executePendingTransactions() {
        return manager.executePendingTransactions();
    }

    /** Also finds fragments that a layout's fragment tag made, by that tag's id. */
    @Override
    public BaseFragment findFragmentById(int id) {
        BaseFragment fragment = BaseFragment.of(manager.findFragmentById(id));
        if (fragment == null) {
            for (Fragment peer : manager.getFragments()) {
                BaseFragment candidate = BaseFragment.of(peer);
                if (candidate != null && candidate.layoutId == id) {
                    return candidate;
                }
            }
        }
        return fragment;
    }

    @Override
    public BaseFragment findFragmentByTag(String tag) {
        return BaseFragment.of(manager.findFragmentByTag(tag));
    }

    @Override
    public FragmentOwner beginTransaction() {
        return new FragmentOwner(manager.beginTransaction());
    }

    public FragmentOwner getFragmentOwner() {
        return beginTransaction();
    }

    @Override
    public boolean isStateSaved() {
        return manager.isStateSaved();
    }

    public boolean isDestroyed() {
        return manager.isDestroyed();
    }
}
