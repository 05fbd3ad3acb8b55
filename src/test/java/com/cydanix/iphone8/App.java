package com.cydanix.iphone8;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import host.Host;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * The tests' start: three contacts in the phone book, then MainActivity as the launcher starts it,
 * and the taps on its views.
 */
class App {
    static int anna, bob, carla;

    static MainActivity start() {
        seed();
        return launch();
    }

    static void seed() {
        Host.setUp();
        anna = Host.addContact("Anna Lee", "anna@example.com", "555-0101");
        bob = Host.addContact("Bob Stone", "", "555-0104", "555-0107");
        carla = Host.addContact("carla Diaz", "", "555-0105");
    }

    static MainActivity launch() {
        MainActivity activity = Host.start().get();
        idle();
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    static void click(MainActivity activity, int id) {
        click(activity.getWindow().getDecorView(), id);
    }

    static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static ListView contactList(MainActivity activity) {
        return ((StickyListHeadersListView) activity.findViewById(R.id.lv_contact)).getWrappedList();
    }

    /**
     * The text of the view with that id inside the list row at position.
     */
    static String text(ListView list, int position, int id) {
        return ((TextView) list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(id)).getText().toString();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Taps the list row at position as a finger would, with its view laid out.
     */
    static void clickRow(ListView list, int position) {
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
        idle();
    }
}
