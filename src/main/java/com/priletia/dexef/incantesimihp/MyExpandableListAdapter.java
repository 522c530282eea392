/*
 * Extends the simple two-level adapter with section indexing, so fast scrolling can label and jump
 * by group. Section labels come from the groups array. Conversions between a group index and a
 * flat row position go through the ExpandableListView, so they reflect which groups are currently
 * expanded. The adapter also registers itself as that view's scroll listener to track whether the
 * user is dragging.
 */
package com.priletia.dexef.incantesimihp;

import android.content.Context;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.SectionIndexer;
import android.widget.SimpleExpandableListAdapter;

import java.util.List;
import java.util.Map;

public class MyExpandableListAdapter extends SimpleExpandableListAdapter implements SectionIndexer, AbsListView.OnScrollListener {

    private final Context context;

    private String[] groups;

    private boolean manualScroll;

    private final ExpandableListView expandableListView;

    public MyExpandableListAdapter(Context context, ExpandableListView expandableListView, List<? extends Map<String, ?>> groupData, int groupLayout, String[] groupFrom, int[] groupTo, List<? extends List<? extends Map<String, ?>>> childData, int childLayout, String[] childFrom, int[] childTo, String[] groups) {
        super(context, groupData, groupLayout, groupFrom, groupTo, childData, childLayout, childFrom, childTo);

        this.context = context;

        this.expandableListView = expandableListView;
        // A list view holds a single scroll listener, so this replaces any listener set earlier.
        expandableListView.setOnScrollListener(this);

        this.groups = groups;

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        // check if the user is dragging the ListView
        manualScroll = scrollState == SCROLL_STATE_TOUCH_SCROLL;
    }

    @Override
    public String[] getSections() {
        return groups;
    }

    @Override
    public int getPositionForSection(int group) {
        // return position to scroll to representing the specified group
        long packedPosition = ExpandableListView.getPackedPositionForGroup(group);
        // The flat position counts visible children; with group 0 expanded to three children,
        // group 1 sits at position 4.
        return expandableListView.getFlatListPosition(packedPosition);
    }

    @Override
    public int getSectionForPosition(int position) {
        // scroll position representing the group of the list you are currently viewing
        return ExpandableListView.getPackedPositionGroup(expandableListView.getExpandableListPosition(position));
    }
}
