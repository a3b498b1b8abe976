package app.core;

import android.os.Build;
import android.view.LayoutInflater;

/**
 * Each implementation class only forwards to a different helper, so choosing by SDK level changes
 * which helper installs the factory.
 */
public class LayoutInflaterCompat
{
	static Impl impl;

	/**
	 * Picks the implementation once, at class load, from the running SDK level: 21 and up, then 11
	 * to 20, then the base path for anything older.
	 */
	static
	{
		int sdkInt;
		if((sdkInt = Build.VERSION.SDK_INT) >= 21)
		{
			impl = new Api21Impl();
		}
		else if(sdkInt >= 11)
		{
			impl = new Api11Impl();
		}
		else
		{
			impl = new BaseImpl();
		}
	}

	public static void setFactory(LayoutInflater layoutinflater, InflaterFactory inflaterfactory)
	{
		impl.setFactory(layoutinflater, inflaterfactory);
	}

	static class BaseImpl implements Impl{
		BaseImpl(){
		};

		@Override
		public void setFactory(LayoutInflater layoutinflater1, InflaterFactory inflaterfactory1)
		{
			FactoryBase.setFactory(layoutinflater1,inflaterfactory1);
		}
	}

	static class Api11Impl extends BaseImpl{
		Api11Impl(){
		};

		@Override
		public void setFactory(LayoutInflater layoutinflater1, InflaterFactory inflaterfactory1)
		{
			FactoryApi11.setFactory(layoutinflater1,inflaterfactory1);
		}
	}

	static class Api21Impl extends Api11Impl{
		Api21Impl(){
		};

		@Override
		public void setFactory(LayoutInflater layoutinflater1, InflaterFactory inflaterfactory1)
		{
			FactoryApi21.setFactory(layoutinflater1,inflaterfactory1);
		}
	}

	interface Impl
	{
		public abstract void setFactory(LayoutInflater layoutinflater, InflaterFactory inflaterfactory);
	}

}
