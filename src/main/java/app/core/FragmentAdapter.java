/*
 * Abstract base for pager adapters built on fragments: subclasses give the count and view
 * matching, must override instantiateItem and destroyItem, and notifyDataSetChanged alerts
 * observers registered on the shared observable.
 */
package app.core;

import android.app.Fragment;
import android.database.DataSetObservable;
import android.support.v4.view.ViewPager;
import android.view.View;

public abstract class FragmentAdapter {
	public DataSetObservable observable = new DataSetObservable();

	public abstract int getCount();

	public void startUpdate(Fragment fragment) {
	}

	public abstract boolean isViewFromObject(View view, Fragment object);

	/**
	 * The default throws, so a subclass that leaves this out fails on first use.
	 */
	public Fragment instantiateItem(ViewPager pager, int position) {
		throw new UnsupportedOperationException("Required method instantiateItem was not overridden");
	}

	public void destroyItem(Fragment fragment) {
		throw new UnsupportedOperationException("Required method destroyItem was not overridden");
	}

	public void finishUpdate() {
	}

	public final void notifyDataSetChanged() {
		observable.notifyChanged();
	}
}
