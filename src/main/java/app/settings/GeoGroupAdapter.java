/*
 * Backs an expandable list whose groups are NamedPeakList entries and whose rows are their
 * GeoChild items, each row with a check box. The constructor fills selectedKeys from each child's
 * checked flag and gives each group a state in groupStates, keyed by title: 1 when every child is
 * selected, 2 for some, 3 for none. Row check boxes and the group-level GroupClickListener both
 * edit selectedKeys, recompute that group's state and call notifyDataSetChanged. getGroupView then
 * draws the icon that matches the state. selectedKeys and groupStates are the only selection
 * state, and every one of these paths reads and writes them.
 */
package app.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.LannoRex.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class GeoGroupAdapter extends BaseExpandableListAdapter
{
    /**
     * Stored on a row's view with setTag, so a recycled view reuses its looked-up widgets instead
     * of calling findViewById again; GroupViewHolder below does the same for group headers.
     */
    public static final class ChildViewHolder
    {
        public TextView  nameView;
        public CheckBox  checkBox;
    }

    public static final class GroupViewHolder
    {
        public TextView    nameView;
        public ImageView   iconView;
        public LinearLayout checkBoxLayout;
    }

    /**
     * Toggles a whole group at once. If every child key is already selected, it deselects them all
     * and sets state 3; otherwise it selects them all and sets state 1. For example, with 2 of 3
     * children selected, a click selects the third and the group becomes 1, and a second click
     * clears all three and the group becomes 3.
     */
    public final class GroupClickListener implements View.OnClickListener
    {
        public NamedPeakList group;
        
        public GroupClickListener(NamedPeakList group)
        {
            this.group = group;
        }

        @Override
        public final void onClick(View v)
        {
            // A group with no children has nothing to toggle, so it is only marked 3.
            if(group.children == null || group.children.isEmpty())
            {
                groupStates.put(group.title, 3);
                return;
            }
            int count = 0;
            for(GeoChild child : group.children)
            {
                if(selectedKeys.contains(child.key)) count++;
            }
            boolean checkAll;
            if(count == group.children.size())
            {
                checkAll = false;
                groupStates.put(group.title, 3);
            }
            else
            {
                checkAll = true;
                groupStates.put(group.title, 1);
            }
            for(GeoChild child : group.children)
            {
                String key = child.key;
                if(checkAll)
                {
                    // selectedKeys is a list, so this contains check is what keeps a key from
                    // being added twice; remove takes out only the first match.
                    if(!selectedKeys.contains(key))
                    {
                        selectedKeys.add(key);
                    }
                }
                else
                {
                    selectedKeys.remove(key);
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Keys of the selected children across all groups, in the order they were added.
     */
    public ArrayList       selectedKeys;
    /**
     * Maps a group title to 1 (all selected), 2 (some) or 3 (none); groups that share a title
     * share one entry.
     */
    public HashMap         groupStates;
    public List<NamedPeakList> groups;
    public LayoutInflater  inflater;
    
    /**
     * Reads each child's checked flag only here; later paths consult selectedKeys and never look
     * at checked again.
     */
    public GeoGroupAdapter(Context context, List<NamedPeakList> groups)
    {
        selectedKeys = new ArrayList();
        groupStates = new HashMap();
        this.groups = groups;
        this.inflater = LayoutInflater.from(context);
        int groupCount = getGroupCount();
        for(int i = 0; i < groupCount; i++)
        {
            try
            {
                NamedPeakList group = groups.get(i);
                if(group == null
                   || group.children == null
                   || group.children.isEmpty())
                {
                    groupStates.put(group.title, 3);
                    continue;
                }
                int count = 0;
                for(GeoChild child : group.children)
                {
                    if (child.checked)
                    {
                        selectedKeys.add(child.key);
                        count++;
                    }
                }
                // Example: 0 of 4 checked gives 3, 4 of 4 gives 1, and 2 of 4 falls through to 2.
                if(count == 0)
                {
                    groupStates.put(group.title, 3);
                    continue;
                }
                if(count == group.children.size())
                {
                    groupStates.put(group.title, 1);
                    continue;
                }
                groupStates.put(group.title, 2);
            }
            catch(Exception e)
            {
            }
        }
    }

    /**
     * Returns null for a null or empty group; getChildrenCount reports 0 for the same groups, so
     * the list asks for no rows there.
     */
    @Override
    public final Object getChild(int groupPosition, int childPosition) 
    {
        NamedPeakList group = groups.get(groupPosition);
        if(group == null
           || group.children == null
           || group.children.isEmpty())
        {
            return null;
        }
        return group.children.get(childPosition);
    }

    /**
     * The id is only the position within the group, so rows in different groups share ids;
     * hasStableIds returns false to match.
     */
    @Override
    public final long getChildId(int groupPosition, int childPosition)
    {
        return childPosition;
    }

    @Override
    public final View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) 
    {
        final GeoChild child = (GeoChild)getChild(groupPosition, childPosition);
        ChildViewHolder holder;
        if(convertView == null)
        {
            holder = new ChildViewHolder();
            convertView = inflater.inflate(R.layout.geo_children_item, null);
            holder.nameView = (TextView)convertView.findViewById(R.id.geo_children_name);
            holder.checkBox = (CheckBox)convertView.findViewById(R.id.geo_children_cbox);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ChildViewHolder)convertView.getTag();
        }
        holder.nameView.setText(child.label);
        final String key = child.key;
        // The listener is replaced on every bind, before setChecked below, so a recycled view's
        // old listener, which holds another row's key, is not called when the box is set for this
        // row.
        holder.checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() 
        {
            @Override
            public final void onCheckedChanged(CompoundButton view, boolean checked) 
            {
                if(checked)
                {
                    if(!selectedKeys.contains(key))
                    {
                        selectedKeys.add(key);
                    }
                }
                else
                {
                    selectedKeys.remove(key);
                }

                // Recounts the group from selectedKeys with the same 1/2/3 rule the constructor
                // uses, so the group icon follows single-row changes.
                NamedPeakList group = groups.get(groupPosition);
                int state;
                if(group.children == null || group.children.isEmpty())
                {
                    state = 3;
                }
                else
                {
                    int count = 0;
                    for(GeoChild child : group.children)
                    {
                        if(selectedKeys.contains(child.key)) count++;
                    }
                    if(count == 0)
                    {
                        state = 3;
                    }
                    else
                    {
                        state = 2;
                        if(count == group.children.size()) state = 1;
                    }
                }
                groupStates.put(group.title, state);

                notifyDataSetChanged();
            }
        }
        );
        // 改めて選択状態を設定
        if(selectedKeys.contains(key))
        {
            // If this changes the box, the new listener fires with a value that already matches
            // selectedKeys. selectedKeys stays the same, and only the group state is recomputed
            // and the list refreshed.
            holder.checkBox.setChecked(true);
        }
        else
        {
            holder.checkBox.setChecked(false);
        }
        return convertView;
    }

    @Override
    public final int getChildrenCount(int groupPosition)
    {
        NamedPeakList group = groups.get(groupPosition);
        if(group == null
           || group.children == null
           || group.children.isEmpty())
        {
            return 0;
        }
        return group.children.size();
    }

    @Override
    public final Object getGroup(int groupPosition)
    {
        // Only getGroup and getGroupCount treat a null groups list as empty; the other methods
        // call groups.get directly.
        if(groups == null) return null;
        return groups.get(groupPosition);
    }

    @Override
    public final int getGroupCount()
    {
        if(groups == null) return 0;
        return groups.size();
    }

    @Override
    public final long getGroupId(int groupPosition)
    {
        return groupPosition;
    }

    @Override
    public final View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
    {
        try
        {
            NamedPeakList group = groups.get(groupPosition);
            GroupViewHolder holder;
            if(convertView == null)
            {
                holder = new GroupViewHolder();
                convertView = inflater.inflate(R.layout.geo_group_item, null);
                holder.nameView = (TextView)convertView.findViewById(R.id.geo_group_name);
                holder.iconView = (ImageView)convertView.findViewById(R.id.geo_group_cbox_img);
                holder.checkBoxLayout = (LinearLayout)convertView.findViewById(R.id.geo_cbox_layout);
                convertView.setTag(holder);
            }
            else
            {
                holder = (GroupViewHolder)convertView.getTag();
            }
            // Rebuilt on every bind so that a recycled header toggles the group it now shows. The
            // label uses subtitle, while the state is looked up by title.
            holder.checkBoxLayout.setOnClickListener(new GroupClickListener(group));
            holder.nameView.setText(group.subtitle);
            Integer state = (Integer)groupStates.get(group.title);
            // A value outside 1 to 3 matches no case, and the icon keeps the image from the view's
            // previous use.
            switch(state)
            {
                case 1:
                    holder.iconView.setImageResource(R.mipmap.cbox_checked);
                    break;
                case 2:
                    holder.iconView.setImageResource(R.mipmap.cbox_partial_checked);
                    break;
                case 3:
                    holder.iconView.setImageResource(R.mipmap.cbox_unchecked);
                    break;
            }
        }
        catch(Exception e)
        {
        }
        return convertView;
    }

    @Override
    public final boolean hasStableIds()
    {
        return false;
    }
    @Override
    public final boolean isChildSelectable(int groupPosition, int childPosition)
    {
        // Rows are never selectable in the list's own sense; selection lives only in the check
        // boxes and selectedKeys.
        return false;
    }
}
