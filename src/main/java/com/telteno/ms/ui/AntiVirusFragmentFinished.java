/*
 * Shows a finished scan with a green status image, using the layout built by
 * AntiVirusBaseFragmentScanResults and passing false to updateInfectionsButton. The Done button
 * posts an AntiVirusBaseFragmentScanResults$1 built for this fragment onto the UI thread; other
 * clicks are ignored.
 */
package com.telteno.ms.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telteno.ms.telteno_pc.R;

public class AntiVirusFragmentFinished extends AntiVirusBaseFragmentScanResults implements View.OnClickListener {
    
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
        final View result = super.onCreateView(inflater, container, savedInstanceState);
        
        scanStatusImage.setImageResource(R.drawable.icon_status_green);
        
        updateInfectionsButton(false);
        
        return result;        
    }

    @Override
    public void onClick(View v) {
    	
        switch (v.getId()) {
        case R.id.buttonDone:
            getActivity().runOnUiThread(new AntiVirusBaseFragmentScanResults$1(this));
            break;
        }
    }
}
