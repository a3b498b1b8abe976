/*
 * Declares, with no implementation, what a fragment manager must offer: finding fragments by id or
 * tag, starting and flushing transactions, popping the back stack, checking saved state and
 * dumping diagnostics, all left to subclasses.
 */
package app.core;

import java.io.FileDescriptor;
import java.io.PrintWriter;

public abstract class FragmentManager {
    public abstract void popBackStack(int i);

    public abstract void dump(String str, FileDescriptor fileDescriptor, PrintWriter printWriter, String[] strArr);

    public abstract boolean executePendingTransactions();

    public abstract BaseFragment findFragmentById(int i);

    public abstract BaseFragment findFragmentByTag(String str);

    public abstract FragmentOwner beginTransaction();

    public abstract boolean isStateSaved();
}
