/*
 * A Runnable that, when run, opens the WebIconDatabase in the app's private "icons" directory,
 * which it gets from the ToolbarSettings application context; getDir creates that directory if it
 * does not exist.
 */
package app.core;

import android.webkit.WebIconDatabase;

final class IconDatabaseOpener implements Runnable {
	private ToolbarSettings context;
	private WebIconDatabase iconDatabase;

	IconDatabaseOpener(ToolbarSettings context, WebIconDatabase db) {
		this.context = context;
		this.iconDatabase = db;
	}

	@Override
	public final void run() {
		iconDatabase.open(context.appContext.getDir("icons", 0).getPath());
	}
}
