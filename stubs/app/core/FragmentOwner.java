package app.core;

import android.app.FragmentTransaction;

/**
 * Stand-in for the support library's fragment transaction, over a framework FragmentTransaction
 * that does the work. Commits run asynchronously on the main thread, as the framework's do.
 */
public class FragmentOwner {
    final FragmentTransaction transaction;

    FragmentOwner(FragmentTransaction transaction) {
        this.transaction = transaction;
    }

    public FragmentOwner add(BaseFragment fragment, String tag) {
        transaction.add(fragment.peer(), tag);
        return this;
    }

    public FragmentOwner add(int containerViewId, BaseFragment fragment) {
        transaction.add(containerViewId, fragment.peer());
        return this;
    }

    public FragmentOwner add(int containerViewId, BaseFragment fragment, String tag) {
        transaction.add(containerViewId, fragment.peer(), tag);
        return this;
    }

    public FragmentOwner replace(int containerViewId, BaseFragment fragment) {
        transaction.replace(containerViewId, fragment.peer());
        return this;
    }

    public FragmentOwner replace(int containerViewId, BaseFragment fragment, String tag) {
        transaction.replace(containerViewId, fragment.peer(), tag);
        return this;
    }

    public FragmentOwner remove(BaseFragment fragment) {
        transaction.remove(fragment.peer());
        return this;
    }

    public FragmentOwner hide(BaseFragment fragment) {
        transaction.hide(fragment.peer());
        return this;
    }

    public FragmentOwner show(BaseFragment fragment) {
        transaction.show(fragment.peer());
        return this;
    }

    public FragmentOwner detach(BaseFragment fragment) {
        transaction.detach(fragment.peer());
        return this;
    }

    public FragmentOwner attach(BaseFragment fragment) {
        transaction.attach(fragment.peer());
        return this;
    }

    public FragmentOwner addToBackStack(String name) {
        transaction.addToBackStack(name);
        return this;
    }

    public FragmentOwner setTransition(int transit) {
        transaction.setTransition(transit);
        return this;
    }

    public FragmentOwner setCustomAnimations(int enter, int exit) {
        transaction.setCustomAnimations(enter, exit);
        return this;
    }

    public boolean isEmpty() {
        return transaction.isEmpty();
    }

    public int commit() {
        return transaction.commit();
    }

    public int commitAllowingStateLoss() {
        return transaction.commitAllowingStateLoss();
    }

    public void commitNow() {
        transaction.commitNow();
    }
}
