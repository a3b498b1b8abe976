// Stand-in for the embedded web engine's settings object (Crosswalk, which no reachable registry
// serves). It only keeps the values that WebSettingsXWalk sets; the engine that would read them is
// not rebuilt.
package org.xwalk.core.internal;

public class XWalkSettings {
    public enum LayoutAlgorithm {
        NORMAL,
        SINGLE_COLUMN,
        NARROW_COLUMNS,
        TEXT_AUTOSIZING
    }

    private String appCachePath;
    private String defaultTextEncodingName;
    private int defaultFontSize;
    private int defaultFixedFontSize;
    private int minimumFontSize;
    private int minimumLogicalFontSize;
    private LayoutAlgorithm layoutAlgorithm = LayoutAlgorithm.NORMAL;
    private boolean domStorageEnabled;
    private boolean useWideViewPort;
    private boolean loadWithOverviewMode;
    private boolean allowUniversalAccessFromFileURLs;
    private boolean allowFileAccessFromFileURLs;
    private boolean pluginsEnabled;
    private boolean javaScriptEnabled;
    private boolean javaScriptCanOpenWindowsAutomatically;
    private boolean geolocationEnabled;
    private String userAgentString = "";
    private boolean loadsImagesAutomatically = true;
    private int textZoom = 100;

    public void setAppCachePath(String path) { appCachePath = path; }
    public void setDefaultTextEncodingName(String name) { defaultTextEncodingName = name; }
    public void setDefaultFontSize(int size) { defaultFontSize = size; }
    public void setDefaultFixedFontSize(int size) { defaultFixedFontSize = size; }
    public void setMinimumFontSize(int size) { minimumFontSize = size; }
    public void setMinimumLogicalFontSize(int size) { minimumLogicalFontSize = size; }
    public void setLayoutAlgorithm(LayoutAlgorithm algorithm) { layoutAlgorithm = algorithm; }
    public void setDomStorageEnabled(boolean flag) { domStorageEnabled = flag; }
    public void setUseWideViewPort(boolean flag) { useWideViewPort = flag; }
    public void setLoadWithOverviewMode(boolean flag) { loadWithOverviewMode = flag; }
    public void setAllowUniversalAccessFromFileURLs(boolean flag) { allowUniversalAccessFromFileURLs = flag; }
    public void setAllowFileAccessFromFileURLs(boolean flag) { allowFileAccessFromFileURLs = flag; }
    public void setPluginsEnabled(boolean flag) { pluginsEnabled = flag; }
    public void setJavaScriptEnabled(boolean flag) { javaScriptEnabled = flag; }
    public void setJavaScriptCanOpenWindowsAutomatically(boolean flag) { javaScriptCanOpenWindowsAutomatically = flag; }
    public void setGeolocationEnabled(boolean flag) { geolocationEnabled = flag; }
    public String getUserAgentString() { return userAgentString; }
    public void setUserAgentString(String ua) { userAgentString = ua; }
    public void setLoadsImagesAutomatically(boolean flag) { loadsImagesAutomatically = flag; }
    public void setTextZoom(int zoom) { textZoom = zoom; }
}
