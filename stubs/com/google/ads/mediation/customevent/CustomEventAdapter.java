package com.google.ads.mediation.customevent;

/*
 * Stand-in for the Google Mobile Ads SDK class of this name, which no registry reachable here
 * serves. Only the members that the project calls.
 */
public final class CustomEventAdapter {
}
