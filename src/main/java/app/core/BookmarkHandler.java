package app.core;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.telteno.browser.AddBookmarkPage;

/**
 * Runs on the looper of the thread that created it. 100 reports the save result in arg1 (1 means
 * saved), 101 broadcasts a shortcut built from the data bundle, 102 closes the page. Other codes
 * are ignored.
 */
public final class BookmarkHandler extends Handler {

	private AddBookmarkPage page;
	
	public BookmarkHandler(AddBookmarkPage page_) {
		page = page_;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
			case 100:
			{
				if (1 == msg.arg1)
					Toast.makeText(page, com.telteno.ms.telteno_pc.R.string.bookmark_saved, 
							Toast.LENGTH_LONG).show();
				else
					Toast.makeText(page, com.telteno.ms.telteno_pc.R.string.bookmark_not_saved, 
							Toast.LENGTH_LONG).show();
				break;
			}
			case 101:
			{
				Bundle data = msg.getData();
				page.sendBroadcast(ShortcutHelper.createShortcutIntent(page, 
						data.getString("cc1"), 
						data.getString("cc2"),
						(Bitmap) data.getParcelable("ic3"), 
						(Bitmap) data.getParcelable("ic1")));
				break;
			}
			case 102:
			{
				page.finish();
				break;
			}
			default:
				break;
		}
	}
}
