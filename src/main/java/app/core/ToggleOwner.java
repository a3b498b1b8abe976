package app.core;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * The JavaScript console of a tab: the page's console messages, as a list under the page that is
 * hidden (2), minimized (0) or shown in full (1). Messages that arrive before the list exists wait
 * in pendingMessages.
 */
public final class ToggleOwner extends LinearLayout {
    static final int SHOW_MINIMIZED = 0;
    static final int SHOW_MAXIMIZED = 1;
    static final int SHOW_NONE = 2;

    /** Set once the list exists; until then fallbackList keeps the messages. */
    boolean useAdapter;
    boolean listShown;
    int showState = SHOW_NONE;
    final Holder holder = new Holder();
    ErrorList errorList;
    Vector<ConsoleMessage> pendingMessages;
    List<ConsoleMessage> fallbackList;

    /** Holds the list's adapter. */
    static class Holder {
        ItemAdapter adapter;

        static class ItemAdapter extends BaseAdapter {
            final List<ConsoleMessage> items = new ArrayList<ConsoleMessage>();
            private final Context context;

            ItemAdapter(Context context) {
                this.context = context;
            }

            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public Object getItem(int position) {
                return items.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
                ConsoleMessage message = items.get(position);
                view.setText(message.messageLevel() + ": " + message.message() + " (" + message.sourceId() + ":"
                        + message.lineNumber() + ")");
                return view;
            }
        }
    }

    /** The list of messages. */
    static final class ErrorList extends ListView {
        final ErrorAdapter adapter;

        static final class ErrorAdapter extends Holder.ItemAdapter {
            final List<ConsoleMessage> messages = items;

            ErrorAdapter(Context context) {
                super(context);
            }
        }

        ErrorList(Context context) {
            super(context);
            adapter = new ErrorAdapter(context);
            setAdapter(adapter);
        }
    }

    ToggleOwner(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setVisibility(View.GONE);
    }

    /**
     * Shows the console in the given state; the list is made, and the waiting messages moved into
     * it, the first time it is shown.
     */
    final void showConsole(int state) {
        showState = state;
        if (state != SHOW_NONE && errorList == null) {
            errorList = new ErrorList(getContext());
            holder.adapter = errorList.adapter;
            useAdapter = true;
            addView(errorList, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            if (fallbackList != null) {
                errorList.adapter.messages.addAll(fallbackList);
                fallbackList = null;
            }
            if (pendingMessages != null) {
                errorList.adapter.messages.addAll(pendingMessages);
                pendingMessages = null;
            }
            errorList.adapter.notifyDataSetChanged();
        }
        listShown = errorList != null;
        setVisibility(state == SHOW_NONE ? View.GONE : View.VISIBLE);
        if (errorList != null) {
            errorList.setVisibility(state == SHOW_MAXIMIZED ? View.VISIBLE : View.GONE);
        }
    }

    /** The console while a page loads: shown in the given state with no old messages. */
    final void showLoading(int state) {
        if (pendingMessages != null) {
            pendingMessages.clear();
        }
        if (fallbackList != null) {
            fallbackList.clear();
        }
        if (errorList != null) {
            errorList.adapter.messages.clear();
            errorList.adapter.notifyDataSetChanged();
        }
        showConsole(state);
    }
}
