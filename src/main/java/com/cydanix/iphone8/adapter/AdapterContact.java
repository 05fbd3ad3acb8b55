/*
 * Feeds a sticky-header, letter-indexed contact list that can be narrowed by name prefix. The
 * caller's list stays as the full source, while a private copy holds the rows actually shown;
 * getCount, getItem, getView and the header methods all read the copy. Section start indices and
 * their letters are derived from the copy by first character, and filter rebuilds the copy and
 * both section arrays before notifying the list.
 */
package com.cydanix.iphone8.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.cydanix.iphone8.R;
import com.cydanix.iphone8.item.ItemContact;

import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class AdapterContact extends ArrayAdapter<ItemContact> implements StickyListHeadersAdapter, SectionIndexer {
    /**
     * Rows currently displayed; a copy made in the constructor, then refilled by filter.
     */
    private ArrayList<ItemContact> arrContact;
    /**
     * The caller's own list, kept as the unfiltered source that filter copies from.
     */
    private ArrayList<ItemContact> arrFilter;
    private int[] mSectionIndices;
    private Character[] mSectionLetters;
    private OnItemClick likeOnClick;
    private Context context;

    public AdapterContact(Context context, int resource, ArrayList<ItemContact> objects, OnItemClick likeOnClick) {
        super(context, resource, objects);
        this.likeOnClick = likeOnClick;
        this.context = context;
        arrContact = new ArrayList<>(objects);

        arrFilter = objects;

        // Sections are computed from the displayed rows, here and again after each filter.
        mSectionIndices = getmSectionIndices();
        mSectionLetters = getmSectionLetters();
    }


    /**
     * Records index 0, then every index whose first character differs from the previous row's, so
     * rows must already be grouped by initial; the match is exact, so case matters. Example: Anna,
     * Alex, Bob, Carl gives [0, 2, 3]. An empty list gives null.
     */
    private int[] getmSectionIndices() {
        int[] mSectionIndices;
        if (arrContact.size() > 0) {
            ArrayList<Integer> sectionIndices = new ArrayList<Integer>();
            char lastFirstChar = arrContact.get(0).getName().substring(0, 1).charAt(0);
            sectionIndices.add(0);
            for (int i = 0; i < arrContact.size(); i++) {
                if (arrContact.get(i).getName().substring(0, 1).charAt(0) != lastFirstChar) {
                    lastFirstChar = arrContact.get(i).getName().substring(0, 1).charAt(0);
                    sectionIndices.add(i);
                }
            }
            mSectionIndices = new int[sectionIndices.size()];
            for (int i = 0; i < sectionIndices.size(); i++) {
                mSectionIndices[i] = sectionIndices.get(i);
            }
        } else {
            mSectionIndices = null;
        }

        return mSectionIndices;
    }

    /**
     * Takes the first character of the name at each section start, so [0, 2, 3] above gives A, B,
     * C. When the indices are null, reading their length throws and the catch returns null.
     */
    private Character[] getmSectionLetters() {

        Character[] letters;

        try {
            letters = new Character[mSectionIndices.length];
            for (int i = 0; i < mSectionIndices.length; i++) {
                letters[i] = arrContact.get(mSectionIndices[i]).getName().charAt(0);
            }
        } catch (Exception ex) {
            letters = null;
        }
        return letters;
    }


    @NonNull
    @Override
    public View getView(final int position, View convertView, @NonNull ViewGroup parent) {

        ViewHolder viewHolder;

        if (convertView == null) {
            viewHolder = new ViewHolder();

            convertView = LayoutInflater.from(context).inflate(R.layout.item_contact, parent, false);
            viewHolder.tvName = convertView.findViewById(R.id.tv_item_contact);
            viewHolder.imLike = convertView.findViewById(R.id.im_item_far);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The position indexes the displayed copy, which after filtering differs from the caller's
        // list; the like click reports this same filtered position.
        if (arrContact.get(position).isLike()){
            viewHolder.imLike.setImageResource(R.drawable.ic_far);
        } else viewHolder.imLike.setImageResource(R.drawable.ic_favorites_normal);

        viewHolder.tvName.setText(arrContact.get(position).getName());

        // The listener is set on every bind, so a recycled row reports the position it now shows.
        viewHolder.imLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                likeOnClick.onClickItem(position);
            }
        });

        return convertView;
    }


    @Override
    public int getCount() {
        return arrContact.size();
    }


    @Override
    public ItemContact getItem(int position) {
        return arrContact.get(position);
    }


    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public Object[] getSections() {
        return mSectionLetters;
    }


    /**
     * Clamps out-of-range section numbers to the first or last section, then returns that
     * section's start row; with starts [0, 2, 3], section 9 gives 3.
     */
    @Override
    public int getPositionForSection(int section) {
        if (mSectionIndices.length == 0) {
            return 0;
        }

        if (section >= mSectionIndices.length) {
            section = mSectionIndices.length - 1;
        } else if (section < 0) {
            section = 0;
        }
        return mSectionIndices[section];
    }


    /**
     * Finds the first section starting after position and returns the one before it; with [0, 2,
     * 3], position 1 gives 0 and position 5 falls through to the last section, 2.
     */
    @Override
    public int getSectionForPosition(int position) {
        for (int i = 0; i < mSectionIndices.length; i++) {
            if (position < mSectionIndices[i]) {
                return i - 1;
            }
        }
        return mSectionIndices.length - 1;
    }


    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.header_list, parent, false);
            holder.tvHeader = convertView.findViewById(R.id.tv_header_list);

            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }

        CharSequence headerChar = arrContact.get(position).getName().subSequence(0, 1);
        holder.tvHeader.setText(headerChar);

        return convertView;
    }


    /**
     * The header id is the first character's code, so rows sharing an initial share one header; A
     * gives 65.
     */
    @Override
    public long getHeaderId(int position) {
        return arrContact.get(position).getName().subSequence(0, 1).charAt(0);
    }

    /**
     * An empty query restores every row; otherwise it keeps rows whose name starts with the query,
     * ignoring case, so "al" keeps Alex but not Sally. Results keep the source order.
     */
    public void filter(String text) {
        arrContact.clear();
        if (text.isEmpty()) {
            arrContact.addAll(arrFilter);
        } else {

            for (int i = 0; i < arrFilter.size(); i++) {
                String name = arrFilter.get(i).getName();
                if (name.toLowerCase().startsWith(text.toLowerCase())) {
                    arrContact.add(arrFilter.get(i));
                }
            }
        }
        mSectionIndices = getmSectionIndices();
        mSectionLetters = getmSectionLetters();
        notifyDataSetChanged();
    }

    private class ViewHolder {
        TextView tvName;
        ImageView imLike;
    }

    private class HeaderViewHolder {
        TextView tvHeader;
    }
}
