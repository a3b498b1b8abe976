/*
 * Runs from the fragment's handler and opens dialog type 302 tagged trusted_number_selection. It
 * passes the fragment's current selectableNumbers as param1 and sends button presses to the given
 * listener.
 */
package com.telteno.ms.ui;

import android.os.Bundle;

class ShowSelectionDialogRunnable implements Runnable
{
    private TrustedNumberFragment fragment;
    private TrustedNumberSelectionListener dialogListener;
    
    ShowSelectionDialogRunnable(TrustedNumberFragment fragment, TrustedNumberSelectionListener dialogListener)
    {
        super();
        this.fragment = fragment;
        this.dialogListener = dialogListener;
    }

    @Override
    public void run()
    {
        Bundle args = new Bundle();
        args.putStringArrayList("param1", fragment.selectableNumbers);
        AppDialog.showTypeFourDialog(302, args,
            "trusted_number_selection", fragment.getActivity(), dialogListener);
    }
}
