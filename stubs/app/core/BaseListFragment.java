package app.core;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Stand-in for the support library's ListFragment: a list with an empty text and a progress
 * indicator shown while the list has no data yet.
 */
public class BaseListFragment extends BaseFragment {
    private ListAdapter adapter;
    private ListView list;
    private TextView emptyText;
    private View progressContainer;
    private View listContainer;
    private boolean listShown;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        FrameLayout root = new FrameLayout(context);

        LinearLayout progress = new LinearLayout(context);
        progress.setOrientation(LinearLayout.VERTICAL);
        progress.setVisibility(View.GONE);
        progress.setGravity(Gravity.CENTER);
        progress.addView(new ProgressBar(context, null, android.R.attr.progressBarStyleLarge),
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(progress, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        FrameLayout lframe = new FrameLayout(context);
        TextView empty = new TextView(context);
        empty.setId(android.R.id.empty);
        empty.setGravity(Gravity.CENTER);
        lframe.addView(empty, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ListView listView = new ListView(context);
        listView.setId(android.R.id.list);
        listView.setDrawSelectorOnTop(false);
        lframe.addView(listView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        root.addView(lframe, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        root.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        progressContainer = progress;
        listContainer = lframe;
        emptyText = empty;
        list = listView;
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        list.setEmptyView(emptyText);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                onListItemClick((ListView) parent, position);
            }
        });
        listShown = true;
        if (adapter != null) {
            ListAdapter current = adapter;
            adapter = null;
            setListAdapter(current);
        } else if (progressContainer != null) {
            setListShown(false, false);
        }
    }

    @Override
    public void onDestroyView() {
        list = null;
        emptyText = null;
        progressContainer = null;
        listContainer = null;
        listShown = false;
        super.onDestroyView();
    }

    /** A row was clicked; subclasses that act on clicks override it. */
    public void onListItemClick(ListView listView, int position) {
    }

    public void setListAdapter(ListAdapter adapter) {
        boolean hadAdapter = this.adapter != null;
        this.adapter = adapter;
        if (list != null) {
            list.setAdapter(adapter);
            if (!listShown && !hadAdapter) {
                setListShown(true, getView() != null && getView().getWindowToken() != null);
            }
        }
    }

    public ListAdapter getListAdapter() {
        return adapter;
    }

    public ListView getListView() {
        if (list == null) {
            throw new IllegalStateException("Content view not yet created");
        }
        return list;
    }

    /** The list's rows get this fragment's context menu. */
    public void setListView(ListView listView) {
        registerForContextMenu(listView);
    }

    public void setEmptyText(CharSequence text) {
        if (emptyText == null) {
            throw new IllegalStateException("Content view not yet created");
        }
        emptyText.setText(text);
    }

    public void setListShown(boolean shown) {
        setListShown(shown, true);
    }

    public void setListShownNoAnimation() {
        setListShown(true, false);
    }

    private void setListShown(boolean shown, boolean animate) {
        if (progressContainer == null) {
            throw new IllegalStateException("Can't be used with a custom content view");
        }
        if (listShown == shown) {
            return;
        }
        listShown = shown;
        View show = shown ? listContainer : progressContainer;
        View hide = shown ? progressContainer : listContainer;
        if (animate) {
            hide.startAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out));
            show.startAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in));
        } else {
            hide.clearAnimation();
            show.clearAnimation();
        }
        hide.setVisibility(View.GONE);
        show.setVisibility(View.VISIBLE);
    }
}
