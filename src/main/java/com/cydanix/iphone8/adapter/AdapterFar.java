/*
 * Binds favourite contacts to rows that show a name plus either a photo loaded by Glide from the
 * contact's photo URI or the name's first letter, and reports taps on the info icon through
 * OnItemClick with the row position.
 */
package com.cydanix.iphone8.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.cydanix.iphone8.R;
import com.cydanix.iphone8.custom.TextIOS;
import com.cydanix.iphone8.item.ItemContact;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class AdapterFar extends ArrayAdapter<ItemContact> {
    private OnItemClick onItemClick;

    public AdapterFar(@NonNull Context context, @LayoutRes int resource, @NonNull List<ItemContact> objects, OnItemClick onItemClick) {
        super(context, resource, objects);
        this.onItemClick = onItemClick;
    }

    @NonNull
    @Override
    public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        ViewHolder viewHolder;

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_far, parent, false);
            viewHolder = new ViewHolder();

            viewHolder.imInfo = convertView.findViewById(R.id.im_item_info);
            viewHolder.imPhoto = convertView.findViewById(R.id.im_item_far);
            viewHolder.tvPhoto = convertView.findViewById(R.id.tv_item_far);
            viewHolder.tvName = convertView.findViewById(R.id.tv_item_name_far);


            convertView.setTag(viewHolder);
        } else viewHolder = (ViewHolder) convertView.getTag();

        // Reattached on each bind so a recycled row reports the position it now shows.
        viewHolder.imInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick.onClickItem(position);
            }
        });

        ItemContact itemContact = getItem(position);

        // getItem reads the list passed to the constructor; a null entry leaves the row's previous
        // text and image in place.
        if (itemContact != null){
            viewHolder.tvName.setText(itemContact.getName());

            // A null or empty URI shows the initial instead. Both branches set both visibilities
            // because rows are recycled and may carry the other state; INVISIBLE keeps the hidden
            // view's space in the layout.
            if (itemContact.getPhotoUri() == null || itemContact.getPhotoUri().isEmpty()){
                viewHolder.imPhoto.setVisibility(View.INVISIBLE);
                viewHolder.tvPhoto.setVisibility(View.VISIBLE);

                viewHolder.tvPhoto.setText(itemContact.getName().substring(0, 1));
            } else {
                viewHolder.imPhoto.setVisibility(View.VISIBLE);
                viewHolder.tvPhoto.setVisibility(View.INVISIBLE);

                // Glide loads the URI asynchronously into the circular image view.
                Glide.with(getContext()).load(itemContact.getPhotoUri()).into(viewHolder.imPhoto);
            }
        }

        return convertView;
    }

    private class ViewHolder {
        CircleImageView imPhoto;
        ImageView imInfo;
        TextIOS tvName, tvPhoto;
    }
}
