/*
 * Drives the app through Robolectric from the launcher start to check recents, call and contact
 * details, the contact form, the own card's avatar and the settings screen. Each test seeds three
 * contacts through App and Host, and sometimes calls or stored preferences first. It then taps
 * views by id and reads back text, started intents, toasts and stored values. Preferences written
 * before App.start reach the app because every ShareUltil opens the same file.
 */
package com.cydanix.iphone8;

import static com.cydanix.iphone8.App.click;
import static com.cydanix.iphone8.App.clickRow;
import static com.cydanix.iphone8.App.contactList;
import static com.cydanix.iphone8.App.shown;
import static com.cydanix.iphone8.App.started;
import static com.cydanix.iphone8.App.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Vibrator;
import android.provider.CallLog;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cydanix.iphone8.fragment.FragmentContact;
import com.cydanix.iphone8.fragment.FragmentEditAdd;
import com.cydanix.iphone8.fragment.FragmentInfo;
import com.cydanix.iphone8.fragment.FragmentInfoHistory;
import com.cydanix.iphone8.item.ItemContact;
import com.cydanix.iphone8.ultin.ShareUltil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import host.Host;

/**
 * Jobs 5 to 12: recents, call and contact details, the contact form, the avatar and settings.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * One minute and one day in milliseconds, for placing calls relative to now.
     */
    private static final long MINUTE = 60000, DAY = 24 * 60 * MINUTE;
    /**
     * Taken once per test, so the call times and the expected dates and hours agree.
     */
    private final long now = System.currentTimeMillis();

    private static ShareUltil share() {
        return new ShareUltil(RuntimeEnvironment.getApplication());
    }

    /**
     * Seeds the contacts, adds four calls in mixed order, launches and opens the recents tab.
     * Three numbers belong to seeded contacts; 555-0199 belongs to none, so its rows show the bare
     * number.
     */
    private MainActivity startWithCalls() {
        App.seed();
        // Durations are in seconds: 125 is 2 minutes 5 seconds and 11100 is 3 hours 5 minutes,
        // both checked in the call details test.
        Host.addCall("555-0104", CallLog.Calls.OUTGOING_TYPE, now - 3 * DAY, 125);
        Host.addCall("555-0101", CallLog.Calls.INCOMING_TYPE, now - 30 * MINUTE, 45);
        Host.addCall("555-0105", CallLog.Calls.INCOMING_TYPE, now - 5 * DAY, 11100);
        Host.addCall("555-0199", CallLog.Calls.MISSED_TYPE, now - 120 * MINUTE, 0);
        MainActivity activity = App.launch();
        click(activity, R.id.ll_rec);
        return activity;
    }

    /**
     * Older calls are expected as a two-digit day, month and year, formatted with the default
     * locale and time zone.
     */
    private static String day(long date) {
        return new SimpleDateFormat("dd/MM/yy").format(new Date(date));
    }

    @Test
    public void recentsListNewestFirstWithNamesAndFilterMissed() {
        MainActivity activity = startWithCalls();
        View view = shown(activity).getView();
        ListView list = view.findViewById(R.id.lv_history);
        // Rows come newest first: 30 minutes, 2 hours, 3 days and 5 days ago. Calls from today
        // show a relative age written without a space, and older ones the date. A name stored with
        // a lower-case first letter is expected capitalised.
        String[][] rows = {{"Anna Lee", "30minute ago"}, {"555-0199", "2hour ago"}, {"Bob Stone", day(now - 3 * DAY)}, {"Carla Diaz", day(now - 5 * DAY)}};
        for (int i = 0; i < rows.length; i++) {
            assertEquals(rows[i][0], text(list, i, R.id.tv_history_name));
            assertEquals(rows[i][1], text(list, i, R.id.tv_history_date));
        }
        // Only the missed call's row, at index 1, is red; an answered call's name is black.
        assertEquals(Color.RED, ((TextView) list.getChildAt(1).findViewById(R.id.tv_history_name)).getCurrentTextColor());
        assertEquals(Color.BLACK, ((TextView) list.getChildAt(0).findViewById(R.id.tv_history_name)).getCurrentTextColor());

        // The missed filter leaves only the unknown number's row, and the all filter brings back
        // all four.
        click(view, R.id.im_miss_call);
        assertEquals(1, list.getCount());
        assertEquals("555-0199", text(list, 0, R.id.tv_history_name));
        click(view, R.id.im_all_history);
        assertEquals(4, list.getCount());

        // The info button on row 2, the outgoing call, opens that call's details.
        click(list.getChildAt(2), R.id.im_history_info);
        assertTrue(shown(activity) instanceof FragmentInfoHistory);
        assertEquals("Bob Stone", text(shown(activity).getView(), R.id.tv_name));
    }

    @Test
    public void callDetailsShowWhoWhenTypeAndDurationAndSendAMessage() {
        MainActivity activity = startWithCalls();
        // Each row holds the expected name, number, email, day, type and duration for the recents
        // row at the same index. The durations follow startWithCalls: 45 stays in seconds, 125
        // becomes 2 minute 5 second, and 11100, three hours and five minutes, is shown as 03:05.
        String[][] details = {
                {"Anna Lee", "555-0101", "anna@example.com", "To day", "Incoming", "45 second"},
                {"", "555-0199", "", "To day", "Miss", "0 second"},
                {"Bob Stone", "555-0104", "", day(now - 3 * DAY), "Outgoing", "2 minute 5 second"},
                {"Carla Diaz", "555-0105", "", day(now - 5 * DAY), "Incoming", "03:05"}};
        // The call times in the same order, for the HH:mm hour check.
        long[] dates = {now - 30 * MINUTE, now - 120 * MINUTE, now - 3 * DAY, now - 5 * DAY};
        int[] ids = {R.id.tv_name, R.id.tv_number, R.id.tv_email, R.id.tv_date, R.id.tv_type, R.id.tv_dru};
        for (int i = 0; i < details.length; i++) {
            // The list is found again each round, in whichever recents fragment is shown after
            // going back.
            ListView list = shown(activity).getView().findViewById(R.id.lv_history);
            click(list.getChildAt(i), R.id.im_history_info);
            View view = shown(activity).getView();
            for (int j = 0; j < ids.length; j++) {
                assertEquals(details[i][j], text(view, ids[j]));
            }
            // The name line is hidden only when the number matches no contact.
            assertEquals(details[i][0].isEmpty() ? View.GONE : View.VISIBLE, view.findViewById(R.id.tv_name).getVisibility());
            assertEquals(new SimpleDateFormat("HH:mm").format(new Date(dates[i])), text(view, R.id.tv_hour));
            click(view, R.id.tv_sent_message);
            // The message intent carries the number as stored in the call log, dashes included.
            assertEquals("sms:" + details[i][1], started().getData().toString());
            click(view, R.id.ll_back);
        }
    }

    @Test
    public void contactDetailsCallEachNumberAndMessageOneOrTheChosen() {
        MainActivity activity = App.start();
        // Row positions run one ahead of the indices in getArrAllContact, as the new-contact test
        // shows, so row 2 is the second contact, the one with two numbers.
        clickRow(contactList(activity), 2);
        View view = shown(activity).getView();
        assertEquals("Bob Stone", text(view, R.id.tv_name));
        assertEquals("B", text(view, R.id.tv_avatar));
        // A contact without an email shows the text "null".
        assertEquals("null", text(view, R.id.tv_email));
        // Number rows use the view ids 0, 1 and so on in stored order, with the dashes removed.
        assertEquals("5550107", text(view, 1));
        click(view, 1);
        assertEquals("tel:5550107", started().getData().toString());

        View chooser = view.findViewById(R.id.ll_choose_number);
        assertEquals(View.GONE, chooser.getVisibility());
        // With two numbers, sending a message first shows the number chooser and starts nothing.
        click(view, R.id.tv_sent_message);
        assertEquals(View.VISIBLE, chooser.getVisibility());
        assertNull(started());
        // The chooser entry with id 100 sends to the first number and hides the chooser again.
        click(view, 100);
        assertEquals("sms:5550104", started().getData().toString());
        assertEquals(View.GONE, chooser.getVisibility());

        // The edit form opens filled with the name and one field per number, again with ids 0 and
        // 1.
        click(view, R.id.tv_edit);
        View form = shown(activity).getView();
        assertEquals("Edit Contact", text(form, R.id.tv_title));
        assertEquals("Bob Stone", text(form, R.id.edt_name));
        assertEquals("5550104", text(form, 0));
        assertEquals("5550107", text(form, 1));
        // Back leaves the form for the details, and ll_back leaves the details for the list.
        activity.onBackPressed();
        click(activity, R.id.ll_back);

        // Row 1 is the contact with one number and an email, so messaging goes straight to that
        // number without the chooser.
        clickRow(contactList(activity), 1);
        assertEquals("anna@example.com", text(shown(activity).getView(), R.id.tv_email));
        click(activity, R.id.tv_sent_message);
        assertEquals("sms:5550101", started().getData().toString());
        click(activity, R.id.ll_back);

        // The header opens the own card. With no stored number, getMyNumber gives "null", so
        // messaging shows a toast and starts nothing.
        click(activity, R.id.ll_header);
        click(activity, R.id.tv_sent_message);
        assertEquals("Not Sent Message", ShadowToast.getTextOfLatestToast());
        assertNull(started());
    }

    @Test
    public void newContactIsCheckedThenSavedInOneBatchAndListedWithStarsKept() {
        // Stores id 2 as a favourite before launch; the second contact in the list must come up
        // starred from it.
        share().putArrFar(new ArrayList<>(Arrays.asList(2)));
        MainActivity activity = App.start();
        click(activity, R.id.im_add_contact);
        View form = shown(activity).getView();
        // The form checks the name first, then the number, and stays open on either failure.
        click(form, R.id.tv_done);
        assertEquals("Name is entry", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.edt_name)).setText("Dan Fox");
        click(form, R.id.tv_done);
        assertEquals("Number is entry", ShadowToast.getTextOfLatestToast());
        assertTrue(shown(activity) instanceof FragmentEditAdd);

        ((EditText) form.findViewById(0)).setText("555-0110");
        ((EditText) form.findViewById(R.id.edt_email)).setText("dan@example.com");
        // A valid save shows a toast and returns to the contact list.
        click(form, R.id.tv_done);
        assertEquals("Complete", ShadowToast.getTextOfLatestToast());
        assertTrue(shown(activity) instanceof FragmentContact);
        ListView list = contactList(activity);
        // The new contact lands at row 4, after the name with a lower-case first letter, so the
        // sort ignores case. Its number is stored without dashes.
        assertEquals("Dan Fox", text(list, 4, R.id.tv_item_contact));
        ItemContact dan = activity.getArrAllContact().get(3);
        assertEquals(Arrays.asList("5550110"), dan.getNumber());
        assertEquals("dan@example.com", dan.getMail());

        // The favourite saved before stays starred, and its star takes it off rather than adding it twice.
        assertTrue(activity.getArrAllContact().get(1).isLike());
        // Tapping the starred row's star removes id 2, leaving no favourites at all.
        click(list.getChildAt(2), R.id.im_item_far);
        assertEquals(new ArrayList<Integer>(), share().getArrFar());
    }

    @Test
    public void editedContactIsSavedInTheProviderAndShownOnReturn() {
        MainActivity activity = App.start();
        clickRow(contactList(activity), 1);
        click(activity, R.id.tv_edit);
        View form = shown(activity).getView();
        ((EditText) form.findViewById(R.id.edt_name)).setText("Anna Smith");
        ((EditText) form.findViewById(0)).setText("555-0111");
        ((EditText) form.findViewById(R.id.edt_email)).setText("anna@work.example");
        // Saving an edit returns to the details screen, not the list, showing the stored values.
        click(form, R.id.tv_done);

        assertTrue(shown(activity) instanceof FragmentInfo);
        View view = shown(activity).getView();
        assertEquals("Anna Smith", text(view, R.id.tv_name));
        assertEquals("5550111", text(view, 0));
        assertEquals("anna@work.example", text(view, R.id.tv_email));
        click(view, R.id.ll_back);
        assertEquals("Anna Smith", text(contactList(activity), 1, R.id.tv_item_contact));

        // Each number field saves into its own stored number.
        clickRow(contactList(activity), 2);
        click(activity, R.id.tv_edit);
        form = shown(activity).getView();
        ((EditText) form.findViewById(1)).setText("555-0108");
        click(form, R.id.tv_done);
        // Index 1 in getArrAllContact is that same contact, shown at row 2.
        assertEquals(Arrays.asList("5550104", "5550108"), activity.getArrAllContact().get(1).getNumber());
    }

    @Test
    public void ownCardTakesAPickedAndCroppedAvatarAndIsStoredInPreferences() throws Exception {
        MainActivity activity = App.start();
        // The header opens the own card, and its edit button opens the form for it.
        click(activity, R.id.ll_header);
        click(activity, R.id.tv_edit);
        View form = shown(activity).getView();
        View chooser = form.findViewById(R.id.ll_choose_number);
        assertEquals(View.GONE, chooser.getVisibility());
        // Tapping the avatar opens the chooser; choosing the gallery hides it and starts the pick.
        click(form, R.id.rl_avatar);
        assertEquals(View.VISIBLE, chooser.getVisibility());
        click(form, R.id.tv_pick_gallery);
        assertEquals(View.GONE, chooser.getVisibility());

        // A cancelled pick starts no crop.
        Intent pick = started();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A cancelled result carries no data.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertNull(started());

        click(form, R.id.rl_avatar);
        click(form, R.id.tv_pick_gallery);
        pick = started();
        Uri image = Uri.parse("content://media/external/images/media/7");
        // A successful pick starts the square crop on the picked image, with the output file
        // PickCrop chose.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(image));
        Intent crop = started();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(image, crop.getData());
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Puts a real image at the crop output path, so the form finds a file when the crop result
        // arrives.
        Files.copy(Paths.get("src/main/res/drawable/ic_far.png"), Paths.get(output.getPath()));
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent());
        ImageView avatar = form.findViewById(R.id.im_avatar);
        // Polls for at most 500 rounds of 10 ms, idling the main looper each time, so an image
        // load that ends off the main thread is still seen.
        for (int i = 0; i < 500 && avatar.getDrawable() == null; i++) {
            Thread.sleep(10);
            App.idle();
        }
        assertNotNull(avatar.getDrawable());
        assertEquals(View.VISIBLE, avatar.getVisibility());
        // With an image set, the initial letter is hidden.
        assertEquals(View.GONE, form.findViewById(R.id.tv_avatar).getVisibility());

        ((EditText) form.findViewById(R.id.edt_name)).setText("Zoe");
        ((EditText) form.findViewById(0)).setText("555-0000");
        // Saving the own card writes to preferences, not the phone book. The untouched email is
        // stored as the empty string and the avatar as the crop output uri.
        click(form, R.id.tv_done);
        assertEquals("Zoe", share().getMyName());
        assertEquals("555-0000", share().getMyNumber());
        assertEquals("", share().getMyEmail());
        assertEquals(output.toString(), share().getAvatar());
        assertEquals("Zoe", text(shown(activity).getView(), R.id.tv_name));
        // The cropped file is kept after saving, since the stored avatar points at it.
        assertTrue(new File(output.getPath()).exists());
    }

    @Test
    public void settingsShowStoredSwitchesFlipThemAndOpenRateAndPolicy() {
        // Stored before launch, so the outgoing switch must start off while the rest keep their
        // default of on.
        share().putShowOut(false);
        MainActivity activity = App.start();
        click(activity, R.id.ll_set);
        int[] switches = {R.id.im_show_incoming, R.id.im_show_outgoing, R.id.im_sound_keyboard, R.id.im_vibration_keyboard};
        assertSwitches(activity, switches, true, false, true, true);
        // Each tap flips one switch and stores it at once, as the fresh ShareUltil below reads
        // back.
        for (int id : switches) {
            click(activity, id);
        }
        assertSwitches(activity, switches, false, true, false, false);
        ShareUltil share = share();
        assertFalse(share.isShowIn());
        assertTrue(share.isShowOut());
        assertFalse(share.isSoundKey());
        assertFalse(share.isVibration());

        // Rate opens the store page for this package.
        click(activity, R.id.ll_rate);
        assertEquals("market://details?id=com.cydanix.iphone8", started().getData().toString());
        // Policy opens the privacy web page.
        click(activity, R.id.ll_policy);
        assertEquals("https://privacy.example/home", started().getData().toString());

        // A second launch must read the switches back from preferences. The listener records any
        // MediaPlayer the keypad creates.
        activity.finish();
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        MainActivity again = App.start();
        click(again, R.id.ll_set);
        assertSwitches(again, switches, false, true, false, false);
        click(again, R.id.ll_key);
        // With key sound and vibration off, the digit is still typed, but no player is created and
        // the phone does not vibrate.
        click(again, R.id.im_8);
        assertEquals("8", text(again.getWindow().getDecorView(), R.id.tv_number));
        assertTrue(players.isEmpty());
        assertFalse(shadowOf((Vibrator) again.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
    }

    /**
     * Matches each switch image to sw_on or sw_off by the resource it was created from; on holds
     * one flag per id, in the same order.
     */
    private static void assertSwitches(MainActivity activity, int[] ids, boolean... on) {
        for (int i = 0; i < ids.length; i++) {
            ImageView image = activity.findViewById(ids[i]);
            assertEquals(on[i] ? R.drawable.sw_on : R.drawable.sw_off, shadowOf(image.getDrawable()).getCreatedFromResId());
        }
    }
}
