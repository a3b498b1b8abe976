package app.core;

import android.app.LoaderManager;
import android.content.Loader;
import android.os.Bundle;

import com.telteno.browser.AddBookmarkPage;

/**
 * The loader reads the page's shared args bundle, and a finished load writes the bookmark id back
 * into it under "_id".
 */
public final class BookmarkLoaderCallbacks 
			implements LoaderManager.LoaderCallbacks<AddBookmarkPage.BookmarkInfo> 
{
	private AddBookmarkPage page;
	
	public BookmarkLoaderCallbacks(AddBookmarkPage page_) {
		page = page_;
	}

	public final void onLoadFinished(Loader<AddBookmarkPage.BookmarkInfo> loader,
									 AddBookmarkPage.BookmarkInfo info) {
		AddBookmarkPage activity = page;
		// An id of -1 means no existing bookmark was found, so the page stays in add mode.
		if (info.id != -1L) {
			AddBookmarkPage.resetState(activity);
			AddBookmarkPage.showEditMode(activity);
			AddBookmarkPage.getTitleField(activity).setText(com.telteno.ms.telteno_pc.R.string.edit_bookmark);
			AddBookmarkPage.getNameField(activity).setText(info.title);
	    
			BookmarkAdapter adapter = AddBookmarkPage.getFolderAdapter(activity);
			adapter.folderId = info.folderId;
			adapter.notifyDataSetChanged();
	    
			AddBookmarkPage.getLoaderArgs(activity).putLong("_id", info.id);
			AddBookmarkPage.setFolder(activity, info.folder);
			AddBookmarkPage.refreshFolders(activity);
		}
	    
		// Preselect the parent folder only when it is known, is not the bookmark itself, and no
		// selection is already pending.
		if (info.parentId != -1L && info.parentId != info.id &&
			!AddBookmarkPage.hasPendingSelection(activity)) {
	        
			if (info.parentId != AddBookmarkPage.getCurrentParentId(activity)) {
				BookmarkAdapter adapter = AddBookmarkPage.getFolderAdapter(activity);
				long parentId = info.parentId;
				String parentName = info.parentName;
				adapter.hasSelection = true;
				adapter.selectedId = parentId;
				adapter.selectedName = parentName;
			}
		}
		AddBookmarkPage.getFolderList(activity).setSelection(0);
	}

	public final void onLoaderReset(Loader<AddBookmarkPage.BookmarkInfo> loader) {
	}

	public final Loader<AddBookmarkPage.BookmarkInfo> onCreateLoader(int id, Bundle args) {
		return new AddBookmarkPage.BookmarkLoader(page, AddBookmarkPage.getLoaderArgs(page));
	}
}
