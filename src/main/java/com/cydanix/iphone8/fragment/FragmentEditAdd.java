/*
 * A form that creates a contact, edits an existing one, or edits the user's own profile. The mode
 * comes from itemContact: null means new, id -1 means own profile, and any other id means edit.
 * setItemContact and setNumber must be called before the view is created, because onViewCreated
 * reads them once. onViewCreated adds one phone field per stored number, each with its index as
 * view id. The Done handler checks the input and then writes through a ContentProviderOperation
 * batch or through getShareUltil(). The avatar flow runs from the dialog to PickCrop's gallery
 * pick, then its crop, then onActivityResult, which fills bmAvatar and uriGallery.
 */
package com.cydanix.iphone8.fragment;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.cydanix.iphone8.MainActivity;
import com.cydanix.iphone8.R;
import com.cydanix.iphone8.custom.EdtIOS;
import com.cydanix.iphone8.custom.TextIOS;
import com.cydanix.iphone8.item.ItemContact;
import com.cydanix.iphone8.ultin.Other;
import com.cydanix.iphone8.ultin.PickCrop;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class FragmentEditAdd extends Fragment implements View.OnClickListener {
    private MainActivity activity;
    /**
     * Null selects new-contact mode; otherwise its id picks between editing a provider contact and
     * editing the own profile (-1).
     */
    private ItemContact itemContact;
    private EdtIOS edtName, edtEmail;
    /**
     * Parallel to itemContact.getNumber() in edit mode: field i shows and later updates stored
     * number i.
     */
    private ArrayList<EdtIOS> edtNumber;
    private CircleImageView imAvatar;
    private TextIOS tvAvatar;
    /**
     * Set only when Glide finishes loading, from the existing photo or from a crop. It is written
     * to the provider only when non-null.
     */
    private Bitmap bmAvatar;
    private LinearLayout llDialog;
    /**
     * uriCrop holds the crop output between the two results; uriGallery is set from it once the
     * crop succeeds.
     */
    private Uri uriGallery, uriCrop;
    /**
     * When set, it overrides the text of the first number field after all fields are built, in
     * both new and edit mode.
     */
    private String number;

    public void setItemContact(ItemContact itemContact) {
        this.itemContact = itemContact;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (MainActivity) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_edit_add, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Rebuilt on each view creation, so fields from an earlier view are never reused.
        edtNumber = new ArrayList<>();
        view.findViewById(R.id.ll_back).setOnClickListener(this);
        TextIOS tvTitle = view.findViewById(R.id.tv_title);
        view.findViewById(R.id.tv_done).setOnClickListener(this);
        view.findViewById(R.id.rl_avatar).setOnClickListener(this);
        LinearLayout llNumber = view.findViewById(R.id.ll_number);
        imAvatar = view.findViewById(R.id.im_avatar);
        tvAvatar = view.findViewById(R.id.tv_avatar);
        edtName = view.findViewById(R.id.edt_name);
        edtEmail = view.findViewById(R.id.edt_email);
        if (itemContact != null) {
            tvTitle.setText("Edit Contact");
            if (itemContact.getPhotoUri().isEmpty()) {
                tvAvatar.setVisibility(View.VISIBLE);
                imAvatar.setVisibility(View.GONE);
                tvAvatar.setText(itemContact.getName().substring(0, 1));
            } else {
                // The load is asynchronous. If Done is pressed before it finishes, bmAvatar is
                // still null and no photo operation is added.
                Glide.with(getContext()).load(itemContact.getPhotoUri()).asBitmap().into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        bmAvatar = resource;
                        imAvatar.setImageBitmap(bmAvatar);
                    }
                });
                imAvatar.setVisibility(View.VISIBLE);
                tvAvatar.setVisibility(View.GONE);
            }
            edtEmail.setText(itemContact.getMail());
            edtName.setText(itemContact.getName());
            // One field per stored number in edit mode; new mode gets a single empty field.
            for (int i = 0; i < itemContact.getNumber().size(); i++) {
                edtNumber.add(new EdtIOS(getContext()));
            }
        } else {
            tvTitle.setText("New Contact");
            tvAvatar.setVisibility(View.VISIBLE);
            imAvatar.setVisibility(View.GONE);
            tvAvatar.setText("N");
            edtNumber.add(new EdtIOS(getContext()));
        }
        for (int i = 0; i < edtNumber.size(); i++) {
            edtNumber.get(i).setBackgroundResource(R.drawable.sel_tran);
            edtNumber.get(i).setLines(1);
            edtNumber.get(i).setInputType(InputType.TYPE_CLASS_PHONE);
            edtNumber.get(i).setHint("number");
            edtNumber.get(i).setHintTextColor(Color.parseColor("#bebebe"));
            if (itemContact != null) {
                edtNumber.get(i).setText(itemContact.getNumber().get(i));
            }
            edtNumber.get(i).setTextColor(Color.parseColor("#000000"));
            edtNumber.get(i).setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            // The dimensions are read in pixels and truncated to int, giving equal left and right
            // padding and equal top and bottom padding.
            int top = (int) getResources().getDimension(R.dimen.d5dp);
            int left = (int) getResources().getDimension(R.dimen.d15dp);
            edtNumber.get(i).setPadding(left, top, left, top);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            llNumber.addView(edtNumber.get(i), layoutParams);
            // The id is the field's index in edtNumber and in itemContact.getNumber(). editContact
            // uses it to find the original number the field replaces, so the second field (id 1)
            // updates stored number 1.
            edtNumber.get(i).setId(i);
        }
        llDialog = view.findViewById(R.id.ll_choose_number);
        llDialog.setOnClickListener(this);
        view.findViewById(R.id.tv_pick_camera).setOnClickListener(this);
        view.findViewById(R.id.tv_pick_gallery).setOnClickListener(this);
        view.findViewById(R.id.tv_cancel).setOnClickListener(this);
        if (number != null) {
            edtNumber.get(0).setText(number);
        }
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden on every click, before the switch, using edtName's window.
        Other.hideKeyBoard(getContext(), edtName);
        switch (v.getId()) {
            case R.id.ll_back:
                activity.onBackPressed();
                break;
            case R.id.tv_done:
                // Name is required. A number is required only in the sense that at least one field
                // is non-empty: fields "" and "555" clear flagNumber and let saving go on, while
                // all-empty fields stop with a toast.
                if (edtName.getText().toString().isEmpty()) {
                    Toast.makeText(activity, "Name is entry", Toast.LENGTH_SHORT).show();
                    return;
                }
                boolean flagNumber = true;
                for (int i = 0; i < edtNumber.size(); i++) {
                    if (!edtNumber.get(i).getText().toString().isEmpty()) {
                        flagNumber = false;
                        break;
                    }
                }
                if (flagNumber) {
                    Toast.makeText(activity, "Number is entry", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Mode dispatch: null item means a new contact, id -1 means the own profile, and
                // any other id means an edit of that contact id.
                if (itemContact == null) {
                    addNewContact();
                } else {
                    if (itemContact.getId() != -1) {
                        editContact();
                    } else {
                        updateMyPhone();
                    }
                }
                break;
            case R.id.rl_avatar:
                llDialog.setVisibility(View.VISIBLE);
                llDialog.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.anim_show_dialog));
                break;
            case R.id.ll_choose_number:
            case R.id.tv_cancel:
                hideDialog();
                break;
            // The camera option only closes the dialog and starts nothing.
            case R.id.tv_pick_camera:
                hideDialog();
                break;
            case R.id.tv_pick_gallery:
                // Request code 1 is the gallery pick that onActivityResult answers by starting the
                // crop.
                PickCrop.pickImage(this, 1);
                hideDialog();
                break;
        }
    }

    /**
     * Saves the own profile through getShareUltil(). Only the first number field is stored. An
     * empty email keeps the old value, and the avatar changes only if a crop completed. It then
     * returns to the previous screen.
     */
    private void updateMyPhone() {
        activity.getShareUltil().putMyName(edtName.getText().toString());
        activity.getShareUltil().putMyNumber(edtNumber.get(0).getText().toString());
        String email = edtEmail.getText().toString();
        if (!email.isEmpty()) activity.getShareUltil().putMyEmail(email);
        if (uriGallery != null) activity.getShareUltil().putAvatar(uriGallery.toString());
        Toast.makeText(activity, "Complete", Toast.LENGTH_SHORT).show();
        activity.onBackPressed();
    }



    /**
     * Inserts one raw contact with null account type and name, then one data row each for name,
     * photo if any, every non-empty number as mobile, and email if non-empty as work. The batch is
     * applied in one call. On success activity.updateContact() refreshes the app's list; any
     * exception shows "Error" instead.
     */
    private void addNewContact() {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        // Must stay first: each later row's back reference to index 0 takes the raw contact id
        // produced by this insert.
        ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                .build());
        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, edtName.getText().toString())
                .build());
        if (bmAvatar != null) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument of 100 does not change the output.
            bmAvatar.compress(Bitmap.CompressFormat.PNG, 100, stream);
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Photo.PHOTO, stream.toByteArray())
                    .build());
        }
        for (EdtIOS edtIOS : edtNumber) {
            String number = edtIOS.getText().toString();
            if (!number.isEmpty()) {
                ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, 0)
                        .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, number)
                        .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
                        .build());
            }
        }
        if (!edtEmail.getText().toString().isEmpty()) {
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.CommonDataKinds.Email.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Email.ADDRESS, edtEmail.getText().toString())
                    .withValue(ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK)
                    .build());
        }
        try {
            // Only this call touches the provider; building the list above has no effect on its
            // own.
            getContext().getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
            Toast.makeText(getContext(), "Complete", Toast.LENGTH_SHORT).show();
            activity.updateContact();
        } catch (Exception e) {
            Toast.makeText(getContext(), "Error", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Updates rows of the contact selected by CONTACT_ID, one update per kind. Updates change only
     * rows that already exist, so a contact with no photo or email row gets none added here. An
     * empty email field adds no email operation, leaving the stored email as it was.
     */
    private void editContact() {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI);
        builder.withSelection(ContactsContract.Data.CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE + "=?", new String[]{String.valueOf(itemContact.getId()), ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE});
        builder.withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, edtName.getText().toString());
        ops.add(builder.build());

        for (EdtIOS edtIOS : edtNumber) {
            builder = ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI);
            // Each number update matches this contact's phone row of the mobile type that holds the
            // field's stored number (field id i is number i, compared without dashes and spaces as
            // the loader keeps it). Phone rows of other types are left untouched.
            builder.withSelection(ContactsContract.Data.CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE + "=? AND " + ContactsContract.CommonDataKinds.Phone.TYPE + "=? AND REPLACE(REPLACE(" + ContactsContract.CommonDataKinds.Phone.NUMBER + ", '-', ''), ' ', '')=?", new String[]{String.valueOf(itemContact.getId()), ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, String.valueOf(ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE), itemContact.getNumber().get(edtIOS.getId())});
            // The new value is written as typed, while the selection compares the stored number
            // with dashes and spaces removed.
            builder.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, edtIOS.getText().toString());
            ops.add(builder.build());
        }

        //update avatar
        if (bmAvatar != null) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bmAvatar.compress(Bitmap.CompressFormat.PNG, 100, stream);
            builder = ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI);
            // Matches the contact's photo rows by mimetype and replaces their PHOTO bytes with the
            // new PNG.
            builder.withSelection(ContactsContract.Data.CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE + "=?", new String[]{String.valueOf(itemContact.getId()), ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE});
            builder.withValue(ContactsContract.CommonDataKinds.Photo.PHOTO, stream.toByteArray());
            ops.add(builder.build());
        }

        //Update email
        String email = edtEmail.getText().toString();
        if (!email.isEmpty()) {
            builder = ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI);
            builder.withSelection(ContactsContract.Data.CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE + "=?", new String[]{String.valueOf(itemContact.getId()), ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE});
            builder.withValue(ContactsContract.CommonDataKinds.Email.DATA, email);
            builder.withValue(ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK);
            ops.add(builder.build());
        }
        try {
            getContext().getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
            Toast.makeText(activity, "Complete", Toast.LENGTH_SHORT).show();
            activity.updateContact();
        } catch (Exception e) {
            Toast.makeText(activity, "Error", Toast.LENGTH_SHORT).show();
        }


    }

    /**
     * The view is set to GONE before the hide animation starts.
     */
    private void hideDialog() {
        llDialog.setVisibility(View.GONE);
        llDialog.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.anim_hide_dialog));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, leaving the current avatar and uris unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                // The crop's output uri is kept until the crop result (code 2) arrives. Only then
                // does it become uriGallery, which is loaded and which updateMyPhone stores as the
                // avatar.
                uriCrop = PickCrop.performCropImage(this, 2, data.getData());
            } else if (requestCode == 2) {
                // uriGallery is only set here, so updateMyPhone stores an avatar only after a
                // completed crop.
                uriGallery = uriCrop;
                Glide.with(getContext()).load(uriGallery).asBitmap().into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        bmAvatar = resource;
                        imAvatar.setImageBitmap(bmAvatar);
                    }
                });
                // The image view is shown at once, while the bitmap arrives later through the
                // Glide callback.
                imAvatar.setVisibility(View.VISIBLE);
                tvAvatar.setVisibility(View.GONE);
            }
        }
    }

}
