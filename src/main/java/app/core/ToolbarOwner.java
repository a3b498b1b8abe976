package app.core;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

/**
 * Owner of a toolbar's drop-down: the title that shows the chosen entry, the list of entries with
 * its adapter, and the presenter told of a picked item. Actions that need a confirmation start
 * only from the dialog's positive button.
 */
final class ToolbarOwner {
    /** An action started once the user confirms it. */
    interface Task {
        void start();
    }

    /** Told of the item that the user picked. */
    interface Presenter {
        void select(Object item);
    }

    /** The toolbar's title and subtitle. */
    static final class TitleView {
        final TextView title;
        final TextView subtitle;

        TitleView(TextView title, TextView subtitle) {
            this.title = title;
            this.subtitle = subtitle;
        }

        void setTitle(CharSequence titleText, CharSequence subtitleText) {
            title.setText(titleText);
            if (subtitle != null) {
                subtitle.setText(subtitleText);
            }
        }
    }

    /** The entries of the drop-down; selected is the position of the chosen one. */
    static final class ItemAdapter extends ArrayAdapter<CharSequence> {
        int selected = -1;

        ItemAdapter(Context context, List<CharSequence> entries) {
            super(context, android.R.layout.simple_list_item_single_choice, entries);
        }
    }

    final TitleView titleView;
    final ItemAdapter adapter;
    final ListView list;
    final Presenter presenter;

    ToolbarOwner(TitleView titleView, ListView list, ItemAdapter adapter, Presenter presenter) {
        this.titleView = titleView;
        this.list = list;
        this.adapter = adapter;
        this.presenter = presenter;
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new TabItemClickListener(this));
    }

    /** Asks the user to confirm the message; the task starts on the positive button. */
    final void confirm(Context context, CharSequence message, Task task) {
        ConfirmClickListener listener = new ConfirmClickListener(this, task);
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .show();
    }
}
