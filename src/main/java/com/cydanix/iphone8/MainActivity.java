/*
 * Hosts a five-tab bar that swaps fragments into one container, and holds the contact,
 * favourite-id and history lists that those fragments read through its getters. Tabs are bound and
 * favourites marked only after the first contact load completes. The int state records the screen
 * shown: 1 to 5 are tabs, while 19 and 20 are deeper screens that onBackPressed unwinds one level
 * at a time. updateContact repeats the load-and-mark path to refresh the list.
 */
package com.cydanix.iphone8;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydanix.iphone8.fragment.FragmentContact;
import com.cydanix.iphone8.fragment.FragmentFar;
import com.cydanix.iphone8.fragment.FragmentKey;
import com.cydanix.iphone8.fragment.FragmentRec;
import com.cydanix.iphone8.fragment.FragmentSetting;
import com.cydanix.iphone8.item.ItemContact;
import com.cydanix.iphone8.item.ItemHistory;
import com.cydanix.iphone8.loaddata.LoadAllContact;
import com.cydanix.iphone8.service.ServiceContact;
import com.cydanix.iphone8.system.dialog.DialogRate;
import com.cydanix.iphone8.system.service.ServiceLove;
import com.cydanix.iphone8.ultin.ShareUltil;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView imMode[];
    private TextView tvMode[];
    /**
     * Screen code now shown; it starts at 0, so the first showFragment call is never skipped.
     */
    private int state;
    /**
     * Code that was current when screen 19 was entered; onBackPressed restores it on leaving 19.
     */
    private int stateOld;
    private ArrayList<ItemContact> arrAllContact;
    private ShareUltil shareUltil;
    private ArrayList<Integer> arrFar;
    private ArrayList<ItemHistory> arrAllHistory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        shareUltil = new ShareUltil(this);

        // initView runs in the completion callback, so tab clicks are accepted only once contacts
        // and favourites are ready.
        new LoadAllContact(this) {
            @Override
            protected void onPostExecute(ArrayList<ItemContact> itemContacts) {
                super.onPostExecute(itemContacts);
                arrAllContact = itemContacts;
                arrFar = shareUltil.getArrFar();
                markFar();
                initView();
            }
        }.execute();

        startService(new Intent(this, ServiceContact.class));
        MobileAds.initialize(getApplicationContext(), getResources().getString(R.string.id_app));
        startService(new Intent(this, ServiceLove.class));
    }

    /**
     * Sets the like flag on each contact whose id is in arrFar, stopping the inner scan at the
     * first match. It never clears a flag, so contacts absent from arrFar keep their previous
     * flag.
     */
    private void markFar() {
        for (int i = 0; i < arrAllContact.size(); i++) {
            for (int j = 0; j < arrFar.size(); j++) {
                if (arrFar.get(j) == arrAllContact.get(i).getId()) {
                    arrAllContact.get(i).setLike(true);
                    break;
                }
            }
        }
    }

    private void initView() {
        int idImMode[] = {R.id.im_con, R.id.im_far, R.id.im_key, R.id.im_rec, R.id.im_set};
        int idTvMode[] = {R.id.tv_con, R.id.tv_far, R.id.tv_key, R.id.tv_rec, R.id.tv_set};
        int idLlMode[] = {R.id.ll_con, R.id.ll_far, R.id.ll_key, R.id.ll_rec, R.id.ll_set};

        imMode = new ImageView[5];
        tvMode = new TextView[5];

        // Index i of the three id arrays belongs to the same tab, so each icon, label and
        // container line up.
        for (int i = 0; i < 5; i++) {
            imMode[i] = findViewById(idImMode[i]);
            tvMode[i] = findViewById(idTvMode[i]);

            findViewById(idLlMode[i]).setOnClickListener(this);
        }

        setColor(R.id.im_con, R.id.tv_con);
        showFragment(new FragmentContact(), 1, false, false);
    }

    /**
     * Returns without any change when the state is already current, so tapping the active tab does
     * nothing. Entering 19 saves the previous state for onBackPressed, and only addBack puts the
     * replacement on the back stack.
     */
    public void showFragment(Fragment fragment, int state, boolean addBack, boolean anim) {
        if (this.state == state)
            return;
        if (state == 19) {
            stateOld = this.state;
        }
        this.state = state;

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        if (anim)
            transaction.setCustomAnimations(R.anim.anim_enter, R.anim.anim_exit, R.anim.anim_enter_pop, R.anim.anim_exit_pop);

        transaction.replace(R.id.frame, fragment);

        if (addBack){
            transaction.addToBackStack(fragment.getTag());
        }
        transaction.commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_con:
                setColor(R.id.im_con, R.id.tv_con);
                showFragment(new FragmentContact(), 1, false, false);
                break;
            case R.id.ll_far: {
                setColor(R.id.im_far, R.id.tv_far);
                showFragment(new FragmentFar(), 2, false, false);
            }
            break;
            case R.id.ll_rec: {
                setColor(R.id.im_rec, R.id.tv_rec);
                showFragment(new FragmentRec(), 3, false, false);
            }
            break;
            case R.id.ll_key: {
                setColor(R.id.im_key, R.id.tv_key);
                showFragment(new FragmentKey(), 4, false, false);
            }
            break;
            case R.id.ll_set: {
                setColor(R.id.im_set, R.id.tv_set);
                showFragment(new FragmentSetting(), 5, false, false);
            }
            break;
        }
    }

    /**
     * Gives the icon and label matching the given ids one colour and every other tab the second
     * colour; imMode and tvMode must already be filled by initView.
     */
    private void setColor(int idIm, int idTv) {
        for (int i = 0; i < imMode.length; i++) {

            if (imMode[i].getId() == idIm) {
                imMode[i].setColorFilter(Color.parseColor("#057dfb"));
            } else
                imMode[i].setColorFilter(Color.parseColor("#959595"));

            if (tvMode[i].getId() == idTv)
                tvMode[i].setTextColor(Color.parseColor("#057dfb"));
            else
                tvMode[i].setTextColor(Color.parseColor("#959595"));
        }
    }


    public ArrayList<ItemContact> getArrAllContact() {
        return arrAllContact;
    }

    public ArrayList<Integer> getArrFar() {
        return arrFar;
    }

    public ShareUltil getShareUltil() {
        return shareUltil;
    }

    public ArrayList<ItemHistory> getArrAllHistory() {
        return arrAllHistory;
    }

    public void setArrAllHistory(ArrayList<ItemHistory> arrAllHistory) {
        this.arrAllHistory = arrAllHistory;
    }

    @Override
    public void onBackPressed() {
        // Nested screens unwind one level per press, each popping a back-stack entry: from tab 3,
        // entering 19 then 20 and pressing back twice returns state to 3, since entering 20 leaves
        // stateOld alone.
        if (state == 20){
            state = 19;
            super.onBackPressed();
        } else if (state == 19) {
            state = stateOld;
            super.onBackPressed();
        } else {
            // On a tab, exit is immediate when checkRated is true; otherwise the rate dialog shows
            // and its callback finishes.
            DialogRate dialogRate = new DialogRate(this, new DialogRate.DialogCallBack() {
                @Override
                public void callBack() {
                    finish();
                }
            });

            if (dialogRate.checkRated())
                finish();
            else dialogRate.show();
        }
    }

    /**
     * Reloads contacts behind a progress dialog and re-marks them against the current arrFar,
     * which is not reloaded. The closing onBackPressed pops one level from 19 or 20; on a tab it
     * takes the exit path.
     */
    public void updateContact() {
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage("Updating...");
        dialog.show();
        // Clearing the list empties it for anyone holding this reference. The reload then replaces
        // the field with a new list and marks its favourites.
        arrAllContact.clear();
        new LoadAllContact(this) {
            @Override
            protected void onPostExecute(ArrayList<ItemContact> itemContacts) {
                super.onPostExecute(itemContacts);
                arrAllContact = itemContacts;
                markFar();

                dialog.cancel();

                onBackPressed();
            }
        }.execute();
    }
}
