/*
 * Runs a dial pad. Digit, star and hash keys append to the number shown in tvNumber, the delete
 * key trims it one character at a time or clears it on a long press, and the call key dials it.
 * The number row llNumber is hidden while the text is empty and shown again after the next key
 * press. Each key press may play a tone and vibrate, depending on the settings read from
 * getShareUltil() at that moment. The add-contact key hands the current number to FragmentEditAdd.
 */
package com.cydanix.iphone8.fragment;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.cydanix.iphone8.MainActivity;
import com.cydanix.iphone8.R;
import com.cydanix.iphone8.custom.TextIOS;

public class FragmentKey extends Fragment implements View.OnClickListener, View.OnLongClickListener {
    private MainActivity activity;
    private LinearLayout llNumber;
    private TextIOS tvNumber;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (MainActivity) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_key, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.im_add_contact).setOnClickListener(this);

        ImageView imDelete = view.findViewById(R.id.im_delete);
        imDelete.setOnClickListener(this);
        imDelete.setOnLongClickListener(this);

        llNumber = view.findViewById(R.id.ll_number);
        tvNumber = view.findViewById(R.id.tv_number);
        // The row stays visible only if tv_number already holds text when the view is built.
        if (tvNumber.getText().toString().isEmpty())
            llNumber.setVisibility(View.INVISIBLE);

        view.findViewById(R.id.im_1).setOnClickListener(this);
        view.findViewById(R.id.im_2).setOnClickListener(this);
        view.findViewById(R.id.im_3).setOnClickListener(this);
        view.findViewById(R.id.im_4).setOnClickListener(this);
        view.findViewById(R.id.im_5).setOnClickListener(this);
        view.findViewById(R.id.im_6).setOnClickListener(this);
        view.findViewById(R.id.im_7).setOnClickListener(this);
        view.findViewById(R.id.im_8).setOnClickListener(this);
        view.findViewById(R.id.im_9).setOnClickListener(this);
        view.findViewById(R.id.im_0).setOnClickListener(this);
        view.findViewById(R.id.im_s).setOnClickListener(this);
        view.findViewById(R.id.im_t).setOnClickListener(this);
        // The twelve pad keys have no case of their own in onClick and fall through to its default
        // branch.
        view.findViewById(R.id.im_call).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.im_add_contact: {
                String number = tvNumber.getText().toString();
                // An empty number opens nothing.
                if (!number.isEmpty()) {
                    FragmentEditAdd fragmentEditAdd = new FragmentEditAdd();
                    fragmentEditAdd.setNumber(number);
                    activity.showFragment(fragmentEditAdd, 19, true, true);
                }
                break;
            }
            case R.id.im_delete: {
                String str = tvNumber.getText().toString();
                // Drops the last character, so "1234" becomes "123". One or zero characters leave
                // an empty string.
                if (str.length() > 1) {
                    tvNumber.setText(str.substring(0, str.length() - 1));
                } else {
                    tvNumber.setText("");
                }
                if (tvNumber.getText().toString().isEmpty())
                    llNumber.setVisibility(View.INVISIBLE);

                if (activity.getShareUltil().isVibration()) {
                    Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
                    // Pattern {0, 50} means no delay, then 50 ms of vibration, and -1 means it
                    // does not repeat.
                    long[] pattern = {0, 50};
                    vibrator.vibrate(pattern, -1);
                }
                break;
            }
            case R.id.im_call: {
                String num = tvNumber.getText().toString();
                if (!num.isEmpty()) {
                    call(num);
                }
                break;
            }
            default:
                addNumber(view.getId());
                break;
        }
    }

    /**
     * Finds the pressed key's index in idArr, plays that key's tone and vibrates if each is
     * enabled, then appends the key's character.
     */
    private void addNumber(int idView) {
        // idArr and idSound are parallel arrays. Index 0 to 9 is that digit, 10 is star and 11 is
        // hash. Both arrays and the i == 10 and i == 11 checks below must keep this order.
        int[] idArr = {R.id.im_0, R.id.im_1, R.id.im_2, R.id.im_3, R.id.im_4, R.id.im_5, R.id.im_6,
                R.id.im_7, R.id.im_8, R.id.im_9, R.id.im_s, R.id.im_t};
        int[] idSound = {R.raw.key_0, R.raw.key_1, R.raw.key_2, R.raw.key_3, R.raw.key_4, R.raw.key_5, R.raw.key_6,
                R.raw.key_7, R.raw.key_8, R.raw.key_9, R.raw.key_start, R.raw.key_hash};
        for (int i = 0; i < idArr.length; i++) {
            if (idView == idArr[i]) {
                if (activity.getShareUltil().isSoundKey()) {
                    MediaPlayer mediaPlayer = MediaPlayer.create(getContext(), idSound[i]);
                    // Each tone's player is released once it has played, so presses do not pile
                    // up players.
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            mp.release();
                        }
                    });
                    mediaPlayer.start();
                }

                if (activity.getShareUltil().isVibration()) {
                    long[] pattern = {0, 50};
                    Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
                    vibrator.vibrate(pattern, -1);
                }

                if (i == 10) {
                    tvNumber.setText((tvNumber.getText().toString() + "*").trim());
                } else if (i == 11) {
                    tvNumber.setText((tvNumber.getText().toString() + "#").trim());
                } else {
                    // Digits append their index, so i = 7 adds "7". trim then strips any outer
                    // whitespace from the result.
                    tvNumber.setText((tvNumber.getText().toString() + i).trim());
                }
                break;
            }
        }
        // Every id that reaches here belongs to a pad key, so any key press shows the number row
        // again.
        if (llNumber.getVisibility() == View.INVISIBLE)
            llNumber.setVisibility(View.VISIBLE);
    }

    private void call(String number) {
        try {
            // Any exception from starting the call, such as a missing permission, shows a toast.
            Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + Uri.encode(number)));
            startActivity(callIntent);
        } catch (Exception e) {
            Toast.makeText(getContext(), "Not Call", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onLongClick(View view) {
        // A long press on delete clears the whole number. Returning true consumes the event, so
        // the plain click handler does not also run.
        tvNumber.setText("");
        llNumber.setVisibility(View.INVISIBLE);
        return true;
    }

}
