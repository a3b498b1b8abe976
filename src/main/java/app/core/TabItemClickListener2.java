/*
 * Handles clicks inside one tab row of the overview screen, checking the close button, the menu
 * button and the thumbnail in that order and acting only on the first match.
 */
package app.core;

import android.view.View;

final class TabItemClickListener2 implements View.OnClickListener {

	private TabItemView view;

	private NavScreenView.TabAdapter adapter;
	private int position;
	private BrowserTab tab;

	TabItemClickListener2(NavScreenView.TabAdapter adapter, TabItemView view, BrowserTab tab, int position) {
		this.adapter = adapter;
		this.view = view;
		this.tab = tab;
		this.position = position;
	}

	@Override
	public final void onClick(View clickedButton) {

		final boolean isClosed = clickedButton == view.closeButton;

		if (isClosed) {

			final AdapterOwner owner = this.adapter.navScreen.scroller;
			final View item = this.view;

			if (item != null) {

				// Animates the row out from its current translation on the scrolling axis; the map
				// entry is dropped right away, not after the animation.
				owner.animateRemove(item, -owner.itemSize, owner.vertical ? item.getTranslationY() : item.getTranslationX());
			}

			this.adapter.navScreen.tabViews.remove(this.tab);
			
			return;
		}

		final boolean isMenuClicked = clickedButton == this.view.menuButton;

		if (isMenuClicked) {
			NavScreenView.showTabIfNotCurrent(this.adapter.navScreen, this.tab);
			// The ignored flag is held true only while the tab is selected and the UI updated,
			// then cleared.
			this.adapter.navScreen.tabManager.getUiState().ignored = true;

			this.adapter.navScreen.tabManager.selectTab(this.position, false);
			this.adapter.navScreen.tabManager.update(false, true);
			this.adapter.navScreen.tabManager.getUiState().ignored = false;

			return;
		}

		final boolean isTabSelected = clickedButton == this.view.thumbnailView;

		if (isTabSelected) {

			// A thumbnail click selects with true, where the menu path passes false.
			this.adapter.navScreen.tabManager.selectTab(this.position, true);
		}
	}
}
