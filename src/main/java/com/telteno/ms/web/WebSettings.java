/*
 * Settings operations a web view backend implements, with enums that give the choices for layout,
 * text size, zoom density and plugins. Some operations take no argument and apply one fixed
 * action, such as enableCaching or disallowFileAccess.
 */
package com.telteno.ms.web;

public interface WebSettings {
	

    /**
     * The order of these constants matters: the XWalk implementation maps them by ordinal into a
     * four-element array, so a new or reordered constant changes or breaks that mapping.
     */
    public enum LayoutAlgorithm {
        NORMAL,
        @Deprecated
        SINGLE_COLUMN,
        @Deprecated
        NARROW_COLUMNS,
        TEXT_AUTOSIZING
    }
    
    /**
     * Each size carries a number relative to NORMAL at 100, so SMALLEST at 50 is half of it and
     * LARGEST at 200 is twice it.
     */
    public enum TextSize
    {
        SMALLEST(50),
        SMALLER(75),
        NORMAL(100),
        LARGER(150),
        LARGEST(200);
        
        private int value;
        
        TextSize(int value) { this.value = value; }
    }
    
    /**
     * FAR holds the highest number (150) and CLOSE the lowest (75), relative to MEDIUM at 100.
     */
    public enum ZoomDensity
    {
        FAR(150),
        MEDIUM(100),
        CLOSE(75);
        
        private int value;
        
        ZoomDensity(int value) { this.value = value; }
    }
    
    public enum PluginState
    {
        ON,
        ON_DEMAND,
        OFF
    }
	
	void setAppCacheMaxSize(long level);
	

	void setAppCachePath(String path);
	
	void setDatabasePath(String path);
	
	void setGeolocationDatabasePath(String path);
	
    void setDefaultZoom(ZoomDensity level);
    
    void setDefaultTextEncodingName(String text);
    
    // Applies the implementation's fixed default font size.
    void setDefaultFontSize();
    
    // Applies the implementation's fixed default monospace font size.
    void setDefaultFixedFontSize();
    
    void setMinimumFontSize(int size);    
    
    void setMinimumLogicalFontSize(int size);  
	
	void setLayoutAlgorithm(LayoutAlgorithm har);
	
    void enableCaching();
    
    void clearFormData();
    
    void clearHistory();
    
    void clearDisplayCache();
    
    void clearSslPreferences();

    void enableZoom(); 
	
    void resetZoomSettings();
    
	void enableDomStorage(); 
	
    void setUseWideViewPort(boolean value);
    
    void setLoadWithOverviewMode(boolean val);
	
	void disallowUniversalFileAccess();

	void disallowFileAccess();
	
    void setPluginState(PluginState state);

    void setJavaScriptEnabled(boolean flag);
    
    void setJavaScriptCanOpenWindowsAutomatically(boolean on);
    
    void setSupportZoom(boolean val);

    void setAllowFileAccess(boolean allow);

    /**
     * May return null when the backend cannot reach its settings yet, as the XWalk implementation
     * does.
     */
    String getUserAgentString();
    
    void setUserAgentString(String ua);
    
    void setSupportMultiWindow(boolean support);

    void setGeolocationEnabled(boolean flag);
    
    void setLoadsImagesAutomatically(boolean flag);
    
    void setTextZoom(int textZoom); 

    void setDisplayZoomControls(boolean show);
}
