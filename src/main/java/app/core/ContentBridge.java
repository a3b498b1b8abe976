/*
 * Declares what a content source offers: a summary, a title and an enabled state, a launch from an
 * activity with a name, extras and a source, and a cursor query.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

public interface ContentBridge {
   CharSequence getSummary();

   String getTitle();

   boolean isEnabled();

   void launch(Activity activity, String name, Bundle extras, String source);

   Cursor query(Context context, String selection);
}
