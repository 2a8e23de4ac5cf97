/*
 * Shows each alert record as an expandable group whose single child row edits the weekdays it
 * repeats on, and writes every change straight back to the alert table and the alarm schedule.
 * Group rows show the time, its unit, a summary of the repeat days and an on/off box; child rows
 * hold seven day boxes, an up arrow and a delete button. The weekday set lives in each record's
 * repeat string as joined day names, which hasDay and contains checks read and the child listeners
 * rebuild. Expansion is driven only by the arrows, which call the ExpandableListView given to the
 * constructor and keep the expanded flags in step so getGroupView can show or hide the down arrow
 * and divider.
 */
package water.reminder.tracker.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hsjh.asfi.drink.bxg.R;

import java.util.List;

import water.reminder.tracker.data.AlertDatabase;
import water.reminder.tracker.data.AlertRecord;
import water.reminder.tracker.ui.dialog.DensityUtil;
import water.reminder.tracker.ui.dialog.UnitConverter;

/**
 * Adapter To Show Reminders + Allow Editing of Details
 */
public class ReminderAdapter extends BaseExpandableListAdapter
{

    private static final String TAG = "ReminderAdapter";
    private List<AlertRecord> reminders;
    private Context context;
    /**
     * One flag per group, true while the group shows its down arrow and divider. The down arrow
     * clears it for the group it opens; the up arrow and delete set it back. The array is sized
     * once from the initial list.
     */
    private Boolean[] expanded;
    /**
     * Used by the arrow and delete handlers to collapse and expand groups directly.
     */
    private ExpandableListView listView;

    public ReminderAdapter(List<AlertRecord> items, Context context, ExpandableListView listView)
    {
        super();
        this.reminders = items;
        this.context = context;
        this.listView = listView;
        // Every group starts flagged true, so each shows its down arrow before any group is
        // opened.
        expanded = new Boolean[reminders.size()];
        for (int i = 0; i < expanded.length; i++)
        {
            expanded[i] = true;
        }
    }

    /**
     * Persists an edited record: it recomputes the next alarm time, overwrites the matching row of
     * the alert table, replaces the scheduled alarm and reloads the database's cached alerts. A
     * null record is ignored.
     */
    private void saveReminder(AlertRecord alertItem)
    {
        if (alertItem == null)
            return;
        AlertDatabase db = AlertDatabase.getInstance(context);
        // The next fire time must be computed before the values are built, because the time column
        // is written from it.
        alertItem.time = AlertDatabase.calcNextAlarm(alertItem);
        SQLiteDatabase sqLiteDatabase = db.dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("repeat", alertItem.repeat);
        values.put("time", alertItem.time);
        values.put("hour", alertItem.hour);
        values.put("minute", alertItem.minute);
        values.put("second", alertItem.second);
        values.put("enable", alertItem.isEnabled() ? 1 : 0);
        values.put("lastshow", alertItem.lastShow);
        // The row is matched by _id, and enable is stored as 1 or 0.
        sqLiteDatabase.update("alert", values, "_id = ?", new String[]{String.valueOf(alertItem.id)});
        // Cancelling by the id cast to int before scheduling replaces any alarm set for the old
        // time or days instead of adding a second one.
        db.cancelAlarm((int) alertItem.id);
        db.scheduleAlarm(alertItem);
        // Refreshes the cached list so other readers of db.alerts see the change.
        db.alerts = db.loadAlerts();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition)
    {
        // Each group has one child, the day editor, so the child's data is simply the group's
        // repeat string.
        return reminders.get(groupPosition).repeat;
    }

    /**
     * Checks whether the repeat string of the record at pos contains day as one of its
     * three-character slices. For example, a nine-character repeat string is split into the slices
     * starting at 0, 3 and 6. A day name whose length is not three never matches, and an empty
     * repeat returns false.
     */
    private boolean hasDay(String day, int pos)
    {
        String repeat = reminders.get(pos).repeat;
        // Integer division drops any trailing characters that do not fill a whole slice.
        int size = repeat.length() / 3;
        for (int i = 0; i < size; i++)
        {
            if (day.equals(repeat.substring(i * 3, i * 3 + 3)))
                return true;
        }
        return false;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition)
    {
        return groupPosition * childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
    {
        ChildViewHolder holder;
        View v = convertView;
        if (convertView == null)
        {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            v = inflater.inflate(R.layout.item_child_reminder, parent, false);
            holder = new ChildViewHolder();
            holder.upArrow = v.findViewById(R.id.up);
            holder.sunCheck = v.findViewById(R.id.sun);
            holder.monCheck = v.findViewById(R.id.mon);
            holder.tueCheck = v.findViewById(R.id.tue);
            holder.wedCheck = v.findViewById(R.id.wed);
            holder.thuCheck = v.findViewById(R.id.thu);
            holder.friCheck = v.findViewById(R.id.fri);
            holder.satCheck = v.findViewById(R.id.sat);
            holder.maskView = v.findViewById(R.id.mask);
            holder.deleteView = v.findViewById(R.id.delete);
            v.setTag(holder);
        }
        else
        {
            holder = (ChildViewHolder) convertView.getTag();
        }
        // A recycled view still carries the listeners of its previous group
        holder.sunCheck.setOnCheckedChangeListener(null);
        holder.monCheck.setOnCheckedChangeListener(null);
        holder.tueCheck.setOnCheckedChangeListener(null);
        holder.wedCheck.setOnCheckedChangeListener(null);
        holder.thuCheck.setOnCheckedChangeListener(null);
        holder.friCheck.setOnCheckedChangeListener(null);
        holder.satCheck.setOnCheckedChangeListener(null);
        // Each box is set from the record while no listener is attached, so filling a row does not
        // write to the database.
        if (hasDay(context.getResources().getString(R.string.sun), groupPosition))
            holder.sunCheck.setChecked(true);
        else
            holder.sunCheck.setChecked(false);
        if (hasDay(context.getResources().getString(R.string.mon), groupPosition))
            holder.monCheck.setChecked(true);
        else
            holder.monCheck.setChecked(false);
        if (hasDay(context.getResources().getString(R.string.tue), groupPosition))
            holder.tueCheck.setChecked(true);
        else
            holder.tueCheck.setChecked(false);
        if (hasDay(context.getResources().getString(R.string.wed), groupPosition))
            holder.wedCheck.setChecked(true);
        else
            holder.wedCheck.setChecked(false);
        if (hasDay(context.getResources().getString(R.string.thu), groupPosition))
            holder.thuCheck.setChecked(true);
        else
            holder.thuCheck.setChecked(false);
        if (hasDay(context.getResources().getString(R.string.fri), groupPosition))
            holder.friCheck.setChecked(true);
        else
            holder.friCheck.setChecked(false);
        if (hasDay(context.getResources().getString(R.string.sat), groupPosition))
            holder.satCheck.setChecked(true);
        else
            holder.satCheck.setChecked(false);
        // Checking a day appends it, then rebuilds repeat by walking UnitConverter.WEEK_DAYS and
        // keeping each name the string contains. This orders the days by that array and drops
        // duplicates. Unchecking removes every occurrence of the day. Either way the record is
        // saved and its alarm rescheduled. The six boxes below follow the same steps for their own
        // day.
        holder.sunCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // The record is fetched at tap time by the group position captured when the row
                // was bound.
                AlertRecord alert = reminders.get(groupPosition);
                String day = context.getResources().getString(R.string.sun);
                if (isChecked)
                {
                    alert.repeat = alert.repeat + day;
                    String repeate = "";
                    for (int i = 0; i < UnitConverter.WEEK_DAYS.length; i++)
                    {
                        if (alert.repeat.contains(UnitConverter.WEEK_DAYS[i]))
                            repeate = repeate + UnitConverter.WEEK_DAYS[i];
                    }
                    alert.repeat = repeate;
                }
                else
                {
                    alert.repeat = alert.repeat.replace(day, "");
                }
                saveReminder(alert);
            }
        });
        holder.monCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                AlertRecord alert = reminders.get(groupPosition);
                String day = context.getResources().getString(R.string.mon);
                if (isChecked)
                {
                    alert.repeat = alert.repeat + day;
                    String repeate = "";
                    for (int i = 0; i < UnitConverter.WEEK_DAYS.length; i++)
                    {
                        if (alert.repeat.contains(UnitConverter.WEEK_DAYS[i]))
                            repeate = repeate + UnitConverter.WEEK_DAYS[i];
                    }
                    alert.repeat = repeate;
                }
                else
                {
                    alert.repeat = alert.repeat.replace(day, "");
                }
                saveReminder(alert);
            }
        });
        holder.tueCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                AlertRecord alert = reminders.get(groupPosition);
                String day = context.getResources().getString(R.string.tue);
                if (isChecked)
                {
                    alert.repeat = alert.repeat + day;
                    String repeate = "";
                    for (int i = 0; i < UnitConverter.WEEK_DAYS.length; i++)
                    {
                        if (alert.repeat.contains(UnitConverter.WEEK_DAYS[i]))
                            repeate = repeate + UnitConverter.WEEK_DAYS[i];
                    }
                    alert.repeat = repeate;
                }
                else
                {
                    alert.repeat = alert.repeat.replace(day, "");
                }
                saveReminder(alert);
            }
        });
        holder.wedCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                AlertRecord alert = reminders.get(groupPosition);
                String day = context.getResources().getString(R.string.wed);
                if (isChecked)
                {
                    alert.repeat = alert.repeat + day;
                    String repeate = "";
                    for (int i = 0; i < UnitConverter.WEEK_DAYS.length; i++)
                    {
                        if (alert.repeat.contains(UnitConverter.WEEK_DAYS[i]))
                            repeate = repeate + UnitConverter.WEEK_DAYS[i];
                    }
                    alert.repeat = repeate;
                }
                else
                {
                    alert.repeat = alert.repeat.replace(day, "");
                }
                saveReminder(alert);
            }
        });
        holder.thuCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                AlertRecord alert = reminders.get(groupPosition);
                String day = context.getResources().getString(R.string.thu);
                if (isChecked)
                {
                    alert.repeat = alert.repeat + day;
                    String repeate = "";
                    for (int i = 0; i < UnitConverter.WEEK_DAYS.length; i++)
                    {
                        if (alert.repeat.contains(UnitConverter.WEEK_DAYS[i]))
                            repeate = repeate + UnitConverter.WEEK_DAYS[i];
                    }
                    alert.repeat = repeate;
                }
                else
                {
                    alert.repeat = alert.repeat.replace(day, "");
                }
                saveReminder(alert);
            }
        });
        holder.friCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                AlertRecord alert = reminders.get(groupPosition);
                String day = context.getResources().getString(R.string.fri);
                if (isChecked)
                {
                    alert.repeat = alert.repeat + day;
                    String repeate = "";
                    for (int i = 0; i < UnitConverter.WEEK_DAYS.length; i++)
                    {
                        if (alert.repeat.contains(UnitConverter.WEEK_DAYS[i]))
                            repeate = repeate + UnitConverter.WEEK_DAYS[i];
                    }
                    alert.repeat = repeate;
                }
                else
                {
                    alert.repeat = alert.repeat.replace(day, "");
                }
                saveReminder(alert);
            }
        });
        holder.satCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                AlertRecord alert = reminders.get(groupPosition);
                String day = context.getResources().getString(R.string.sat);
                if (isChecked)
                {
                    alert.repeat = alert.repeat + day;
                    String repeate = "";
                    for (int i = 0; i < UnitConverter.WEEK_DAYS.length; i++)
                    {
                        if (alert.repeat.contains(UnitConverter.WEEK_DAYS[i]))
                            repeate = repeate + UnitConverter.WEEK_DAYS[i];
                    }
                    alert.repeat = repeate;
                }
                else
                {
                    alert.repeat = alert.repeat.replace(day, "");
                }
                saveReminder(alert);
            }
        });
        // Only the last group's child gets a 50 dp mask height. Every other child resets it to 0,
        // which recycled views need because the height stays set on the view.
        if (getGroupCount() == groupPosition + 1)
        {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.maskView.getLayoutParams();
            params.height = DensityUtil.dpToPx(context, 50);
            holder.maskView.setLayoutParams(params);
        }
        else
        {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.maskView.getLayoutParams();
            params.height = DensityUtil.dpToPx(context, 0);
            holder.maskView.setLayoutParams(params);
        }
        // With fewer than two reminders the delete button is hidden, so the last remaining
        // reminder cannot be removed from this row.
        if (getGroupCount() < 2)
            holder.deleteView.setVisibility(View.INVISIBLE);
        holder.deleteView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public final void onClick(View v)
            {
                // Deletes the record from the database by its id first, then from the list, then
                // collapses the group and restores its flag before redrawing.
                AlertDatabase alertDatabase = AlertDatabase.getInstance(context);
                alertDatabase.removeAlert(reminders.get(groupPosition).id);
                reminders.remove(groupPosition);
                listView.collapseGroup(groupPosition);
                expanded[groupPosition] = true;
                notifyDataSetChanged();
            }
        });
        holder.upArrow.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public final void onClick(View v)
            {
                // Closing from inside the child collapses the group and flags it, so its down
                // arrow shows again.
                listView.collapseGroup(groupPosition);
                expanded[groupPosition] = true;
            }
        });
        return v;
    }

    @Override
    public int getChildrenCount(int groupPosition)
    {
        // Every reminder has exactly one child row.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition)
    {
        return reminders.get(groupPosition);
    }

    @Override
    public int getGroupCount()
    {
        return reminders.size();
    }

    @Override
    public long getGroupId(int groupPosition)
    {
        // Group ids are the positions themselves.
        return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
    {
        GroupViewHolder holder;
        View v = convertView;
        if (convertView == null)
        {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            v = inflater.inflate(R.layout.item_partent_reminder, parent, false);
            holder = new GroupViewHolder();
            holder.timeView = v.findViewById(R.id.time);
            holder.unitView = v.findViewById(R.id.time_unit);
            holder.dateView = v.findViewById(R.id.time_date);
            holder.downArrow = v.findViewById(R.id.down);
            holder.openBox = v.findViewById(R.id.open);
            holder.lineView = v.findViewById(R.id.line);
            v.setTag(holder);
        }
        else
        {
            holder = (GroupViewHolder) convertView.getTag();
        }
        // A recycled view still carries the listener of its previous group
        holder.openBox.setOnCheckedChangeListener(null);
        // Set while no listener is attached, so binding does not trigger a save.
        holder.openBox.setChecked(reminders.get(groupPosition).isEnabled());
        holder.timeView.setText(UnitConverter.formatTime(reminders.get(groupPosition).hour, reminders.get(groupPosition).minute));
        holder.unitView.setText(UnitConverter.getTimeUnit(reminders.get(groupPosition).hour));
        String repeat = reminders.get(groupPosition).repeat;
        String days = "";
        // Assumes every day name is as long as the Sunday name; each entry added below is that
        // name plus one space. For example, with three-letter names size is 4, and all seven days
        // give 28 characters, 28 / 4 = 7, so the label becomes the every_day string.
        int size = this.context.getResources().getString(R.string.sun).length() + 1;
        // Days are tested with contains in Sunday-to-Saturday order, regardless of the order
        // stored in repeat.
        if (repeat.contains(this.context.getResources().getString(R.string.sun)))
            days = this.context.getResources().getString(R.string.sun) + " ";
        if (repeat.contains(this.context.getResources().getString(R.string.mon)))
            days = days + this.context.getResources().getString(R.string.mon) + " ";
        if (repeat.contains(this.context.getResources().getString(R.string.tue)))
            days = days + this.context.getResources().getString(R.string.tue) + " ";
        if (repeat.contains(this.context.getResources().getString(R.string.wed)))
            days = days + this.context.getResources().getString(R.string.wed) + " ";
        if (repeat.contains(this.context.getResources().getString(R.string.thu)))
            days = days + this.context.getResources().getString(R.string.thu) + " ";
        if (repeat.contains(this.context.getResources().getString(R.string.fri)))
            days = days + this.context.getResources().getString(R.string.fri) + " ";
        if (repeat.contains(this.context.getResources().getString(R.string.sat)))
            days = days + this.context.getResources().getString(R.string.sat) + " ";
        if (days.length() / size == 7)
            days = this.context.getResources().getString(R.string.every_day);
        else if (days.length() > 1)
            days = days.substring(0, days.length() - 1);
        holder.dateView.setText(days);
        holder.openBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                AlertRecord alert = reminders.get(groupPosition);
                // Saves only when the box differs from the stored state, so a change event that
                // matches the record writes nothing.
                if (alert.isEnabled() != isChecked)
                {
                    alert.setEnabled(isChecked);
                    saveReminder(alert);
                }
            }
        });
        // A click listener that does nothing makes the row take its own taps, so the list's group
        // click does not toggle expansion and only the down arrow opens a group.
        v.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public final void onClick(View v)
            {
            }
        });
        // The divider and down arrow show only while the group is not the one opened.
        if (expanded[groupPosition])
        {
            holder.lineView.setVisibility(View.VISIBLE);
            holder.downArrow.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.lineView.setVisibility(View.INVISIBLE);
            holder.downArrow.setVisibility(View.INVISIBLE);
        }
        holder.downArrow.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public final void onClick(View v)
            {
                // Collapses every group and resets all flags first, so at most one group is open
                // at a time. It then opens this group and clears its flag, and
                // notifyDataSetChanged redraws the arrows.
                for (int i = 0; i < expanded.length; i++)
                {
                    listView.collapseGroup(i);
                    expanded[i] = true;
                }
                listView.expandGroup(groupPosition);
                expanded[groupPosition] = false;
                notifyDataSetChanged();
            }
        });
        return v;
    }

    @Override
    public boolean hasStableIds()
    {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition)
    {
        // Child rows cannot be selected; their boxes and buttons handle their own taps.
        return false;
    }

    /**
     * Holds the child row's views: seven day boxes, the up arrow, the delete button and the mask
     * whose height getChildView sets.
     */
    static final class ChildViewHolder
    {
        CheckBox satCheck;
        TextView deleteView;
        TextView maskView;
        CheckBox sunCheck;
        ImageView upArrow;
        CheckBox tueCheck;
        CheckBox monCheck;
        CheckBox wedCheck;
        CheckBox thuCheck;
        CheckBox friCheck;
    }

    /**
     * Holds the group row's views so getGroupView can rebind them without searching the layout.
     */
    static final class GroupViewHolder
    {
        TextView timeView;
        TextView dateView;
        TextView unitView;
        TextView lineView;
        CheckBox openBox;
        ImageView downArrow;
    }
}
