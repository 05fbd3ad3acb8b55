/*
 * Shows the contacts whose ids appear in the activity's getArrFar() list, in that list's order, in
 * a ListView. Tapping a row calls the contact at once when it has one number. Otherwise it fills a
 * panel with the contact's numbers and shows it, and the row picked from the panel decides which
 * number is called. The adapter's own item callback opens FragmentInfo for the contact.
 * onItemClick must run before onClick can place a call, because onClick reads pos and the ids set
 * on the panel rows.
 */
package com.cydanix.iphone8.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.cydanix.iphone8.MainActivity;
import com.cydanix.iphone8.R;
import com.cydanix.iphone8.adapter.AdapterFar;
import com.cydanix.iphone8.adapter.OnItemClick;
import com.cydanix.iphone8.custom.TextIOS;
import com.cydanix.iphone8.item.ItemContact;

import java.util.ArrayList;

public class FragmentFar extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener {
    private MainActivity activity;
    private ArrayList<ItemContact> arrFar;
    private LinearLayout llDialogNumber;
    /**
     * Index into arrFar of the contact whose numbers fill the panel. It is set in onItemClick and
     * read in onClick.
     */
    private int pos;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (MainActivity) getActivity();
        // Resolves each id from getArrFar() to the first contact in getArrAllContact() with that
        // id. Ids with no match are dropped, so arrFar can be shorter than the id list. The nested
        // scan costs ids times contacts comparisons.
        arrFar = new ArrayList<>();
        for (int i = 0; i < activity.getArrFar().size(); i++) {
            for (int j = 0; j < activity.getArrAllContact().size(); j++) {
                if (activity.getArrFar().get(i) == activity.getArrAllContact().get(j).getId()) {
                    arrFar.add(activity.getArrAllContact().get(j));
                    break;
                }
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_far, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        llDialogNumber = view.findViewById(R.id.ll_choose_number);
        // The panel also uses this fragment as its listener, so a tap on the panel outside any
        // number row just hides it through onClick.
        llDialogNumber.setOnClickListener(this);

        ListView lvFar = view.findViewById(R.id.lv_far);
        lvFar.setDividerHeight(0);
        // This callback opens the info screen for arrFar.get(pos). It is separate from the plain
        // row tap, which onItemClick handles.
        AdapterFar adapterFar = new AdapterFar(getContext(), R.layout.item_far, arrFar, new OnItemClick() {
            @Override
            public void onClickItem(int pos) {
                FragmentInfo fragmentInfo = new FragmentInfo();
                fragmentInfo.setItemContact(arrFar.get(pos));
                activity.showFragment(fragmentInfo, 19, true, true);
            }
        });
        lvFar.setAdapter(adapterFar);
        lvFar.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // A single number is dialled at once. With more numbers, the panel rows are rebuilt from
        // scratch, which clears the views left by any earlier contact.
        if (arrFar.get(i).getNumber().size() == 1) {
            call(arrFar.get(i).getNumber().get(0));
        } else {
            llDialogNumber.removeAllViews();
            pos = i;
            for (int j = 0; j < arrFar.get(i).getNumber().size(); j++) {
                TextIOS textIOS = new TextIOS(getContext());
                textIOS.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                textIOS.setTextColor(getContext().getResources().getColor(R.color.colorAccent));
                textIOS.setText(arrFar.get(i).getNumber().get(j));
                textIOS.setGravity(Gravity.CENTER_HORIZONTAL);
                LinearLayout.LayoutParams paramsDialog = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                int mw15 = (int) getResources().getDimension(R.dimen.d15dp);
                int mh3 = (int) getResources().getDimension(R.dimen.d3dp);
                paramsDialog.setMargins(mw15, mh3, mw15, mh3);
                int pdd8 = (int) getResources().getDimension(R.dimen.d8dp);
                textIOS.setPadding(pdd8, pdd8, pdd8, pdd8);
                llDialogNumber.addView(textIOS, paramsDialog);
                textIOS.setBackgroundResource(R.drawable.sel_item_dialog);
                // Each row's id is its index in the number list, so the third number gets id 2.
                // onClick matches that id back to the number.
                textIOS.setId(j);
                textIOS.setOnClickListener(this);
            }
            llDialogNumber.setVisibility(View.VISIBLE);
            llDialogNumber.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.anim_show_dialog));
        }
    }

    @Override
    public void onClick(View view) {
        // The panel hides on every click, whether or not a number row was hit.
        llDialogNumber.setVisibility(View.GONE);
        llDialogNumber.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.anim_hide_dialog));
        for (int i = 0; i < arrFar.get(pos).getNumber().size(); i++) {
            if (view.getId() == i) {
                call(arrFar.get(pos).getNumber().get(i));
            }
        }
    }

    private void call(String number) {
        // ACTION_CALL dials without a confirmation step. Any exception from starting it, such as a
        // missing permission or no handling activity, shows a toast instead.
        try {
            Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + Uri.encode(number)));
            startActivity(callIntent);
        } catch (Exception e) {
            Toast.makeText(getContext(), "Not Call", Toast.LENGTH_LONG).show();
        }
    }
}
