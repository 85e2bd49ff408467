/*
 * Feeds an ExpandableListView in which each header string is a group and every group has the same
 * children: the whole list of queued conversions, shown by FILE_NAME. The constructor and setData
 * both copy the conversions, so removing an item from the caller's list changes nothing here until
 * setData runs again. The batch-list test relies on this to keep rows in place between progress
 * updates. Ids are plain positions and hasStableIds is false, since rows can shift on every
 * setData.
 */
package opus.converter.to.mp3.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import opus.converter.to.mp3.R;
import opus.converter.to.mp3.model.Conversion;

/**
 * The batch queue: each header heads the whole list of queued conversions.
 */
public class ExpandableListAdapter extends BaseExpandableListAdapter {

    Context context = null;
    List<String> headers = null;
    ArrayList<Conversion> conversions = null;

    public ExpandableListAdapter(Context context, List<String> headers, ArrayList<Conversion> conversions) {
        this.context = context;
        this.headers = headers;
        this.conversions = new ArrayList<>(conversions);
    }

    public void setData(List<String> headers, ArrayList<Conversion> conversions) {
        this.headers = headers;
        this.conversions = new ArrayList<>(conversions);
    }

    @Override
    public int getGroupCount() {
        return headers.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // groupPosition is ignored: with one header and three queued items, the single group
        // reports three children; with two headers, each group would show all three.
        return conversions.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return headers.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return conversions.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_batch_group, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.name)).setText(headers.get(groupPosition));
        // The same icons as ConverterActivity's group click: arrow_down while expanded.
        ((ImageView) convertView.findViewById(R.id.expandable_icon)).setImageResource(isExpanded ? R.drawable.arrow_down : R.drawable.arrow_up);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_batch_file, parent, false);
        }
        ((TextView) convertView).setText(conversions.get(childPosition).FILE_NAME);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning false makes child rows unselectable, so the queue is for display only.
        return false;
    }
}
