/*
 * Feeds a list view with one row per drink record, showing when it was logged, an icon chosen from
 * its amount, and the amount with the current volume unit. The caller supplies the list and can
 * swap it later through setCups, which refreshes the view. Rows are recycled through a holder kept
 * in each view's tag. The icon and amount text depend on UnitConverter.isMetric(): metric amounts
 * are compared and printed as whole numbers, while other amounts are compared against the
 * converted presets and printed through formatVolume.
 */
package water.reminder.tracker.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hsjh.asfi.drink.bxg.R;

import java.util.List;

import water.reminder.tracker.data.ConfigPrefs;
import water.reminder.tracker.data.DrinkRecord;
import water.reminder.tracker.ui.dialog.UnitConverter;

/**
 * Adapter To Show Drinks
 */
public final class CupAdapter extends BaseAdapter
{

    private Context context;
    /**
     * Rows are read by position straight from this list, so it must be non-null and must not
     * change size without a call to setCups or notifyDataSetChanged.
     */
    private List<DrinkRecord> cups;

    public CupAdapter(List<DrinkRecord> cups, Context context)
    {
        super();
        this.cups = cups;
        this.context = context;
    }

    @Override
    public final int getCount()
    {
        return cups.size();
    }

    @Override
    public final Object getItem(int i)
    {
        return null;
    }

    @Override
    public final long getItemId(int i)
    {
        return 0;
    }

    /**
     * Replaces the backing list by reference and triggers a redraw of every visible row.
     */
    public final void setCups(List<DrinkRecord> cups)
    {
        this.cups = cups;
        notifyDataSetChanged();
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        // On first use the row is inflated and its child views are looked up once, then the holder
        // is stored as the tag so recycled rows skip findViewById.
        if (convertView == null)
        {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.item_next_time, parent, false);
            holder = new ViewHolder();
            holder.cupIcon = convertView.findViewById(R.id.cup);
            holder.timeText = convertView.findViewById(R.id.time);
            holder.moreIcon = convertView.findViewById(R.id.more);
            holder.waterText = convertView.findViewById(R.id.water);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.timeText.setText(UnitConverter.formatTime(cups.get(position).time));
        if (UnitConverter.isMetric())
        {
            // The cast truncates, so an amount of 200.7 becomes 200 and picks the tea cup icon,
            // while 150 matches none of the five presets and gets the custom icon.
            if ((int) cups.get(position).amount == 100)
                holder.cupIcon.setBackgroundResource(R.mipmap.cup_0);
            else if ((int) cups.get(position).amount == 200)
                holder.cupIcon.setBackgroundResource(R.mipmap.tea_cup_0);
            else if ((int) cups.get(position).amount == 300)
                holder.cupIcon.setBackgroundResource(R.mipmap.coffee_cup_0);
            else if ((int) cups.get(position).amount == 400)
                holder.cupIcon.setBackgroundResource(R.mipmap.sport_cup_0);
            else if ((int) cups.get(position).amount == 500)
                holder.cupIcon.setBackgroundResource(R.mipmap.large_cup_0);
            else
                holder.cupIcon.setBackgroundResource(R.mipmap.customize_cup_2);
            // Prints the truncated whole amount, for example "＋ 250", followed by the short unit
            // from ConfigPrefs.
            holder.waterText.setText("＋ " + (int) cups.get(position).amount + ConfigPrefs.requireInstance().getVolumeUnitShort());
        }
        else
        {
            // The imperial branch compares the amount against each metric preset converted by
            // convertFromMl. An amount matching none of them gets the custom icon.
            if (cups.get(position).amount == UnitConverter.convertFromMl(100.0F))
                holder.cupIcon.setBackgroundResource(R.mipmap.cup_0);
            else if (cups.get(position).amount == UnitConverter.convertFromMl(200.0F))
                holder.cupIcon.setBackgroundResource(R.mipmap.tea_cup_0);
            else if (cups.get(position).amount == UnitConverter.convertFromMl(300.0F))
                holder.cupIcon.setBackgroundResource(R.mipmap.coffee_cup_0);
            else if (cups.get(position).amount == UnitConverter.convertFromMl(400.0F))
                holder.cupIcon.setBackgroundResource(R.mipmap.sport_cup_0);
            else if (cups.get(position).amount == UnitConverter.convertFromMl(500.0F))
                holder.cupIcon.setBackgroundResource(R.mipmap.large_cup_0);
            else
                holder.cupIcon.setBackgroundResource(R.mipmap.customize_cup_2);
            // Non-metric amounts go through formatVolume instead of an int cast.
            holder.waterText.setText("＋ " + UnitConverter.formatVolume(cups.get(position).amount) + ConfigPrefs.requireInstance().getVolumeUnitShort());
        }
        // Both text views load the font from the righteous.ttf asset on every bind, whether the
        // row is new or recycled.
        holder.timeText.setTypeface(Typeface.createFromAsset(this.context.getAssets(), "righteous.ttf"));
        holder.waterText.setTypeface(Typeface.createFromAsset(this.context.getAssets(), "righteous.ttf"));
        return convertView;
    }

    /**
     * Holds a row's child views so getView can bind them without searching the layout again.
     */
    static final class ViewHolder
    {
        ImageView cupIcon;
        TextView waterText;
        TextView timeText;
        ImageView moreIcon;
    }
}
