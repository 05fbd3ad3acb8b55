/*
 * Shows the device contacts in a sticky-header list, topped by a header card for the user's own
 * profile, with a search field and a favourite toggle on each row. onCreate caches the host
 * MainActivity, and onViewCreated uses it to build the header, the adapter over
 * activity.getArrAllContact() and the listeners. Row and header clicks open FragmentInfo, and the
 * add button opens FragmentEditAdd, all through activity.showFragment. A favourite toggle changes
 * the contact's like flag, keeps activity.getArrFar() in step with it as a list of ids, and saves
 * that list through getShareUltil().
 */
package com.cydanix.iphone8.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.bumptech.glide.Glide;
import com.cydanix.iphone8.MainActivity;
import com.cydanix.iphone8.R;
import com.cydanix.iphone8.adapter.AdapterContact;
import com.cydanix.iphone8.adapter.OnItemClick;
import com.cydanix.iphone8.custom.EdtIOS;
import com.cydanix.iphone8.custom.TextIOS;
import com.cydanix.iphone8.item.ItemContact;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.ExpandableStickyListHeadersListView;

public class FragmentContact extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    private MainActivity activity;
    private AdapterContact adapterContact;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast needs the host to be MainActivity, or it throws ClassCastException; later
        // methods use this field without checking it.
        activity = (MainActivity) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_contact, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ExpandableStickyListHeadersListView lvContact = view.findViewById(R.id.lv_contact);
        lvContact.setDividerHeight(0);
        //header contact
        View viewHeader = LayoutInflater.from(getContext()).inflate(R.layout.header_contact, null);
        // With a stored avatar, Glide loads it into the circle image. Otherwise the initial of the
        // user's name is shown instead, so a name of "anna" shows "A".
        if (!activity.getShareUltil().getAvatar().isEmpty()) {
            CircleImageView imAvatar = viewHeader.findViewById(R.id.im_avatar);
            Glide.with(getContext()).load(activity.getShareUltil().getAvatar()).into(imAvatar);
            viewHeader.findViewById(R.id.tv_avatar).setVisibility(View.GONE);
            imAvatar.setVisibility(View.VISIBLE);
        } else {
            TextIOS tvAvatar = viewHeader.findViewById(R.id.tv_avatar);
            tvAvatar.setText(activity.getShareUltil().getMyName().substring(0, 1).toUpperCase());
            tvAvatar.setVisibility(View.VISIBLE);
            viewHeader.findViewById(R.id.im_avatar).setVisibility(View.GONE);
        }
        TextIOS tvName = viewHeader.findViewById(R.id.tv_my_name);
        tvName.setText(activity.getShareUltil().getMyName());
        TextIOS tvNumber = viewHeader.findViewById(R.id.tv_my_number);
        tvNumber.setText(activity.getShareUltil().getMyNumber());
        viewHeader.findViewById(R.id.ll_header).setOnClickListener(this);
        // The header takes list position 0, so each contact row's position is one more than its
        // adapter index; onItemClick relies on this.
        lvContact.addHeaderView(viewHeader);
        adapterContact = new AdapterContact(getContext(), R.layout.item_contact, activity.getArrAllContact(), new OnItemClick() {
            @Override
            public void onClickItem(int pos) {
                // A click toggles the like flag. On unlike, only the first matching id is removed
                // from the favourites list; on like, the id is appended. The list is saved and the
                // rows redrawn either way.
                ItemContact itemContact = adapterContact.getItem(pos);
                if (itemContact != null){
                    itemContact.setLike(!itemContact.isLike());
                    if (!itemContact.isLike()){
                        for (int i = 0; i < activity.getArrFar().size(); i++) {
                            if (activity.getArrFar().get(i) == itemContact.getId()){
                                activity.getArrFar().remove(i);
                                break;
                            }
                        }
                    }else{
                        activity.getArrFar().add(itemContact.getId());
                    }
                    activity.getShareUltil().putArrFar(activity.getArrFar());
                    adapterContact.notifyDataSetChanged();
                }
            }
        });
        lvContact.setAdapter(adapterContact);
        lvContact.setOnItemClickListener(this);
        view.findViewById(R.id.im_add_contact).setOnClickListener(this);
        EdtIOS edtIOS = view.findViewById(R.id.edt_search_contact);
        edtIOS.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke refilters with the whole current text, not just the changed
                // characters.
                adapterContact.filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        view.findViewById(R.id.im_add_contact).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.im_add_contact:
                FragmentEditAdd fragmentEditAdd = new FragmentEditAdd();
                activity.showFragment(fragmentEditAdd, 19, true, true);
                break;
            // The header card becomes an ItemContact with id -1. FragmentEditAdd treats id -1 as
            // the user's own profile and saves through getShareUltil() instead of the contacts
            // provider.
            case R.id.ll_header:
                ArrayList<String> arrNumber = new ArrayList<>();
                arrNumber.add(activity.getShareUltil().getMyNumber());
                ItemContact itemContact = new ItemContact(-1, activity.getShareUltil().getAvatar(), activity.getShareUltil().getMyName(), arrNumber, false, activity.getShareUltil().getMyEmail(), 0, "");
                FragmentInfo fragmentInfo = new FragmentInfo();
                fragmentInfo.setItemContact(itemContact);
                activity.showFragment(fragmentInfo, 19, true, true);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Subtracts one for the header row, so list position 1 maps to the first contact, at
        // adapter index 0.
        ItemContact itemContact = adapterContact.getItem(position - 1);
        FragmentInfo fragmentInfo = new FragmentInfo();
        fragmentInfo.setItemContact(itemContact);
        activity.showFragment(fragmentInfo, 19, true, true);
    }
}
