/*
 * Handles the number-selection dialog: the other-button index picks that entry of the fragment's
 * selectableNumbers, which goes into the trusted number field. It then dismisses the dialog and
 * clears the list, so onStop saves again; plain button results are ignored.
 */
package com.telteno.ms.ui;

class TrustedNumberSelectionListener implements AppDialog.IDialogListener
{
    private TrustedNumberFragment fragment;
    
    TrustedNumberSelectionListener(TrustedNumberFragment fragment)
    {
        super();
        this.fragment = fragment;
    }

    @Override
    public final void onButtonResult(int id, String tag)
    {
    }

    @Override
    public final void onOtherButton(int buttonIndex, String tag)
    {
        final String number = fragment.selectableNumbers.get(buttonIndex);
        fragment.trustedNumberEditText.setText(number);
        AppDialog.dismissDialog("trusted_number_selection", fragment.getActivity());
        fragment.selectableNumbers = null;
    }
}
