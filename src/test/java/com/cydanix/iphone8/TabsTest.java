/*
 * Drives MainActivity under Robolectric through its first screens: the contact list with its own
 * card, search and stars, the favourites and keypad tabs, and back handling with the rating
 * dialog. Each test seeds state through ShareUltil before App.start, acts through App's click and
 * row helpers, and checks the fragment shown, view texts, and the intents or services started.
 * Stars and the rating choice saved in ShareUltil carry over when a second activity is started in
 * the same test, and the star and rating tests rely on that.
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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cydanix.iphone8.fragment.FragmentContact;
import com.cydanix.iphone8.fragment.FragmentEditAdd;
import com.cydanix.iphone8.fragment.FragmentFar;
import com.cydanix.iphone8.fragment.FragmentInfo;
import com.cydanix.iphone8.fragment.FragmentKey;
import com.cydanix.iphone8.fragment.FragmentRec;
import com.cydanix.iphone8.fragment.FragmentSetting;
import com.cydanix.iphone8.service.ServiceContact;
import com.cydanix.iphone8.system.service.ServiceLove;
import com.cydanix.iphone8.ultin.ShareUltil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Jobs 1 to 4 and 14: the start, the contacts, favourites and keypad tabs, back and exit.
 */
@RunWith(RobolectricTestRunner.class)
public class TabsTest {
    /**
     * Tab label colours: the selected tab's label is BLUE and every other label is GREY, as the
     * loop over labels checks.
     */
    private static final int BLUE = 0xff057dfb, GREY = 0xff959595;

    /**
     * A new ShareUltil over the test application, used to seed saved values before App.start and
     * to read back what the activity saved.
     */
    private static ShareUltil share() {
        return new ShareUltil(RuntimeEnvironment.getApplication());
    }

    @Test
    public void startListsContactsByNameWithSavedStarsAndSwitchesTabs() {
        // Saves id 2 as the only star before the start, so the load should mark the second contact
        // liked and the first not.
        share().putArrFar(new ArrayList<>(Arrays.asList(2)));
        MainActivity activity = App.start();

        // getNextStartedService takes started services one at a time in start order, so these two
        // lines also require ServiceContact to start before ServiceLove.
        assertEquals(ServiceContact.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
        assertEquals(ServiceLove.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
        assertTrue(shown(activity) instanceof FragmentContact);
        ListView list = contactList(activity);
        // Position 0 is the own card.
        String[] names = {"Anna Lee", "Bob Stone", "Carla Diaz"};
        for (int i = 0; i < names.length; i++) {
            // Rows are shifted by one for the own card, so name i is at row i + 1, and its header
            // is the name's first letter, for example "B" for "Bob Stone".
            assertEquals(names[i], text(list, i + 1, R.id.tv_item_contact));
            assertEquals(names[i].substring(0, 1), text(list, i + 1, R.id.tv_header_list));
        }
        assertFalse(activity.getArrAllContact().get(0).isLike());
        assertTrue(activity.getArrAllContact().get(1).isLike());

        // The three arrays are parallel by index. Contacts comes last, so every click changes the
        // tab and the loop ends where it began.
        int[] tabs = {R.id.ll_far, R.id.ll_key, R.id.ll_rec, R.id.ll_set, R.id.ll_con};
        int[] labels = {R.id.tv_far, R.id.tv_key, R.id.tv_rec, R.id.tv_set, R.id.tv_con};
        Class<?>[] screens = {FragmentFar.class, FragmentKey.class, FragmentRec.class, FragmentSetting.class, FragmentContact.class};
        for (int i = 0; i < tabs.length; i++) {
            click(activity, tabs[i]);
            assertTrue(screens[i].isInstance(shown(activity)));
            for (int label : labels) {
                // Exactly one label is BLUE after each switch, the one at the same index as the
                // clicked tab.
                assertEquals(label == labels[i] ? BLUE : GREY, ((TextView) activity.findViewById(label)).getCurrentTextColor());
            }
        }
    }

    @Test
    public void contactsShowOwnCardFilterByPrefixAndSaveStars() {
        // The name is saved in lower case, yet the avatar below expects "Z", so the avatar letter
        // is upper-cased.
        share().putMyName("zoe Park");
        share().putMyNumber("555-0000");
        MainActivity activity = App.start();
        assertEquals("zoe Park", text(activity.getWindow().getDecorView(), R.id.tv_my_name));
        assertEquals("Z", text(activity.getWindow().getDecorView(), R.id.tv_avatar));
        assertEquals("555-0000", text(activity.getWindow().getDecorView(), R.id.tv_my_number));

        EditText search = activity.findViewById(R.id.edt_search_contact);
        ListView list = contactList(activity);
        search.setText("b");
        App.idle();
        // Only "Bob Stone" starts with "b", so the list holds the own card plus one row: 2.
        assertEquals(2, list.getCount());
        assertEquals("Bob Stone", text(list, 1, R.id.tv_item_contact));
        search.setText("");
        App.idle();
        // Clearing the search restores the own card and all three contacts: 4 rows.
        assertEquals(4, list.getCount());

        // The star of Carla, then of Anna: both saved in that order, and Carla's again takes it off.
        click(list.getChildAt(3), R.id.im_item_far);
        click(list.getChildAt(1), R.id.im_item_far);
        assertEquals(Arrays.asList(App.carla, App.anna), share().getArrFar());
        click(list.getChildAt(3), R.id.im_item_far);
        assertEquals(Arrays.asList(App.anna), share().getArrFar());
        // Finishing and starting again checks that the star survives in ShareUltil: Anna, at index
        // 0, is still liked.
        activity.finish();
        assertTrue(App.start().getArrAllContact().get(0).isLike());
    }

    @Test
    public void contactsOpenDetailsOwnCardAndNewContact() {
        MainActivity activity = App.start();
        // Row 2 is Bob because row 0 is the own card and row 1 is Anna.
        clickRow(contactList(activity), 2);
        assertTrue(shown(activity) instanceof FragmentInfo);
        assertEquals("Bob Stone", text(shown(activity).getView(), R.id.tv_name));
        activity.onBackPressed();
        App.idle();

        click(activity, R.id.ll_header);
        // No name is saved in this test, so the own card's details show "Me".
        assertEquals("Me", text(shown(activity).getView(), R.id.tv_name));
        activity.onBackPressed();
        App.idle();

        click(activity, R.id.im_add_contact);
        assertTrue(shown(activity) instanceof FragmentEditAdd);
        assertEquals("New Contact", text(shown(activity).getView(), R.id.tv_title));
    }

    @Test
    public void favouritesCallTheOnlyNumberOrTheChosenOneAndOpenDetails() {
        // Stars are saved as Bob then Anna, and the favourites list keeps that order: Bob at row 0
        // and Anna at row 1.
        share().putArrFar(new ArrayList<>(Arrays.asList(2, 1)));
        MainActivity activity = App.start();
        click(activity, R.id.ll_far);
        View view = shown(activity).getView();
        ListView list = view.findViewById(R.id.lv_far);
        assertEquals("Bob Stone", text(list, 0, R.id.tv_item_name_far));
        assertEquals("A", text(list, 1, R.id.tv_item_far));

        // Anna has a single number, so tapping her row calls it at once.
        clickRow(list, 1);
        assertCall("5550101", started());

        // Bob's row opens the number chooser instead of calling, so nothing is started until a
        // number is picked; picking one calls 5550107 and hides the chooser again.
        clickRow(list, 0);
        View chooser = view.findViewById(R.id.ll_choose_number);
        assertEquals(View.VISIBLE, chooser.getVisibility());
        assertNull(started());
        click(chooser, 1);
        assertCall("5550107", started());
        assertEquals(View.GONE, chooser.getVisibility());

        click(list.getChildAt(1), R.id.im_item_info);
        assertTrue(shown(activity) instanceof FragmentInfo);
        assertEquals("Anna Lee", text(shown(activity).getView(), R.id.tv_name));
    }

    /**
     * Checks for a direct call intent whose uri is "tel:" plus the number as typed, for example
     * "tel:50*9" with the star kept.
     */
    private static void assertCall(String number, Intent intent) {
        assertEquals(Intent.ACTION_CALL, intent.getAction());
        assertEquals("tel:" + number, intent.getData().toString());
    }

    @Test
    public void keypadBuildsDeletesCallsAndAddsTheNumber() {
        List<MediaPlayer> players = new ArrayList<>();
        // Records each MediaPlayer created, so the tones made by key presses can be counted and
        // their states checked.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        MainActivity activity = App.start();
        click(activity, R.id.ll_key);
        View view = shown(activity).getView();
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        // With no digits entered, the number row is hidden, and call and add do nothing: no intent
        // is started and the keypad stays shown.
        assertEquals(View.INVISIBLE, view.findViewById(R.id.ll_number).getVisibility());
        click(activity, R.id.im_call);
        click(activity, R.id.im_add_contact);
        assertNull(started());
        assertTrue(shown(activity) instanceof FragmentKey);

        // im_s and im_t enter "*" and "#", so these five keys give "50*9#".
        for (int id : new int[]{R.id.im_5, R.id.im_0, R.id.im_s, R.id.im_9, R.id.im_t}) {
            click(activity, id);
        }
        assertEquals("50*9#", text(view, R.id.tv_number));
        assertEquals(View.VISIBLE, view.findViewById(R.id.ll_number).getVisibility());
        assertTrue(shadowOf(vibrator).isVibrating());
        // Each key press creates its own player, and the player of the last press is still
        // playing.
        assertEquals(5, players.size());
        assertTrue(players.get(4).isPlaying());
        // Each tone's player is released once it has played.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        for (MediaPlayer player : players) {
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        }
        // Delete drops only the last character, and call then dials what is left.
        click(activity, R.id.im_delete);
        assertEquals("50*9", text(view, R.id.tv_number));
        click(activity, R.id.im_call);
        assertCall("50*9", started());

        // A long press on delete clears the whole number.
        view.findViewById(R.id.im_delete).performLongClick();
        assertEquals("", text(view, R.id.tv_number));
        click(activity, R.id.im_7);
        click(activity, R.id.im_delete);
        // Deleting the only digit empties the number, and the number row is hidden again.
        assertEquals(View.INVISIBLE, view.findViewById(R.id.ll_number).getVisibility());

        click(activity, R.id.im_4);
        // With a number entered, add opens the new contact form, filled with that number.
        click(activity, R.id.im_add_contact);
        assertTrue(shown(activity) instanceof FragmentEditAdd);
        assertEquals("4", text(shown(activity).getView(), 0));
    }

    @Test
    public void backReturnsThroughPushedScreensThenAsksForARating() {
        MainActivity activity = App.start();
        // Row 1 is Anna; edit from her details pushes the edit screen on top of the details.
        clickRow(contactList(activity), 1);
        click(activity, R.id.tv_edit);
        assertTrue(shown(activity) instanceof FragmentEditAdd);
        activity.onBackPressed();
        App.idle();
        assertTrue(shown(activity) instanceof FragmentInfo);
        // ll_back on the details returns to the contacts tab without finishing the activity.
        click(activity, R.id.ll_back);
        assertTrue(shown(activity) instanceof FragmentContact);
        assertFalse(activity.isFinishing());

        // Back on the contacts tab does not finish at once; it shows the rating dialog first.
        activity.onBackPressed();
        App.idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.isFinishing());
        // "Later" finishes the activity without starting anything.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_later).performClick();
        assertTrue(activity.isFinishing());
        assertNull(started());
    }

    @Test
    public void sureStoresRatedAndOpensTheStoreThenBackLeavesAtOnce() {
        MainActivity activity = App.start();
        activity.onBackPressed();
        App.idle();
        // "Sure" opens the app's store page and finishes the activity.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
        assertEquals("market://details?id=com.cydanix.iphone8", started().getData().toString());
        assertTrue(activity.isFinishing());

        MainActivity again = App.start();
        // Resetting first means a null latest dialog shows that this back showed no dialog. The
        // second activity sees the rating saved by the first, so back finishes it at once.
        ShadowDialog.reset();
        again.onBackPressed();
        assertTrue(again.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
