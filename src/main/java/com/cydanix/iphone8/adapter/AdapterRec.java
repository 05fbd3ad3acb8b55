/*
 * Binds call-log entries to rows with the caller's name or number, a direction icon and the call's
 * age, and reports taps on the info icon through OnItemClick. Age is shown relative for calls
 * under a day old and as a short date otherwise.
 */
package com.cydanix.iphone8.adapter;

import android.content.Context;
import android.graphics.Color;
import android.provider.CallLog;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.cydanix.iphone8.R;
import com.cydanix.iphone8.custom.TextIOS;
import com.cydanix.iphone8.item.ItemHistory;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class AdapterRec extends ArrayAdapter<ItemHistory> {
    private OnItemClick onItemClick;

    public AdapterRec(@NonNull Context context, @LayoutRes int resource, @NonNull List<ItemHistory> objects, OnItemClick onItemClick) {
        super(context, resource, objects);
        this.onItemClick = onItemClick;
    }

    @NonNull
    @Override
    public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        ViewHolder viewHolder;

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_history, parent, false);
            viewHolder = new ViewHolder();

            viewHolder.imInfo = convertView.findViewById(R.id.im_history_info);
            viewHolder.imType = convertView.findViewById(R.id.im_type);
            viewHolder.tvName = convertView.findViewById(R.id.tv_history_name);
            viewHolder.tvDate = convertView.findViewById(R.id.tv_history_date);


            convertView.setTag(viewHolder);
        } else viewHolder = (ViewHolder) convertView.getTag();

        ItemHistory itemHistory = getItem(position);

        if (itemHistory != null){
            if (!itemHistory.getName().isEmpty())
                viewHolder.tvName.setText(itemHistory.getName());
            else viewHolder.tvName.setText(itemHistory.getNum());

            // Only incoming and outgoing types get black text; every other call-log type, not just
            // missed, gets the missed icon and red text.
            if (itemHistory.getType() == CallLog.Calls.INCOMING_TYPE){
                viewHolder.imType.setImageResource(R.drawable.ic_call_in);
                viewHolder.tvName.setTextColor(Color.BLACK);
            }else if (itemHistory.getType() == CallLog.Calls.OUTGOING_TYPE){
                viewHolder.imType.setImageResource(R.drawable.ic_call_out);
                viewHolder.tvName.setTextColor(Color.BLACK);
            } else {
                viewHolder.imType.setImageResource(R.drawable.ic_call_miss);
                viewHolder.tvName.setTextColor(Color.RED);
            }

            viewHolder.tvDate.setText(longToString(itemHistory.getDate().getTime()));

        }

        // Set after the null check, so even a row with no item still reports its position.
        viewHolder.imInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick.onClickItem(position);
            }
        });

        return convertView;
    }

    /**
     * Picks the largest unit that keeps the age under its next threshold, using integer division:
     * a diff of 90000 ms is under an hour, so 90000 / 60000 gives 1 minute. A timestamp later than
     * now gives a negative diff, which lands in the seconds branch.
     */
    private String longToString(long date) {
        String time;
        long diff = System.currentTimeMillis() - date;

        if (diff < 60000) {
            time = diff / 1000 + "second ago";
        } else if (diff < 60 * 60 * 1000) {
            time = diff / 60000 + "minute ago";
        } else if (diff < 24 * 60 * 60 * 1000) {
            time = diff / (60 * 60 * 1000) + "hour ago";
        } else {
            // Calls a day or more old show day/month/two-digit year in the device's default locale
            // and time zone.
            Date d = new Date(date);
            SimpleDateFormat df2 = new SimpleDateFormat("dd/MM/yy");
            time = df2.format(d);
        }
        return time;
    }

    private class ViewHolder {
        ImageView imInfo, imType;
        TextIOS tvName, tvDate;
    }
}
