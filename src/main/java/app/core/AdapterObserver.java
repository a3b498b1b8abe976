package app.core;

import android.database.DataSetObserver;

final class AdapterObserver extends DataSetObserver
{
	private AdapterOwner owner;

	AdapterObserver(AdapterOwner adapterowner)
	{
		super();
		owner = adapterowner;
	}

	@Override
	public final void onChanged()
	{
		super.onChanged();
		owner.refresh(-1);
	}

	@Override
	public final void onInvalidated()
	{
		super.onInvalidated();
	}
}
