/*
 * Shows one contact's details: name, avatar, email and a tappable row for each phone number. A
 * hidden panel lists the same numbers so one can be picked as the SMS target. setItemContact must
 * be called before the view is built, because onViewCreated reads itemContact without a null
 * check. onCreateView first swaps in the contact entry with the same id from the activity's full
 * list, or, for id -1, fills the contact from the user's own stored details. All clicks go through
 * one onClick, which tells number rows from panel rows by their generated ids: index i for calling
 * and i + 100 for messaging.
 */
package com.cydanix.iphone8.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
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
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.cydanix.iphone8.MainActivity;
import com.cydanix.iphone8.R;
import com.cydanix.iphone8.custom.TextIOS;
import com.cydanix.iphone8.item.ItemContact;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class FragmentInfo extends Fragment implements View.OnClickListener {
    private MainActivity activity;
    /**
     * The contact shown. onCreateView replaces it with the list entry that has the same id, when
     * one exists.
     */
    private ItemContact itemContact;
    private LinearLayout llDialogNumber;

    public void setItemContact(ItemContact itemContact) {
        this.itemContact = itemContact;

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (MainActivity) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (itemContact != null) {
            // A non -1 id is looked up in getArrAllContact(). The last entry with an equal id
            // wins, and with no match the passed object is kept unchanged.
            if (itemContact.getId() != -1) {
                for (ItemContact i : activity.getArrAllContact()) {
                    if (itemContact.getId() == i.getId()) {
                        itemContact = i;
                    }
                }
            } else {
                // Id -1 marks the user's own card. Its name, photo, mail and single number come
                // from getShareUltil() and overwrite the passed object's fields.
                itemContact.setName(activity.getShareUltil().getMyName());
                itemContact.setPhotoUri(activity.getShareUltil().getAvatar());
                itemContact.setMail(activity.getShareUltil().getMyEmail());
                ArrayList<String> arr = new ArrayList<>();
                arr.add(activity.getShareUltil().getMyNumber());
                itemContact.setNumber(arr);
            }
        }
        return inflater.inflate(R.layout.fragment_info, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.ll_back).setOnClickListener(this);
        view.findViewById(R.id.tv_edit).setOnClickListener(this);
        view.findViewById(R.id.tv_sent_message).setOnClickListener(this);

        TextIOS tvName = view.findViewById(R.id.tv_name);
        tvName.setText(itemContact.getName());

        // An empty photo URI shows a letter tile instead. It uses the uppercased first letter of
        // the name, so "anna" gives "A", or the first character of the first number when the name
        // is empty. That fallback needs at least one non-empty number.
        if (itemContact.getPhotoUri().isEmpty()) {
            TextIOS tvAvatar = view.findViewById(R.id.tv_avatar);
            tvAvatar.setVisibility(View.VISIBLE);
            if (itemContact.getName().isEmpty())
                tvAvatar.setText(itemContact.getNumber().get(0).substring(0, 1));
            else
                tvAvatar.setText(itemContact.getName().substring(0, 1).toUpperCase());
            view.findViewById(R.id.im_avatar).setVisibility(View.GONE);
        } else {
            CircleImageView imAvatar = view.findViewById(R.id.im_avatar);
            Glide.with(getContext()).load(itemContact.getPhotoUri()).into(imAvatar);
            view.findViewById(R.id.tv_avatar).setVisibility(View.GONE);
        }

        TextIOS tvMail = view.findViewById(R.id.tv_email);
        if (itemContact.getMail().isEmpty()) {
            // An empty email is shown as the literal text "null".
            tvMail.setText("null");
        } else {
            tvMail.setText(itemContact.getMail());
        }

        LinearLayout llNumber = view.findViewById(R.id.ll_number);
        llDialogNumber = view.findViewById(R.id.ll_choose_number);
        llDialogNumber.setOnClickListener(this);
        // Each number gets two views: a row in llNumber with id i that places a call, and a panel
        // row with id i + 100 that sends a message. For two numbers the ids are 0 and 1 for the
        // rows and 100 and 101 for the panel.
        for (int i = 0; i < itemContact.getNumber().size(); i++) {
            TextIOS tvNumber = new TextIOS(getContext());
            tvNumber.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tvNumber.setTextColor(Color.BLACK);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            int pdd5 = (int) getResources().getDimension(R.dimen.d5dp);
            tvNumber.setPadding(pdd5, pdd5, pdd5, pdd5);
            llNumber.addView(tvNumber, param);
            tvNumber.setId(i);
            tvNumber.setText(itemContact.getNumber().get(i));
            tvNumber.setBackgroundResource(R.drawable.sel_tran);
            tvNumber.setOnClickListener(this);

            TextIOS textIOS = new TextIOS(getContext());
            textIOS.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            textIOS.setTextColor(getContext().getResources().getColor(R.color.colorAccent));
            textIOS.setText(itemContact.getNumber().get(i));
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
            // The +100 offset keeps panel ids apart from the call rows' ids, so onClick's default
            // branch can tell them apart.
            textIOS.setId(i + 100);
            textIOS.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_back: {
                activity.onBackPressed();
                break;
            }
            case R.id.tv_edit: {
                FragmentEditAdd fragmentEditAdd = new FragmentEditAdd();
                fragmentEditAdd.setItemContact(itemContact);
                activity.showFragment(fragmentEditAdd, 20, true, true);
                break;
            }
            // A tap on the panel outside its rows only hides it.
            case R.id.ll_choose_number: {
                llDialogNumber.setVisibility(View.GONE);
                llDialogNumber.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.anim_hide_dialog));
                break;
            }
            case R.id.tv_sent_message: {
                // A single number is messaged directly unless it is the text "null". With several
                // numbers, the panel opens so one can be chosen.
                if (itemContact.getNumber().size() == 1) {
                    if (!itemContact.getNumber().get(0).equals("null"))
                        sentMessage(itemContact.getNumber().get(0));
                    else
                        Toast.makeText(activity, "Not Sent Message", Toast.LENGTH_SHORT).show();
                } else {
                    llDialogNumber.setVisibility(View.VISIBLE);
                    llDialogNumber.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.anim_show_dialog));
                }
                break;
            }
            default: {
                // The generated ids arrive here. Id 101 matches i = 1 through i + 100 and messages
                // the second number, while id 1 matches i == 1 and calls that number.
                for (int i = 0; i < itemContact.getNumber().size(); i++) {
                    if (i + 100 == view.getId()) {
                        sentMessage(itemContact.getNumber().get(i));
                        llDialogNumber.setVisibility(View.GONE);
                        llDialogNumber.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.anim_hide_dialog));
                    } else if (i == view.getId()) {
                        // Any failure to start the call, such as a missing permission or no
                        // handling activity, ends in a toast.
                        try {
                            Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + Uri.encode(itemContact.getNumber().get(i))));
                            startActivity(callIntent);
                        } catch (Exception e) {
                            Toast.makeText(getContext(), "Not Call", Toast.LENGTH_LONG).show();
                        }
                    }
                }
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
