/*
 * When run, deletes one row from the Items content provider, addressed by the record's id appended
 * to the base URI.
 */
package app.core;

import android.content.ContentUris;
import android.net.Uri;

final class DeleteUriTask implements Runnable {
   private UriRecord item;

   DeleteUriTask(UriRecord record) {
      this.item = record;
   }

   @Override
   public final void run() {
      Uri uri = ContentUris.withAppendedId(Items.CONTENT_URI, this.item.id);
      // The resolver comes from the record's own context, and no selection or arguments are
      // passed.
      this.item.context.getContentResolver().delete(uri, null, null);
   }
}
