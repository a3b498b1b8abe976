/*
 * Inflates the statistics layout as a feature view and reports a fixed name as its state prefix.
 */
package com.telteno.ms.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telteno.ms.telteno_pc.R;

public class StatisticsFragment extends BaseFeatureView
{
    private final String fragmentName = "StatisticsFragment";
    
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.view_statistics, container, false);
        UiHelper.readTag(view);
        return view;
    }

    @Override
    final String getStatePrefix()
    {
        // Returns the constant name, so every instance uses the same state prefix.
        return fragmentName;
    }
}
