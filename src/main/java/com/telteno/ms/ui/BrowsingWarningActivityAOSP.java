package com.telteno.ms.ui;

/**
 * Browsing warning shown over the stock browser; a separate activity so that it has its own
 * manifest entry and task.
 */
public final class BrowsingWarningActivityAOSP extends BrowsingWarningActivity
{
}
