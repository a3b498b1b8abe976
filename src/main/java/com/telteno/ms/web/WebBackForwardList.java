package com.telteno.ms.web;

/**
 * Engine-neutral copy of a web view's history: the current index and each entry's URL and title.
 */
public final class WebBackForwardList {
	private final int currentIndex;
	private final String[] urls;
	private final String[] titles;

	WebBackForwardList(int currentIndex, String[] urls, String[] titles) {
		this.currentIndex = currentIndex;
		this.urls = urls;
		this.titles = titles;
	}

	static WebBackForwardList from(android.webkit.WebBackForwardList list) {
		int size = list == null ? 0 : list.getSize();
		String[] urls = new String[size];
		String[] titles = new String[size];
		for (int i = 0; i < size; i++) {
			urls[i] = list.getItemAtIndex(i).getUrl();
			titles[i] = list.getItemAtIndex(i).getTitle();
		}
		return new WebBackForwardList(list == null ? -1 : list.getCurrentIndex(), urls, titles);
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	public int getSize() {
		return urls.length;
	}

	public String getUrlAt(int index) {
		return urls[index];
	}

	public String getTitleAt(int index) {
		return titles[index];
	}
}
