package com.telteno.ms.settings;

import android.util.Patterns;

import com.telteno.ms.settings.ApplicationSettings.Key;
import com.telteno.ms.settings.remote.FeatureRemoteSettingHandler;

public abstract class RemoteAppSettingItem<E> extends FeatureRemoteSettingHandler.RemoteSettingItem<E>
{
	protected final ApplicationSettings.Key keys[];
	
	public RemoteAppSettingItem(Key... key)
	{
		super();
		this.keys = key;
	}
	
	@Override
	public boolean applySettings()
	{
		boolean changed = false;
		
		if( keys == null || keys.length == 0 )
		{
			return changed;
		}

		ApplicationSettings appSettings = ApplicationSettings.getInstance();
		
		if( enabled != null )
		{
			for (Key key : keys)
			{
				changed = appSettings.setBooleanField( key, enabled ) || changed;
			}
		}
		return changed;
	}
	
	public static class RemoteAppSettingIntegerItem extends RemoteAppSettingItem<Integer>
	{
		private final int maxValue;
		private final int minValue;
		
		public RemoteAppSettingIntegerItem(int minValue, int maxValue, Key... keys)
		{
			super(keys);
			this.minValue = minValue;
			this.maxValue = maxValue;
		}
		
		@Override
		protected final boolean applyValue(String value)
		{
			this.value = null;
			if( value == null || value.length() <= 0 )
			{
				return false;
			}
			try
			{
				this.value = Integer.parseInt(value);
				if( this.value < minValue || this.value > maxValue )
				{
					this.value = null;
				}
			}
			catch (NumberFormatException e)
			{
				
			}
			return (this.value != null);
		}

		public boolean applyIntegerSettings()
		{
			boolean changed = false;
			
			if( keys == null || keys.length == 0 )
			{
				return changed;
			}

			ApplicationSettings appSettings = ApplicationSettings.getInstance();
			
			if( value != null )
			{
				for (final ApplicationSettings.Key key : keys)
				{
					final Integer integerValue = appSettings.getInteger(key);
					if( integerValue != null && integerValue.intValue() != value.intValue() )
					{
						changed = appSettings.setInteger(key, value) || changed;
					}
				}
			}
			return changed;
		}
	}
	
	public static class RemoteAppSettingStringItem extends RemoteAppSettingItem<String>
	{
		public RemoteAppSettingStringItem(Key key)
		{
			super(key);
		}

		@Override
		protected boolean applyValue(String value)
		{
			if( value == null || value.length() == 0 )
			{
				this.value = null;
				return false;
			}
			else
			{
				this.value = value;
				return true;
			}
		}
	}
	
	public static class EmailAddressItem extends RemoteAppSettingStringItem
	{
		private final int maxLength = 120;
		
		public EmailAddressItem()
		{
			super(Key.EMAIL_ADDRESS);
		}

		@Override
		protected final boolean applyValue(String value)
		{
			if( value == null || value.length() > maxLength || (!"null".equals(value) && !value.equals("") && !Patterns.EMAIL_ADDRESS.matcher(value).matches()) )
			{
				this.value = null;
				return false;
			}
			else
			{
				this.value = value;
				return true;
			}
		}
	}
}
