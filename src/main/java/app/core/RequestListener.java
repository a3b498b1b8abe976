package app.core;

/**
 * A reputation request as its owner sees it: the address, the verdict (status) and the error of
 * the look-up, and the tab it was made for.
 */
interface RequestListener {
    String getUrl();

    int getStatus();

    int getErrorCode();

    BrowserTab getKey();
}
