/*
 * Adapts a BrowserSession to ViewState.ViewStateBase: it reports the session's enabled flag and
 * icon, and it forwards refresh to the session's addon service when one is set.
 */
package app.core;

import android.graphics.Bitmap;

final class MediaStateAdapter extends ViewState.ViewStateBase
{

	private BrowserSession owner;

	MediaStateAdapter(BrowserSession owner)
	{
		this.owner = owner;
	}

	@Override
	public final boolean isFlagSet()
	{
		return owner.enabled;
	}

	@Override
	public final void refreshSource()
	{
		if (!(owner.addonService == null))
		{
			owner.addonService.refresh();
		}
	}

	@Override
	public final Bitmap getImage()
	{
		return owner.icon;
	}

}
