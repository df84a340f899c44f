/*
 * Drives the app's screens inside Robolectric the way a user would, and reads back what they show.
 * Every action ends with idle(), which runs what the screen queued on the main looper, so the next
 * assertion already sees the result. Android does not open started screens here: follow takes the
 * intent a screen recorded and builds the target screen from it. Lists are read by building each
 * row from the adapter, and dialogs and toasts are read as the most recent ones shown.
 */
package de.brasabex.kassenbuch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * What a user does on a screen: start it, type, tap, long press, answer a dialog, and read what
 * the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected <T extends Activity> T start(Class<T> screen) {
        return start(screen, new Intent(app(), screen));
    }

    protected <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup() takes the screen through create, start, resume and becoming visible, and idle()
        // then runs whatever it posted while doing so.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    /** Starts the screen that the given one asked for last, as Android would. */
    protected <T extends Activity> T follow(Activity from, Class<T> expected) {
        // getNextStartedActivity removes the intent from the recorded queue, so each started
        // screen can be followed only once. The class check fails the test at once when a
        // different screen was asked for.
        Intent next = nextStarted(from);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return start(expected, next);
    }

    protected Intent nextStarted(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen was started", next);
        return next;
    }

    protected void idle() {
        // Runs every task queued on the main looper so far; without it, posted work such as a
        // toast from a background download would not be seen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void type(Activity a, int id, String text) {
        type(a, (TextView) a.findViewById(id), text);
    }

    /** Gives the field focus, as a user's tap does, and types into it. */
    protected void type(Activity a, TextView field, String text) {
        field.requestFocus();
        // The shadow's current focus is set too, so code that asks the activity for its focused
        // view finds this field.
        shadowOf(a).setCurrentFocus(field);
        field.setText(text);
        idle();
    }

    protected void tap(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    protected void menu(Activity a, int id) {
        shadowOf(a).clickMenuItem(id);
        idle();
    }

    protected String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    protected void select(Activity a, int spinnerId, String label) {
        Spinner spinner = a.findViewById(spinnerId);
        for (int i = 0; i < spinner.getCount(); i++) {
            // Items are compared by their String.valueOf text, so a spinner of objects matches on
            // toString. The first equal item wins, and no match fails the test.
            if (label.equals(String.valueOf(spinner.getItemAtPosition(i)))) {
                spinner.setSelection(i);
                idle();
                return;
            }
        }
        throw new AssertionError(label + " is not offered");
    }

    protected List<String> offered(Activity a, int spinnerId) {
        Spinner spinner = a.findViewById(spinnerId);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) {
            labels.add(String.valueOf(spinner.getItemAtPosition(i)));
        }
        return labels;
    }

    protected ListView list(Activity a, int id) {
        ListView list = a.findViewById(id);
        // populateItems lays the rows out as child views, which longPressRow needs for getChildAt.
        shadowOf(list).populateItems();
        return list;
    }

    /** The rows of a list as the user reads them, one string of the given views' texts each. */
    protected List<String> rows(Activity a, int listId, int... viewIds) {
        ListView list = list(a, listId);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a fresh row for every position, so rows
            // off screen are read too.
            View row = list.getAdapter().getView(i, null, list);
            // Without view ids, each row must itself be a TextView, as the one-line rows of the
            // journey list are.
            if (viewIds.length == 0) {
                rows.add(((TextView) row).getText().toString());
                continue;
            }
            StringBuilder line = new StringBuilder();
            for (int viewId : viewIds) {
                // The separator goes only between texts, and an empty view still takes its slot,
                // so an empty third view gives "Pizza | 60.00 EUR | ".
                line.append(line.length() > 0 ? " | " : "").append(text(row, viewId));
            }
            rows.add(line.toString());
        }
        return rows;
    }

    protected void tapRow(Activity a, int listId, int position) {
        shadowOf(list(a, listId)).performItemClick(position);
        idle();
    }

    protected void longPressRow(Activity a, int listId, int position) {
        ListView list = list(a, listId);
        AdapterView.OnItemLongClickListener listener = list.getOnItemLongClickListener();
        // The listener is called directly, with the position also passed as the row id.
        // getChildAt(position) is that row only while the list shows its rows from the first one.
        listener.onItemLongClick(list, list.getChildAt(position), position, position);
        idle();
    }

    /** Answers the dialog on top: one of AlertDialog.BUTTON_POSITIVE, _NEGATIVE or _NEUTRAL. */
    protected void answer(int button) {
        // The latest dialog is the one most recently shown, so tests answer dialogs in the order
        // they appear. Without a dialog the test fails here rather than on a null button.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no dialog is open", dialog);
        dialog.getButton(button).performClick();
        idle();
    }

    protected void confirm() {
        answer(AlertDialog.BUTTON_POSITIVE);
    }

    protected String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    protected String toast() {
        // null while no toast has been shown, which CurrenciesTest relies on to wait for a
        // download.
        return ShadowToast.getTextOfLatestToast();
    }

    protected String string(int id) {
        return app().getString(id);
    }
}
