/*
 * Holds one list item's title, summary, icon, and selected and pinned flags.
 */
package app.core;

import android.graphics.drawable.BitmapDrawable;

public final class ItemEntry {
    public String title;
    public CharSequence summary;
    public BitmapDrawable icon;
    public boolean isSelected;
    public boolean isPinned;
}
