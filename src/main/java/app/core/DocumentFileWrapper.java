package app.core;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;

/**
 * A document in a tree that the user granted through the storage access framework.
 */
public final class DocumentFileWrapper {
    private final Context context;
    private final Uri treeUri;
    private final String documentId;

    private DocumentFileWrapper(Context context, Uri treeUri, String documentId) {
        this.context = context;
        this.treeUri = treeUri;
        this.documentId = documentId;
    }

    /** The root of a granted tree. */
    public static DocumentFileWrapper fromUri(Context context, Uri treeUri) {
        String documentId = DocumentsContract.isDocumentUri(context, treeUri)
                ? DocumentsContract.getDocumentId(treeUri)
                : DocumentsContract.getTreeDocumentId(treeUri);
        return new DocumentFileWrapper(context, treeUri, documentId);
    }

    public Uri getUri() {
        return DocumentsContract.buildDocumentUriUsingTree(treeUri, documentId);
    }

    /** The child document with that display name, or null. */
    public DocumentFileWrapper child(String name) {
        ContentResolver resolver = context.getContentResolver();
        Uri children = DocumentsContract.buildChildDocumentsUriUsingTree(treeUri, documentId);
        Cursor cursor = null;
        try {
            cursor = resolver.query(children, new String[] {DocumentsContract.Document.COLUMN_DOCUMENT_ID,
                    DocumentsContract.Document.COLUMN_DISPLAY_NAME}, null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                if (name.equals(cursor.getString(1))) {
                    return new DocumentFileWrapper(context, treeUri, cursor.getString(0));
                }
            }
        } catch (RuntimeException e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /** True when no document stands behind this node any more. */
    public boolean isEmpty() {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(getUri(), new String[] {DocumentsContract.Document.COLUMN_DOCUMENT_ID}, null, null, null);
            return cursor == null || !cursor.moveToFirst();
        } catch (RuntimeException e) {
            return true;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public boolean delete() {
        try {
            return DocumentsContract.deleteDocument(context.getContentResolver(), getUri());
        } catch (Exception e) {
            return false;
        }
    }
}
