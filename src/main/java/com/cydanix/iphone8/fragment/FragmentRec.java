/*
 * Lists call-log entries and lets the user switch between all of them and only the missed ones.
 * The first time the view is built and the activity holds no history yet, a LoadAllHistory task
 * matches the call log against the activity's contact list, and its reversed result is stored back
 * on the activity; later views reuse that stored list. The fragment fills its own list from it and
 * hands that list to the adapter. The two toggle buttons refill that list in place before
 * notifying the adapter, and a tapped row opens a detail fragment for that entry.
 */
package com.cydanix.iphone8.fragment;

import android.os.Bundle;
import android.provider.CallLog;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.cydanix.iphone8.MainActivity;
import com.cydanix.iphone8.R;
import com.cydanix.iphone8.adapter.AdapterRec;
import com.cydanix.iphone8.adapter.OnItemClick;
import com.cydanix.iphone8.item.ItemHistory;
import com.cydanix.iphone8.loaddata.LoadAllHistory;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Shows the call history, switchable between all calls and missed calls. The full list
 * lives in MainActivity and is loaded only once.
 */
public class FragmentRec extends Fragment implements View.OnClickListener {
    private MainActivity activity;
    /**
     * Backing list the adapter was built with; it is only cleared and refilled, never reassigned,
     * because the adapter keeps this same reference.
     */
    private ArrayList<ItemHistory> arrHis;
    private AdapterRec adapterRec;
    private ImageView imAll;
    private ImageView imMiss;
    /**
     * False on creation, so the full list shows first; it also lets a repeated tap on the active
     * button skip rebuilding the list.
     */
    private boolean isMiss;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the host is MainActivity; any other host fails this cast.
        activity = (MainActivity) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_history, container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (activity.getArrAllHistory() == null) {
            new LoadAllHistory(getContext(), activity.getArrAllContact()) {
                @Override
                protected void onPostExecute(ArrayList<ItemHistory> itemHistories) {
                    super.onPostExecute(itemHistories);
                    // The reversal happens once, before the list is stored, so views built later
                    // from the stored list do not reverse it again.
                    Collections.reverse(itemHistories);
                    activity.setArrAllHistory(itemHistories);
                    // On this path the buttons and list get their listeners and adapter only after
                    // the load finishes.
                    initView(view);
                }
            }.execute();
        } else {
            initView(view);
        }

    }


    private void initView(View view) {
        // A copy, so filtering to missed calls never removes entries from the activity's shared
        // list.
        arrHis = new ArrayList<>();
        arrHis.addAll(activity.getArrAllHistory());
        imAll = view.findViewById(R.id.im_all_history);
        imAll.setOnClickListener(this);
        imMiss = view.findViewById(R.id.im_miss_call);
        imMiss.setOnClickListener(this);
        ListView lvHis = view.findViewById(R.id.lv_history);
        adapterRec = new AdapterRec(getContext(), R.layout.item_history, arrHis, new OnItemClick() {
            @Override
            public void onClickItem(int pos) {
                FragmentInfoHistory fragmentInfoHistory = new FragmentInfoHistory();
                // pos indexes the filtered copy, so it matches the row shown even while only missed
                // calls are listed.
                fragmentInfoHistory.setItemHistory(arrHis.get(pos));
                activity.showFragment(fragmentInfoHistory, 19, true, true);
            }
        });
        lvHis.setDividerHeight(0);
        lvHis.setAdapter(adapterRec);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.im_all_history:
                // Icons change on every tap, while the list is rebuilt only when the mode actually
                // switches.
                imAll.setImageResource(R.drawable.ic_all_press);
                imMiss.setImageResource(R.drawable.ic_miss);
                if (isMiss) {
                    isMiss = false;
                    arrHis.clear();
                    arrHis.addAll(activity.getArrAllHistory());
                    adapterRec.notifyDataSetChanged();
                }
                break;
            case R.id.im_miss_call:
                imAll.setImageResource(R.drawable.ic_all);
                imMiss.setImageResource(R.drawable.ic_miss_press);
                if (!isMiss) {
                    isMiss = true;
                    arrHis.clear();
                    // Keeps entries whose type equals the call log's missed type; stored types
                    // incoming, missed, outgoing, missed leave two rows.
                    for (ItemHistory itemHistory : activity.getArrAllHistory()) {
                        if (itemHistory.getType() == CallLog.Calls.MISSED_TYPE) {
                            arrHis.add(itemHistory);
                        }
                    }
                    adapterRec.notifyDataSetChanged();
                }

                break;
            default:
                break;
        }
    }
}
