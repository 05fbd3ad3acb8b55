/*
 * Overlays full-screen views on the phone's own call screen, driven by a PhoneStateListener
 * registered in onCreate. RINGING attaches the incoming overlay with the caller's contact name or
 * number. OFFHOOK sets call audio mode and shows the in-call overlay, taking down the incoming one
 * if it was up. IDLE shows "Call End" and removes everything 1.5 seconds later through a posted
 * runnable. flagIn and flagOut track which overlay is attached, while isMic and isSpeaker hold the
 * toggle state that remove() puts back.
 */
package com.cydanix.iphone8.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.cydanix.iphone8.MainActivity;
import com.cydanix.iphone8.R;
import com.cydanix.iphone8.custom.TextIOS;
import com.cydanix.iphone8.ultin.Other;
import com.cydanix.iphone8.ultin.ShareUltil;

import java.lang.reflect.Method;

public class ServiceContact extends Service implements View.OnClickListener {

    /**
     * Inflated once in initParam and reused for every call; they are attached to and detached from
     * the window manager rather than rebuilt.
     */
    private View viewIn, viewOut;
    private TextIOS tvNameIn, tvNameOut, tvType;
    private WindowManager manager;
    private WindowManager.LayoutParams params;
    private PhoneStateListener listener;
    private TelephonyManager telephonyManager;
    private Handler handler;
    private ShareUltil shareUltil;
    private ImageView imMic, imSpeaker;
    private AudioManager audioManager;
    /**
     * RINGING (1) from ringing until IDLE, otherwise NONE (0). This lets OFFHOOK tell an answered
     * incoming call from one being dialled.
     */
    private int isOut;
    private String name;
    /**
     * ADDED and RINGING share the value 1 and NONE is 0; ADDED/NONE are used for flagIn and
     * flagOut, RINGING/NONE for isOut.
     */
    private final int ADDED = 1;
    private final int RINGING = 1;
    private final int NONE = 0;
    /**
     * ADDED while the matching view is attached to the window manager. Every addView and
     * removeView call in this class checks and updates its flag first, so a view is not added
     * twice or removed while detached.
     */
    private int flagOut, flagIn;
    /**
     * isMic true means the microphone is live and isSpeaker true means speakerphone is on;
     * remove() sets them back to true and false.
     */
    private boolean isMic = true, isSpeaker;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Views are inflated first because findViewIn/findViewOut look up children inside them.
        initParam();
        findViewIn();
        findViewOut();
        telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        handler = new Handler();
        shareUltil = new ShareUltil(this);
        initSpeaker();
        // Registered last: the listener may report the current call state at once, and it uses the
        // handler and settings above.
        registerPhone();
    }

    private void initSpeaker() {
        audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    }

    private void findViewOut() {
        tvNameOut = viewOut.findViewById(R.id.tv_phone);
        tvType = viewOut.findViewById(R.id.tv_type);
        imMic = viewOut.findViewById(R.id.im_mute);
        imMic.setOnClickListener(this);
        viewOut.findViewById(R.id.im_keypad).setOnClickListener(this);
        imSpeaker = viewOut.findViewById(R.id.im_speaker);
        imSpeaker.setOnClickListener(this);
        viewOut.findViewById(R.id.im_add).setOnClickListener(this);
        viewOut.findViewById(R.id.im_facetime).setOnClickListener(this);
        viewOut.findViewById(R.id.im_contact).setOnClickListener(this);
        viewOut.findViewById(R.id.im_end_call).setOnClickListener(this);
    }

    private void findViewIn() {
        tvNameIn = viewIn.findViewById(R.id.tv_phone_in);
        viewIn.findViewById(R.id.im_end_call_in).setOnClickListener(this);
        viewIn.findViewById(R.id.im_start_call_in).setOnClickListener(this);
    }

    private void initParam() {
        viewIn = LayoutInflater.from(this).inflate(R.layout.view_in, null);
        viewOut = LayoutInflater.from(this).inflate(R.layout.view_out, null);
        manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        params = new WindowManager.LayoutParams();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        // The overlay type draws above other apps and the window fills the screen;
        // FLAG_NOT_FOCUSABLE keeps key input with the window underneath, while touches on the
        // overlay still reach its buttons.
        params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_TOUCHABLE_WHEN_WAKING | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        // A translucent format lets transparent parts of the layouts show the screen beneath.
        params.format = PixelFormat.TRANSLUCENT;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // All setup happens in onCreate; START_STICKY asks the system to recreate the service if
        // its process is killed, which runs onCreate again and re-registers the listener.
        return START_STICKY;
    }


    private void registerPhone() {
        listener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                super.onCallStateChanged(state, incomingNumber);
                switch (state) {
                    case TelephonyManager.CALL_STATE_IDLE:
                        removeView();
                        isOut = NONE;
                        // The call is over, so audio goes back to normal routing.
                        audioManager.setMode(AudioManager.MODE_NORMAL);
                        break;
                    case TelephonyManager.CALL_STATE_RINGING:
                        isOut = RINGING;
                        addViewIn();
                        // A null or empty lookup result falls back to the raw incoming number; the
                        // result is kept in the name field so OFFHOOK can reuse it after the call
                        // is answered.
                        name = Other.getContactName(ServiceContact.this, incomingNumber);
                        if (name == null || name.isEmpty()) {
                            name = incomingNumber;
                        }
                        tvNameIn.setText(name);
                        break;
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        // Puts audio into call mode while a call is up, so the speakerphone and
                        // mute toggles act on call audio.
                        audioManager.setMode(AudioManager.MODE_IN_CALL);
                        // With isOut NONE it's an outgoing call, so the name is looked up from the
                        // number passed here. Otherwise the incoming overlay is swapped for the
                        // in-call one, reusing the name found while ringing.
                        if (isOut != RINGING) {
                            String n = Other.getContactName(ServiceContact.this, incomingNumber);
                            if (n == null || n.isEmpty()) {
                                n = incomingNumber;
                            }
                            tvNameOut.setText(n);
                        } else {
                            tvNameOut.setText(name);
                            if (flagIn == ADDED) {
                                flagIn = NONE;
                                manager.removeView(viewIn);
                            }
                        }
                        addViewOut();
                        // Also replaces the "Call End" text that IDLE left from the previous call.
                        tvType.setText("Calling...");
                        break;
                    default:
                        break;
                }
            }
        };
        telephonyManager.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    private void addViewIn() {
        // The isShowIn setting decides whether the incoming overlay appears at all; when it is
        // off, flagIn stays NONE and every later removal of viewIn is skipped.
        if (flagIn != ADDED && shareUltil.isShowIn()) {
            flagIn = ADDED;
            manager.addView(viewIn, params);
        }
    }

    private void addViewOut() {
        // Same gate for the in-call overlay using isShowOut; tvNameOut and tvType are still
        // updated while it is detached.
        if (flagOut != ADDED && shareUltil.isShowOut()) {
            flagOut = ADDED;
            manager.addView(viewOut, params);
        }
    }

    private void removeView() {
        // tvType lives in viewOut, so its text changes even if only the incoming overlay was
        // shown; removal waits 1500 ms so "Call End" stays readable.
        tvType.setText("Call End");
        handler.postDelayed(runnable, 1500);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.im_mute:
                // isMic is flipped first and setMic receives its inverse, so the mute flag always
                // equals !isMic: a tap from the start state gives isMic false, the enabled icon
                // and setMicrophoneMute(true), and a second tap unmutes.
                isMic = !isMic;
                if (isMic) {
                    imMic.setImageResource(R.drawable.sel_mute);
                    setMic(!isMic);
                } else {
                    imMic.setImageResource(R.drawable.sel_mute_enable);
                    setMic(!isMic);
                }
                break;
            case R.id.im_speaker:
                isSpeaker = !isSpeaker;
                if (isSpeaker) {
                    imSpeaker.setImageResource(R.drawable.sel_speaker_enable);
                    audioManager.setSpeakerphoneOn(true);
                } else {
                    imSpeaker.setImageResource(R.drawable.sel_speaker);
                    audioManager.setSpeakerphoneOn(false);
                }
                break;
            case R.id.im_end_call_in:
                // Where the call can't be ended from here, the overlays go, uncovering the phone's
                // own call screen.
                if (!killCall(this)) remove();
                break;
            case R.id.im_end_call:
                // Same as the incoming end button: killCall first, and if it fails, just clear the
                // overlays.
                if (!killCall(this)) remove();
                break;
            case R.id.im_start_call_in:
                try {
                    acceptCall();
                } catch (Exception e) {
                    // If answering throws, only the incoming overlay goes, leaving the system
                    // screen to answer on; the in-call overlay can still appear later on OFFHOOK.
                    if (flagIn == ADDED) {
                        flagIn = NONE;
                        manager.removeView(viewIn);
                    }
                }
                break;
            case R.id.im_contact:
            case R.id.im_add:
                // Overlays are cleared and the audio toggles reset before MainActivity opens;
                // FLAG_ACTIVITY_NEW_TASK is needed because the start comes from a service, not an
                // activity.
                remove();
                Intent intent = new Intent(this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            case R.id.im_keypad:
            case R.id.im_facetime:
                // im_keypad and im_facetime only dismiss the overlays, leaving the underlying call
                // screen in view.
                remove();
                break;
        }
    }

    /**
     * Detaches whichever overlays are attached, and switches speakerphone off and unmutes the
     * microphone if they were changed, so the next call starts from the default toggle state.
     * Called after the IDLE delay, from buttons and in onDestroy; with nothing attached and no
     * toggle changed it does nothing.
     */
    private void remove() {
        if (flagIn == ADDED) {
            flagIn = NONE;
            manager.removeView(viewIn);
        }
        if (flagOut == ADDED) {
            flagOut = NONE;
            if (isSpeaker) {
                isSpeaker = false;
                imSpeaker.setImageResource(R.drawable.sel_speaker);
                audioManager.setSpeakerphoneOn(false);
            }
            manager.removeView(viewOut);
        }
        if (!isMic) {
            isMic = !isMic;
            setMic(!isMic);
        }
    }

    private void setMic(boolean status) {
        // status true mutes the microphone and false unmutes it.
        audioManager.setMicrophoneMute(status);
    }

    // Ends the current call through the hidden ITelephony interface via reflection
    private boolean killCall(Context context) {
        // Returns false if any reflective step throws, for example when a hidden method is absent.
        boolean b = true;
        try {
            TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Looking up the runtime class lets getDeclaredMethod find a method declared on that
            // concrete class; setAccessible lifts the access check on the method found.
            Class c = Class.forName(telephony.getClass().getName());
            Method m = c.getDeclaredMethod("getITelephony");
            m.setAccessible(true);
            Object telephonyService = m.invoke(telephony);
            // The same pattern on the returned service object finds and invokes endCall.
            c = Class.forName(telephonyService.getClass().getName());
            m = c.getDeclaredMethod("endCall");
            m.invoke(telephonyService);
        } catch (Exception e) {
            b = false;
        }
        return b;
    }

    // Answers the call by simulating a headset hook button press
    private void acceptCall() {
        // A headset-plug broadcast goes out first, with state 1 marking it as plugged in; the hook
        // key release is then sent as an ordered broadcast limited to receivers holding
        // CALL_PRIVILEGED.
        setHeadSetConnectEmulated();
        Intent buttonUP = new Intent(Intent.ACTION_MEDIA_BUTTON);
        buttonUP.putExtra(
                Intent.EXTRA_KEY_EVENT,
                new KeyEvent(KeyEvent.ACTION_UP,
                        KeyEvent.KEYCODE_HEADSETHOOK));
        sendOrderedBroadcast(buttonUP, "android.permission.CALL_PRIVILEGED");
    }

    private void setHeadSetConnectEmulated() {
        Intent headSetPluggedIntent = new Intent(Intent.ACTION_HEADSET_PLUG);
        // FLAG_RECEIVER_REGISTERED_ONLY delivers it only to receivers registered at runtime, not
        // those declared in manifests.
        headSetPluggedIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
        headSetPluggedIntent.putExtra("state", 1);
        sendOrderedBroadcast(headSetPluggedIntent, null);
    }

    /**
     * Runs on the handler 1500 ms after an IDLE report; removeCallbacks(this) drops any further
     * queued copies, so several IDLE reports in a row lead to one removal.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            remove();
            handler.removeCallbacks(this);
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The listener is unregistered first so no later call-state report re-attaches an overlay
        // after the service is gone; the pending delayed removal is cancelled and the overlays are
        // removed directly.
        telephonyManager.listen(listener, PhoneStateListener.LISTEN_NONE);
        handler.removeCallbacks(runnable);
        remove();
    }
}
