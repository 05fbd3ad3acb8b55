/*
 * Settings screen with four on/off switches stored through the activity's getShareUltil() object,
 * plus rows that open the store listing and a policy page. When the view is created each switch
 * icon is set from the stored value. A tap writes the negated value and then reads it back to pick
 * sw_on or sw_off, so the icon follows what the store reports after the write. The rate row builds
 * a market URI from the package name, and the policy row opens a web address in whatever app
 * handles viewing it.
 */
package com.cydanix.iphone8.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cydanix.iphone8.MainActivity;
import com.cydanix.iphone8.R;

/**
 * Handles all six clickable views itself through one onClick switch on the view id.
 */
public class FragmentSetting extends Fragment implements View.OnClickListener {
    /**
     * Cast once in onCreate; the fragment assumes MainActivity as host and reads every setting
     * through it.
     */
    private MainActivity activity;
    private ImageView imIn;
    private ImageView imOut;
    private ImageView imSound;
    private ImageView  imVibration;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (MainActivity) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_setting, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // These two rows keep no field because clicking them changes no on-screen state.
        view.findViewById(R.id.ll_rate).setOnClickListener(this);
        view.findViewById(R.id.ll_policy).setOnClickListener(this);
        imIn = view.findViewById(R.id.im_show_incoming);
        imIn.setOnClickListener(this);
        imOut = view.findViewById(R.id.im_show_outgoing);
        imOut.setOnClickListener(this);
        imSound = view.findViewById(R.id.im_sound_keyboard);
        imSound.setOnClickListener(this);
        imVibration = view.findViewById(R.id.im_vibration_keyboard);
        imVibration.setOnClickListener(this);
        // Each switch starts from its stored value: true shows sw_on, false shows sw_off.
        if (activity.getShareUltil().isShowIn()) {
            imIn.setImageResource(R.drawable.sw_on);
        } else {
            imIn.setImageResource(R.drawable.sw_off);
        }
        if(activity.getShareUltil().isShowOut()) {
            imOut.setImageResource(R.drawable.sw_on);
        } else {
            imOut.setImageResource(R.drawable.sw_off);
        }
        if (activity.getShareUltil().isSoundKey()) {
            imSound.setImageResource(R.drawable.sw_on);
        } else {
            imSound.setImageResource(R.drawable.sw_off);
        }
        if (activity.getShareUltil().isVibration()) {
            imVibration.setImageResource(R.drawable.sw_on);
        } else {
            imVibration.setImageResource(R.drawable.sw_off);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.im_show_incoming:
                // Flip and persist first, then read again, so the icon reflects the stored value
                // rather than a local guess; the next three cases follow the same order.
                activity.getShareUltil().putShowIn(!activity.getShareUltil().isShowIn());
                if (activity.getShareUltil().isShowIn()) {
                    imIn.setImageResource(R.drawable.sw_on);
                } else {
                    imIn.setImageResource(R.drawable.sw_off);
                }
                break;
            case R.id.im_show_outgoing:
                activity.getShareUltil().putShowOut(!activity.getShareUltil().isShowOut());
                if(activity.getShareUltil().isShowOut()) {
                    imOut.setImageResource(R.drawable.sw_on);
                } else {
                    imOut.setImageResource(R.drawable.sw_off);
                }
                break;
            case R.id.im_sound_keyboard:
                activity.getShareUltil().putSoundKey(!activity.getShareUltil().isSoundKey());
                if (activity.getShareUltil().isSoundKey()) {
                    imSound.setImageResource(R.drawable.sw_on);
                } else {
                    imSound.setImageResource(R.drawable.sw_off);
                }
                break;
            case R.id.im_vibration_keyboard:
                activity.getShareUltil().putVibration(!activity.getShareUltil().isVibration());
                if (activity.getShareUltil().isVibration()) {
                    imVibration.setImageResource(R.drawable.sw_on);
                } else {
                    imVibration.setImageResource(R.drawable.sw_off);
                }
                break;
            case R.id.ll_rate:
                rateMyApplication(getContext());
                break;
            case R.id.ll_policy:
                // ACTION_VIEW with an https URI lets the system pick a browser or other viewer for
                // the page.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://privacy.example/home"));
                startActivity(browserIntent);
                break;
            default:
                break;
        }
    }

    private void rateMyApplication(Context mContext) {
        Uri uri = Uri.parse("market://details?id=" + mContext.getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // The new-task flag lets the intent start from whatever context is passed, not only from
        // an activity.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            mContext.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

}
