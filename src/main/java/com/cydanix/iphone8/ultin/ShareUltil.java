/*
 * Wraps one private preferences file holding the favourite ids, the own card's name, number, email
 * and avatar, and four on/off switches. Each getter supplies its own default when nothing is
 * stored. Each setter writes one key with apply.
 */
package com.cydanix.iphone8.ultin;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

/**
 * The app's stored settings and own card. The favourite contact ids are kept as one
 * comma-separated string in saved order.
 */
public class ShareUltil {
    private SharedPreferences preferences;

    public ShareUltil(Context context) {
        // Every instance opens the same named file, so a new instance reads what an earlier one
        // wrote; the tests rely on this.
        preferences = context.getSharedPreferences("share_ultil", Context.MODE_PRIVATE);
    }

    /**
     * Splitting the empty default gives one empty piece, which the check skips, so nothing stored
     * yields an empty list. "2,5" yields [2, 5].
     */
    public ArrayList<Integer> getArrFar() {
        ArrayList<Integer> arr = new ArrayList<>();
        for (String id : preferences.getString("far", "").split(",")) {
            if (!id.isEmpty()) {
                arr.add(Integer.parseInt(id));
            }
        }
        return arr;
    }

    /**
     * Commas go only between ids, so [2, 5] becomes "2,5". An empty list becomes the empty string,
     * which reads back as an empty list.
     */
    public void putArrFar(ArrayList<Integer> arrFar) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < arrFar.size(); i++) {
            if (i > 0) {
                builder.append(",");
            }
            builder.append(arrFar.get(i));
        }
        // apply updates the in-memory values at once and writes the file in the background.
        preferences.edit().putString("far", builder.toString()).apply();
    }

    /**
     * The own card's name is never empty, because the contacts header shows its first letter.
     */
    public String getMyName() {
        // Defaults to "Me" when no name has been stored.
        return preferences.getString("my_name", "Me");
    }

    public void putMyName(String name) {
        preferences.edit().putString("my_name", name).apply();
    }

    /**
     * Without a stored number this is the text "null", which the details screen will not message.
     */
    public String getMyNumber() {
        return preferences.getString("my_number", "null");
    }

    public void putMyNumber(String number) {
        preferences.edit().putString("my_number", number).apply();
    }

    public String getMyEmail() {
        return preferences.getString("my_email", "");
    }

    public void putMyEmail(String email) {
        preferences.edit().putString("my_email", email).apply();
    }

    public String getAvatar() {
        return preferences.getString("avatar", "");
    }

    public void putAvatar(String avatar) {
        preferences.edit().putString("avatar", avatar).apply();
    }

    public boolean isShowIn() {
        // All four switches default to on when nothing is stored.
        return preferences.getBoolean("show_in", true);
    }

    public void putShowIn(boolean showIn) {
        preferences.edit().putBoolean("show_in", showIn).apply();
    }

    public boolean isShowOut() {
        return preferences.getBoolean("show_out", true);
    }

    public void putShowOut(boolean showOut) {
        preferences.edit().putBoolean("show_out", showOut).apply();
    }

    public boolean isSoundKey() {
        return preferences.getBoolean("sound_key", true);
    }

    public void putSoundKey(boolean soundKey) {
        preferences.edit().putBoolean("sound_key", soundKey).apply();
    }

    public boolean isVibration() {
        return preferences.getBoolean("vibration", true);
    }

    public void putVibration(boolean vibration) {
        preferences.edit().putBoolean("vibration", vibration).apply();
    }
}
