/*
 * Shows the details of one call-log entry given through setItemHistory: avatar, name, number,
 * email, date, time of day, call type and duration. setItemHistory must be called before the view
 * is built, because onViewCreated reads the entry directly. longToString and druToString turn the
 * entry's timestamp and its duration in seconds into display text. The send-message button opens
 * an SMS intent for the entry's number.
 */
package com.cydanix.iphone8.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CallLog;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.cydanix.iphone8.MainActivity;
import com.cydanix.iphone8.R;
import com.cydanix.iphone8.custom.TextIOS;
import com.cydanix.iphone8.item.ItemHistory;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class FragmentInfoHistory extends Fragment implements View.OnClickListener {
    private MainActivity activity;
    private ItemHistory itemHistory;

    public void setItemHistory(ItemHistory itemHistory) {
        this.itemHistory = itemHistory;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (MainActivity) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_history_info, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.ll_back).setOnClickListener(this);

        // Without a photo URI a letter tile is shown, using the first character of the name. When
        // the name is null or empty it uses the first character of the number, which must then be
        // non-empty.
        if (itemHistory.getUri().isEmpty()) {
            view.findViewById(R.id.im_avatar).setVisibility(View.GONE);
            TextIOS tvAvatar = view.findViewById(R.id.tv_avatar);
            tvAvatar.setVisibility(View.VISIBLE);
            if (itemHistory.getName() == null || itemHistory.getName().isEmpty())
                tvAvatar.setText(itemHistory.getNum().substring(0, 1));
            else
                tvAvatar.setText(itemHistory.getName().substring(0, 1));
        } else {
            view.findViewById(R.id.tv_avatar).setVisibility(View.GONE);
            CircleImageView imAvatar = view.findViewById(R.id.im_avatar);
            Glide.with(getContext()).load(itemHistory.getUri()).into(imAvatar);
        }

        // For entries with no name the name row is hidden, leaving only the number.
        if (itemHistory.getName() != null && !itemHistory.getName().isEmpty()) {
            TextIOS tvName = view.findViewById(R.id.tv_name);
            tvName.setVisibility(View.VISIBLE);
            tvName.setText(itemHistory.getName());
        } else {
            view.findViewById(R.id.tv_name).setVisibility(View.GONE);
        }
        TextIOS tvNumber = view.findViewById(R.id.tv_number);
        tvNumber.setText(itemHistory.getNum());

        // An empty mail leaves tv_email showing whatever text the layout gives it.
        if (!itemHistory.getMail().isEmpty()) {
            TextIOS tvEmail = view.findViewById(R.id.tv_email);
            tvEmail.setText(itemHistory.getMail());
        }

        view.findViewById(R.id.tv_sent_message).setOnClickListener(this);

        TextView tvDate = view.findViewById(R.id.tv_date);
        tvDate.setText(longToString(itemHistory.getDate().getTime()));

        TextIOS tvHour = view.findViewById(R.id.tv_hour);
        // The hour uses the device's default time zone, while druToString formats in UTC.
        SimpleDateFormat df2 = new SimpleDateFormat("HH:mm");
        tvHour.setText(df2.format(itemHistory.getDate()));

        TextIOS tvType = view.findViewById(R.id.tv_type);
        // Only the incoming and outgoing types get their own label. Every other type code, not
        // only missed calls, shows "Miss".
        switch (itemHistory.getType()) {
            case CallLog.Calls.INCOMING_TYPE: {
                tvType.setText("Incoming");
                break;
            }
            case CallLog.Calls.OUTGOING_TYPE: {
                tvType.setText("Outgoing");
                break;
            }
            default:
                tvType.setText("Miss");
        }

        TextIOS tvDru = view.findViewById(R.id.tv_dru);
        tvDru.setText(druToString(itemHistory.getDru()));
    }

    private String longToString(long date) {
        String s;
        // "To day" means within the last 24 hours of now, not the same calendar day. A call 23
        // hours ago shows "To day", while one 25 hours ago shows its dd/MM/yy date.
        if (System.currentTimeMillis() - date < 1000 * 24 * 60 * 60) {
            s = "To day";
        } else {
            Date d = new Date(date);
            SimpleDateFormat df2 = new SimpleDateFormat("dd/MM/yy");
            s = df2.format(d);
        }
        return s;
    }

    private String druToString(int dru) {
        String s;
        // dru is in seconds. 45 gives "45 second", 125 gives "2 minute 5 second", and 3725 reaches
        // the last branch.
        if (dru < 60) {
            s = dru + " second";
        } else if (dru < 60 * 60) {
            s = dru / 60 + " minute " + dru % 60 + " second";
        } else {
            SimpleDateFormat df2 = new SimpleDateFormat("HH:mm");
            // dru is in seconds; format it as a UTC duration in milliseconds
            df2.setTimeZone(TimeZone.getTimeZone("UTC"));
            // 3725 seconds becomes 3725000 ms, which formats as "01:02". Using UTC keeps the local
            // time-zone offset from being added to the duration.
            s = df2.format(dru * 1000L);
        }
        return s;
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_back: {
                activity.onBackPressed();
                break;
            }
            case R.id.tv_sent_message: {
                sentMessage(itemHistory.getNum());
                break;
            }
        }
    }

    private void sentMessage(String number) {
        Intent sendIntent = new Intent(Intent.ACTION_VIEW);
        sendIntent.setData(Uri.parse("sms:" + number));
        // With no app for messages, a toast tells so instead of a crash.
        try {
            startActivity(sendIntent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getContext(), "Not Sent Message", Toast.LENGTH_SHORT).show();
        }
    }
}
