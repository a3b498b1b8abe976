/*
 * Implements the settings interface over the XWalk view by looking up its XWalkSettings again on
 * every call and forwarding the value to it. Every forwarding method repeats the same steps: it
 * checks ˎ for null, calls the static ͺ(), then reads ˏ. When no settings object is reachable the
 * call does nothing, and getUserAgentString returns null. The remaining overrides have empty
 * bodies and change nothing.
 */
package com.telteno.ms.web;

import org.xwalk.core.internal.XWalkSettings;
import org.xwalk.core.internal.XWalkViewInternal;

public class WebSettingsXWalk implements WebSettings {
    
	/**
	 * Assigned to an XWalkViewInternal variable in each method, so WebViewXWalk must stay a
	 * subtype of it.
	 */
	private final WebViewXWalk webView;

	/**
	 * Package-private, so it can only be created inside this package, and it keeps the view for
	 * the life of the object.
	 */
	WebSettingsXWalk(WebViewXWalk webView) {
		this.webView = webView;
	}
	
    /**
     * Inside this class these nested enums hide the interface's enums of the same names, which is
     * why the overrides spell out WebSettings.LayoutAlgorithm, WebSettings.ZoomDensity and
     * WebSettings.PluginState.
     */
    public enum LayoutAlgorithm {
        NORMAL,
        @Deprecated
        SINGLE_COLUMN,
        @Deprecated
        NARROW_COLUMNS,
        TEXT_AUTOSIZING
    }
    
    public enum RenderPriority {
        NORMAL,
        HIGH,
        LOW
    }

    public enum TextSize
    {
        SMALLEST(50),
        SMALLER(75),
        NORMAL(100),
        LARGER(150),
        LARGEST(200);

        private int value;

        TextSize(int i) {
            value = i;
        }
    }


    public enum ZoomDensity
    {
        FAR(150),
        MEDIUM(100),
        CLOSE(75);

        private int value;

        ZoomDensity(int i) {
            value = i;
        }
    }
    
    public enum PluginState
    {
        ON,
        ON_DEMAND,
        OFF;
    }

	/**
	 * Accepted but ignored; no XWalk setting changes.
	 */
	@Override
	public final void setAppCacheMaxSize(long level) {
	}

	@Override
	public final void setAppCachePath(String path) {
		XWalkViewInternal internal = webView;
		XWalkSettings settings;
		// Settings are only reachable once the view's content exists
		if (internal.ˎ == null) {
			settings = null;
		} else {
			// The null check, this static call and the read of ˏ run in this order in every
			// forwarding method, so a change to the lookup has to be made in each of them.
			XWalkViewInternal.ͺ();
			settings = internal.ˎ.ˏ;
		}
		if (settings != null) {
			settings.setAppCachePath(path);
		}
	}

	@Override
	public final void setDatabasePath(String path) {
	}

	@Override
	public final void setGeolocationDatabasePath(String path) {
	}

	@Override
	public final void setDefaultZoom(WebSettings.ZoomDensity level) {
	}

	@Override
	public final void setDefaultTextEncodingName(String text) {
		XWalkViewInternal internal = webView;
		XWalkSettings settings;
		if (internal.ˎ == null) {
			settings = null;
		} else {
			XWalkViewInternal.ͺ();
			settings = internal.ˎ.ˏ;
		}
		if (settings != null) {
			settings.setDefaultTextEncodingName(text);
		}
	}

	@Override
	public final void setDefaultFontSize() {
		XWalkViewInternal internal = webView;
		XWalkSettings settings;
		if (internal.ˎ == null) {
			settings = null;
		} else {
			XWalkViewInternal.ͺ();
			settings = internal.ˎ.ˏ;
		}
		if (settings != null) {
			// The size is fixed at 16 because the interface method takes no argument.
			settings.setDefaultFontSize(16);
		}
	}

	@Override
	public final void setDefaultFixedFontSize() {
		XWalkViewInternal internal = webView;
		XWalkSettings settings;
		if (internal.ˎ == null) {
			settings = null;
		} else {
			XWalkViewInternal.ͺ();
			settings = internal.ˎ.ˏ;
		}
		if (settings != null) {
			// The size is fixed at 13, for the same reason as the default font size.
			settings.setDefaultFixedFontSize(13);
		}
	}

	@Override
	public final void setMinimumFontSize(int size) {
		XWalkViewInternal internal = webView;
		XWalkSettings settings;
		if (internal.ˎ == null) {
			settings = null;
		} else {
			XWalkViewInternal.ͺ();
			settings = internal.ˎ.ˏ;
		}
		if (settings != null) {
			settings.setMinimumFontSize(size);
		}
	}

	@Override
    public final void setMinimumLogicalFontSize(int size) {
		XWalkViewInternal internal = webView;
		XWalkSettings settings;
		if (internal.ˎ == null) {
			settings = null;
		} else {
			XWalkViewInternal.ͺ();
			settings = internal.ˎ.ˏ;
		}
		if (settings != null) {
			settings.setMinimumLogicalFontSize(size);
		}
    }

	
	@Override
	public final void setLayoutAlgorithm(WebSettings.LayoutAlgorithm algo) {
		XWalkViewInternal internal = webView;
		XWalkSettings settings;
		if (internal.ˎ == null) {
			settings = null;
		} else {
			XWalkViewInternal.ͺ();
			settings = internal.ˎ.ˏ;
		}
		if (settings != null) {
			// The mapping is by ordinal: NORMAL at 0 maps to NORMAL and TEXT_AUTOSIZING at 3 maps
			// to TEXT_AUTOSIZING. A fifth constant would index 4 and throw, and a null argument
			// throws as soon as settings exist.
			settings.setLayoutAlgorithm((new XWalkSettings.LayoutAlgorithm[]{XWalkSettings.LayoutAlgorithm.NORMAL,
					XWalkSettings.LayoutAlgorithm.SINGLE_COLUMN, XWalkSettings.LayoutAlgorithm.NARROW_COLUMNS,
					XWalkSettings.LayoutAlgorithm.TEXT_AUTOSIZING})[algo.ordinal()]);
		}
	}

	@Override
	public final void enableCaching() {
	}

	@Override
	public final void clearFormData() {
	}

	@Override
	public final void clearHistory() {
	}

	@Override
	public final void clearDisplayCache() {
	}
	
	@Override
	public final void clearSslPreferences() {
	}

	@Override
	public final void enableZoom() {
	}

	@Override
	public final void resetZoomSettings() {
	}

	@Override
	public final void enableDomStorage() {
		XWalkViewInternal internal = webView;
		XWalkSettings settings;
		if (internal.ˎ == null) {
			settings = null;
		} else {
			XWalkViewInternal.ͺ();
			settings = internal.ˎ.ˏ;
		}
		if (settings != null) {
			// DOM storage can only be switched on here; the interface offers no way to turn it
			// off.
			settings.setDomStorageEnabled(true);
		}
	}

	@Override
	public final void setUseWideViewPort(boolean value) {
		XWalkViewInternal internal = webView;
		XWalkSettings settings;
		if (internal.ˎ == null) {
			settings = null;
		} else {
			XWalkViewInternal.ͺ();
			settings = internal.ˎ.ˏ;
		}
		if (settings != null) {
			settings.setUseWideViewPort(value);
		}
	}

	@Override
	public final void setLoadWithOverviewMode(boolean check) {
		XWalkViewInternal internal = webView;
		XWalkSettings settings;
		if (internal.ˎ == null) {
			settings = null;
		} else {
			XWalkViewInternal.ͺ();
			settings = internal.ˎ.ˏ;
		}
		if (settings != null) {
			settings.setLoadWithOverviewMode(check);
		}
	}

	@Override
	public final void disallowUniversalFileAccess() {
		XWalkViewInternal internal = webView;
		XWalkSettings settings;
		if (internal.ˎ == null) {
			settings = null;
		} else {
			XWalkViewInternal.ͺ();
			settings = internal.ˎ.ˏ;
		}
		if (settings != null) {
			settings.setAllowUniversalAccessFromFileURLs(false);
		}
	}

	@Override
	public final void disallowFileAccess() {
		XWalkViewInternal internal = webView;
		XWalkSettings settings;
		if (internal.ˎ == null) {
			settings = null;
		} else {
			XWalkViewInternal.ͺ();
			settings = internal.ˎ.ˏ;
		}
		if (settings != null) {
			// Only blocks file URLs from reading other file URLs; setAllowFileAccess below is
			// empty and leaves general file access unchanged.
			settings.setAllowFileAccessFromFileURLs(false);
		}
	}

	@Override
	public final void setPluginState(WebSettings.PluginState state) {
		XWalkViewInternal internal = webView;
		XWalkSettings settings;
		if (internal.ˎ == null) {
			settings = null;
		} else {
			XWalkViewInternal.ͺ();
			settings = internal.ˎ.ˏ;
		}
		if (settings != null) {
			// Both ON and ON_DEMAND enable plugins, and only OFF disables them. A null state also
			// enables them, because null != OFF.
			settings.setPluginsEnabled(state != WebSettings.PluginState.OFF);
		}
	}

	@Override
	public final void setJavaScriptEnabled(boolean flag) {
		XWalkViewInternal internal = webView;
		XWalkSettings settings;
		if (internal.ˎ == null) {
			settings = null;
		} else {
			XWalkViewInternal.ͺ();
			settings = internal.ˎ.ˏ;
		}
		if (settings != null) {
			settings.setJavaScriptEnabled(flag);
		}
	}

	@Override
	public final void setJavaScriptCanOpenWindowsAutomatically(boolean on) {
		XWalkViewInternal internal = webView;
		XWalkSettings settings;
		if (internal.ˎ == null) {
			settings = null;
		} else {
			XWalkViewInternal.ͺ();
			settings = internal.ˎ.ˏ;
		}
		if (settings != null) {
			settings.setJavaScriptCanOpenWindowsAutomatically(on);
		}
	}

	@Override
	public final void setSupportZoom(boolean val) {
	}

	@Override
	public final void setGeolocationEnabled(boolean flag) {
		XWalkViewInternal internal = webView;
		XWalkSettings settings;
		if (internal.ˎ == null) {
			settings = null;
		} else {
			XWalkViewInternal.ͺ();
			settings = internal.ˎ.ˏ;
		}
		if (settings != null) {
			settings.setGeolocationEnabled(flag);
		}
	}

	@Override
	public final String getUserAgentString() {
		XWalkViewInternal internal = webView;
		XWalkSettings settings;
		if (internal.ˎ == null) {
			settings = null;
		} else {
			XWalkViewInternal.ͺ();
			settings = internal.ˎ.ˏ;
		}
		if (settings != null) {
			// The null return after this branch means that callers must handle a missing user
			// agent before the view has content.
			return settings.getUserAgentString();
		}
		return null;
	}

	@Override
	public final void setUserAgentString(String ua) {
		XWalkViewInternal internal = webView;
		XWalkSettings settings;
		if (internal.ˎ == null) {
			settings = null;
		} else {
			XWalkViewInternal.ͺ();
			settings = internal.ˎ.ˏ;
		}
		if (settings != null) {
			settings.setUserAgentString(ua);
		}
	}

	@Override
	public final void setSupportMultiWindow(boolean support) {
	}

	/**
	 * Ignored; the only file access settings this class changes are in the two disallow methods
	 * above.
	 */
	@Override
	public final void setAllowFileAccess(boolean allow) {
	}

	@Override
	public final void setLoadsImagesAutomatically(boolean flag) {
		XWalkViewInternal internal = webView;
		XWalkSettings settings;
		if (internal.ˎ == null) {
			settings = null;
		} else {
			XWalkViewInternal.ͺ();
			settings = internal.ˎ.ˏ;
		}
		if (settings != null) {
			settings.setLoadsImagesAutomatically(flag);
		}
	}

	@Override
	public final void setTextZoom(int textZoom) {
		XWalkViewInternal internal = webView;
		XWalkSettings settings;
		if (internal.ˎ == null) {
			settings = null;
		} else {
			XWalkViewInternal.ͺ();
			settings = internal.ˎ.ˏ;
		}
		if (settings != null) {
			settings.setTextZoom(textZoom);
		}
	}


	@Override
	public final void setDisplayZoomControls(boolean show) {
	}
}
