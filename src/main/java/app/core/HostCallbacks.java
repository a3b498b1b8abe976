package app.core;

import android.content.Intent;
import android.view.ActionMode;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

/**
 * Callbacks a host forwards to the component it hosts: lifecycle, menus, keys, back and intents.
 * Method names follow the Activity callbacks they stand for.
 */
public interface HostCallbacks {
	public abstract boolean canGoForward();

	public abstract boolean canNavigateBack();

	public abstract boolean shouldShowTitle();

	public abstract boolean hasOptionsMenu();

	public abstract boolean isInMultiWindow();
	
	public abstract boolean isVisibleHost();

	public abstract void onActionModeStarted(ActionMode paramActionMode);

	/**
	 * Parameters follow the Activity.onActivityResult order: request code, result code, then the
	 * result Intent, which may be null.
	 */
	public abstract void onActivityResult(int paramInt1, int paramInt2,
			Intent paramIntent);

	public abstract boolean onBackPressed();

	public abstract void onCreateContextMenu(ContextMenu paramContextMenu,
			View paramView);

	public abstract boolean onCreateOptionsMenu(Menu paramMenu);

	public abstract void onDestroy();

	/**
	 * Takes the item id; onMenuItemSelected takes the MenuItem itself.
	 */
	public abstract boolean onOptionsItemSelected(int paramInt);

	public abstract boolean onKeyDown(int paramInt, KeyEvent paramKeyEvent);

	public abstract void onLowMemory();

	public abstract boolean onMenuItemSelected(MenuItem paramMenuItem);

	public abstract void onNewIntent(Intent paramIntent);

	public abstract void onPause();

	public abstract boolean onPrepareOptionsMenu(Menu paramMenu);

	public abstract void onRestart();

	public abstract void onResume();

	public abstract void onSaveState();
	
	public abstract void onStart();
	
	public abstract void onStop();

	public abstract void onPrepare();
	
	public abstract void onIntentChanged(Intent newIntent);

	public abstract boolean onContextItemSelected(MenuItem item);

	public abstract boolean onKeyUp(int keyCode, KeyEvent event);
}
