/*
 * Asks the user to rate the app unless they already agreed to. The constructor reads the "rate"
 * flag from the "rate_dialog" preferences and either runs the callback at once without showing
 * anything or shows the dialog itself. Both buttons run the callback and cancel the dialog; only
 * tv_sure saves the flag and opens the store listing, so after tv_later the prompt returns on a
 * later construction.
 */
package com.cydanix.iphone8.system.dialog;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.cydanix.iphone8.R;

public class DialogRate extends Dialog implements View.OnClickListener {
    private DialogCallBack dialogCallBack;
    private SharedPreferences preferences;

    public DialogRate(Context context, DialogCallBack dialogCallBack) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.dialogCallBack = dialogCallBack;
        preferences = this.getContext().getSharedPreferences("rate_dialog", Context.MODE_PRIVATE);
        // Construction alone decides whether the dialog appears, so callers need not call show().
        if (checkRated())
            dialogCallBack.callBack();
        else
            show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_rate);
        findViewById(R.id.tv_sure).setOnClickListener(this);
        findViewById(R.id.tv_later).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_sure)
            rateMyApplication(getContext());

        // Runs for either button, so the caller's next step happens whether or not the user rated.
        dialogCallBack.callBack();
        cancel();
    }

    private void rateMyApplication(Context mContext) {
        // The flag is saved before the launch, so it stays set even when no activity handles the
        // market: link and the exception is only logged.
        preferences.edit().putBoolean("rate", true).apply();
        Uri uri = Uri.parse("market://details?id=" + mContext.getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            mContext.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public boolean checkRated() {
        return preferences.getBoolean("rate", false);
    }

    public interface DialogCallBack {
        void callBack();
    }
}
