package com.telteno.browser;

import android.app.Activity;
import android.content.AsyncTaskLoader;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telteno.ms.telteno_pc.R;

import app.core.BookmarkAdapter;
import app.core.BookmarkHandler;
import app.core.BookmarkLoaderCallbacks;
import app.core.SecureTableProvider;

/**
 * Adds the current page as a bookmark, or edits the bookmark it already has: its name, address
 * and folder. Bookmarks live in the browser's own store (table bookmarks).
 */
public class AddBookmarkPage extends Activity {
    private static SQLiteOpenHelper store;

    private TextView titleField;
    private EditText nameField;
    private EditText addressField;
    private ListView folderList;
    private BookmarkAdapter folderAdapter;
    private final Bundle loaderArgs = new Bundle();
    private BookmarkHandler handler;
    /** Set when the page edits a stored bookmark, whose id the loader arguments hold. */
    private boolean editMode;
    private boolean isFolder;

    /** One bookmark as the store holds it; id -1 when the address has none. */
    public static final class BookmarkInfo {
        public long id = -1L;
        public String title;
        public long folderId;
        public boolean folder;
        public long parentId = -1L;
        public String parentName;
    }

    /**
     * Loads the bookmark of the address in the arguments ("url"), or of the id ("_id").
     */
    public static final class BookmarkLoader extends AsyncTaskLoader<BookmarkInfo> {
        private final Bundle args;

        public BookmarkLoader(Context context, Bundle args) {
            super(context);
            this.args = args;
        }

        @Override
        protected void onStartLoading() {
            forceLoad();
        }

        @Override
        public BookmarkInfo loadInBackground() {
            BookmarkInfo info = new BookmarkInfo();
            SQLiteDatabase db = openStore(getContext()).getReadableDatabase();
            Cursor cursor;
            if (args.containsKey("_id")) {
                cursor = db.query("bookmarks", new String[]{"_id", "title", "parent", "folder"}, "_id=?",
                        new String[]{String.valueOf(args.getLong("_id"))}, null, null, null);
            } else {
                cursor = db.query("bookmarks", new String[]{"_id", "title", "parent", "folder"}, "url=?",
                        new String[]{String.valueOf(args.getString("url"))}, null, null, null);
            }
            try {
                if (cursor.moveToFirst()) {
                    info.id = cursor.getLong(0);
                    info.title = cursor.getString(1);
                    info.parentId = cursor.getLong(2);
                    info.folderId = info.parentId;
                    info.folder = cursor.getInt(3) != 0;
                }
            } finally {
                cursor.close();
            }
            if (info.parentId > 0) {
                Cursor parent = db.query("bookmarks", new String[]{"title"}, "_id=?",
                        new String[]{String.valueOf(info.parentId)}, null, null, null);
                try {
                    if (parent.moveToFirst()) {
                        info.parentName = parent.getString(0);
                    }
                } finally {
                    parent.close();
                }
            }
            return info;
        }
    }

    /** The client's name as the token service knows it: the app's user agent. */
    public static final class ClientInfo {
        public static String getClientName(Context context) {
            return UserAgent.get(context);
        }
    }

    /** What identifies the client to the app's web services: its user agent. */
    public static final class Credentials {
        public static String forContext(Context context) {
            return UserAgent.get(context);
        }
    }

    /** The app's user agent: its name and version and the platform's release. */
    public static final class UserAgent {
        public static String get(Context context) {
            return SecureTableProvider.getUserAgent(context);
        }
    }

    /** The bookmark store, opened once. */
    public static synchronized SQLiteOpenHelper openStore(Context context) {
        if (store == null) {
            store = new SQLiteOpenHelper(context.getApplicationContext(), "browser_bookmarks.db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    db.execSQL("CREATE TABLE bookmarks (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, url TEXT,"
                            + " folder INTEGER NOT NULL DEFAULT 0, parent INTEGER NOT NULL DEFAULT 0,"
                            + " created INTEGER)");
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        return store;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new BookmarkHandler(this);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(24, 24, 24, 24);
        titleField = new TextView(this);
        titleField.setText(R.string.add_bookmark);
        titleField.setTextSize(20f);
        nameField = new EditText(this);
        nameField.setHint(R.string.bookmark_name);
        addressField = new EditText(this);
        addressField.setHint(R.string.bookmark_address);
        folderAdapter = new BookmarkAdapter(this);
        folderList = new ListView(this);
        folderList.setAdapter(folderAdapter);
        folderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                folderAdapter.hasSelection = true;
                folderAdapter.selectedId = id;
                folderAdapter.selectedName = (String) folderAdapter.getItem(position);
                folderAdapter.notifyDataSetChanged();
            }
        });
        Button save = new Button(this);
        save.setText(R.string.ok);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        Button cancel = new Button(this);
        cancel.setText(R.string.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        root.addView(titleField);
        root.addView(nameField);
        root.addView(addressField);
        root.addView(folderList, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        LinearLayout buttons = new LinearLayout(this);
        buttons.addView(cancel);
        buttons.addView(save);
        root.addView(buttons);
        setContentView(root);

        String url = getIntent().getStringExtra("url");
        nameField.setText(getIntent().getStringExtra("title"));
        addressField.setText(url);
        loaderArgs.putString("url", url);
        if (getIntent().hasExtra("_id")) {
            loaderArgs.putLong("_id", getIntent().getLongExtra("_id", -1L));
        }
        getLoaderManager().initLoader(0, loaderArgs, new BookmarkLoaderCallbacks(this));
    }

    /**
     * Stores the bookmark (a new one, or the edited one) and reports the outcome; the page closes.
     */
    private void save() {
        final String title = nameField.getText().toString().trim();
        final String url = addressField.getText().toString().trim();
        final long parent = folderAdapter.getChosenFolder();
        final long editId = editMode ? loaderArgs.getLong("_id", -1L) : -1L;
        new Thread(new Runnable() {
            @Override
            public void run() {
                ContentValues values = new ContentValues();
                values.put("title", title);
                values.put("url", url);
                values.put("parent", parent);
                values.put("folder", isFolder ? 1 : 0);
                SQLiteDatabase db = openStore(AddBookmarkPage.this).getWritableDatabase();
                boolean saved;
                if (title.length() == 0 || (!isFolder && url.length() == 0)) {
                    saved = false;
                } else if (editId != -1L) {
                    saved = db.update("bookmarks", values, "_id=?", new String[]{String.valueOf(editId)}) == 1;
                } else {
                    values.put("created", System.currentTimeMillis());
                    saved = db.insert("bookmarks", null, values) != -1L;
                }
                Message.obtain(handler, 100, saved ? 1 : 0, 0).sendToTarget();
                handler.sendEmptyMessage(102);
            }
        }).start();
    }

    /** The page is opened for a bookmark that exists: it is edited, not added. */
    public static void resetState(AddBookmarkPage page) {
        page.editMode = false;
        page.folderAdapter.hasSelection = false;
    }

    public static void showEditMode(AddBookmarkPage page) {
        page.editMode = true;
    }

    public static TextView getTitleField(AddBookmarkPage page) {
        return page.titleField;
    }

    public static EditText getNameField(AddBookmarkPage page) {
        return page.nameField;
    }

    public static BookmarkAdapter getFolderAdapter(AddBookmarkPage page) {
        return page.folderAdapter;
    }

    public static Bundle getLoaderArgs(AddBookmarkPage page) {
        return page.loaderArgs;
    }

    /** A folder has no address to edit. */
    public static void setFolder(AddBookmarkPage page, boolean folder) {
        page.isFolder = folder;
        page.addressField.setVisibility(folder ? View.GONE : View.VISIBLE);
    }

    public static void refreshFolders(AddBookmarkPage page) {
        page.folderAdapter.reload();
    }

    public static boolean hasPendingSelection(AddBookmarkPage page) {
        return page.folderAdapter.hasSelection;
    }

    public static long getCurrentParentId(AddBookmarkPage page) {
        return page.folderAdapter.getChosenFolder();
    }

    public static ListView getFolderList(AddBookmarkPage page) {
        return page.folderList;
    }
}
