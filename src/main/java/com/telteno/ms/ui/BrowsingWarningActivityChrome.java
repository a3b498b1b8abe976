package com.telteno.ms.ui;

/**
 * Browsing warning shown over the Chrome browser; a separate activity so that it has its own
 * manifest entry and task.
 */
public final class BrowsingWarningActivityChrome extends BrowsingWarningActivity
{
}
