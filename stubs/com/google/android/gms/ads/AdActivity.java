package com.google.android.gms.ads;

import android.app.Activity;

/*
 * Stand-in for the Google Mobile Ads SDK class of this name, which no registry reachable here
 * serves. Only the members that the project calls.
 */
public class AdActivity extends Activity {
}
