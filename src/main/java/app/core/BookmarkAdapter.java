package app.core;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The bookmark folders to choose from: the root (id 0) and every folder of the bookmark store.
 * folderId is the folder the bookmark is in; a pending selection (hasSelection) wins over it.
 */
public final class BookmarkAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<Long> ids = new ArrayList<Long>();
    private final ArrayList<String> names = new ArrayList<String>();
    public long folderId;
    public boolean hasSelection;
    public long selectedId;
    public String selectedName;

    public BookmarkAdapter(Context context) {
        this.context = context;
        reload();
    }

    /** Reads the folders again from the store. */
    public final void reload() {
        ids.clear();
        names.clear();
        ids.add(0L);
        names.add(context.getString(com.telteno.ms.telteno_pc.R.string.bookmarks));
        SQLiteDatabase db = com.telteno.browser.AddBookmarkPage.openStore(context).getReadableDatabase();
        Cursor cursor = db.query("bookmarks", new String[]{"_id", "title"}, "folder=1", null, null, null, "title");
        try {
            while (cursor.moveToNext()) {
                ids.add(cursor.getLong(0));
                names.add(cursor.getString(1));
            }
        } finally {
            cursor.close();
        }
        notifyDataSetChanged();
    }

    /** The folder the bookmark goes into. */
    public final long getChosenFolder() {
        return hasSelection ? selectedId : folderId;
    }

    @Override
    public int getCount() {
        return ids.size();
    }

    @Override
    public Object getItem(int position) {
        return names.get(position);
    }

    @Override
    public long getItemId(int position) {
        return ids.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        view.setPadding(16, 16, 16, 16);
        view.setText(names.get(position));
        view.setBackgroundColor(ids.get(position) == getChosenFolder() ? Color.LTGRAY : Color.TRANSPARENT);
        return view;
    }
}
