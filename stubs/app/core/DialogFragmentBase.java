package app.core;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the support library's DialogFragment, under the name the app uses. Its peer is a
 * framework android.app.DialogFragment, which makes, shows and dismisses the dialog and removes
 * the fragment when the dialog goes.
 */
public class DialogFragmentBase extends BaseFragment {
    public static final int STYLE_NORMAL = DialogFragment.STYLE_NORMAL;
    public static final int STYLE_NO_TITLE = DialogFragment.STYLE_NO_TITLE;
    public static final int STYLE_NO_FRAME = DialogFragment.STYLE_NO_FRAME;
    public static final int STYLE_NO_INPUT = DialogFragment.STYLE_NO_INPUT;

    public DialogFragmentBase() {
    }

    @Override
    final android.app.Fragment createPeer() {
        return new DialogPeer();
    }

    final DialogFragment dialogPeer() {
        return (DialogFragment) peer();
    }

    /** A dialog fragment shows its view in a dialog. */
    protected final void initDialog() {
        dialogPeer().setShowsDialog(true);
    }

    /** The user may cancel the dialog with the back key. */
    protected final void configureDialog() {
        dialogPeer().setCancelable(true);
    }

    /** Progress dialogs stay up until the work ends: the user can't cancel them. */
    protected final void applyProgressStyle() {
        dialogPeer().setCancelable(false);
    }

    /** The dialog is kept across the host's recreation. */
    protected final void applyCommonSettings() {
        setRetainInstance(true);
    }

    /** Whether the dialog outlives its view (kept across recreation). */
    protected final boolean isDialogReady() {
        return getRetainInstance();
    }

    public void setStyle(int style, int theme) {
        dialogPeer().setStyle(style, theme);
    }

    public int getTheme() {
        return dialogPeer().getTheme();
    }

    public final Dialog getDialog() {
        return dialogPeer().getDialog();
    }

    public final void setCancelable(boolean cancelable) {
        dialogPeer().setCancelable(cancelable);
    }

    public final boolean isCancelable() {
        return dialogPeer().isCancelable();
    }

    public final void setShowsDialog(boolean showsDialog) {
        dialogPeer().setShowsDialog(showsDialog);
    }

    public final boolean getShowsDialog() {
        return dialogPeer().getShowsDialog();
    }

    public void show(FragmentManager manager, String tag) {
        show(manager.beginTransaction(), tag);
    }

    public final void showDialog(FragmentManager manager, String tag) {
        show(manager, tag);
    }

    public int show(FragmentOwner transaction, String tag) {
        return dialogPeer().show(transaction.transaction, tag);
    }

    public void dismiss() {
        dialogPeer().dismiss();
    }

    public void dismissAllowingStateLoss() {
        dialogPeer().dismissAllowingStateLoss();
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return ((DialogFragment) superCall()).onCreateDialog(savedInstanceState);
    }

    public void onCancel(DialogInterface dialog) {
        ((DialogFragment) superCall()).onCancel(dialog);
    }

    public void onDismiss(DialogInterface dialog) {
        ((DialogFragment) superCall()).onDismiss(dialog);
    }

    public static class DialogPeer extends DialogFragment implements Holder {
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

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            if (owner().takeSuperCall()) return super.onCreateDialog(savedInstanceState);
            return ((DialogFragmentBase) owner()).onCreateDialog(savedInstanceState);
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            if (owner().takeSuperCall()) super.onCancel(dialog); else ((DialogFragmentBase) owner()).onCancel(dialog);
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            if (owner().takeSuperCall()) super.onDismiss(dialog); else ((DialogFragmentBase) owner()).onDismiss(dialog);
        }
    }
}
