/*
 * Drives the main screen's chest fetch through the local server and checks the rows, pictures,
 * times and error states. It also checks ChestInfo's cycle matching and type table directly.
 */
package com.pelrania.myapplicationtest1;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrania.chest1.R;
import com.pelrania.myapplicationtest1.Players.Player;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChestsTest extends ApiTestBase {

    /**
     * Each call builds a fresh main screen; the spinner is reached through MainActivity's static
     * field. The click's fetch has already run on the worker thread, and idle lets its posted
     * result update the views.
     */
    private static MainActivity accept(int player) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainActivity.playerSpinner.setSelection(player);
        main.findViewById(R.id.btnAccept).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void showsThePickedPlayersChests() {
        // Stored before accept builds the screen, so the spinner lists both players and position 1
        // picks the second.
        store(new Player("#2PYQ0", "Alice"), new Player("#8QLUV", "Bruno"));
        MainActivity main = accept(1);

        TextView status = (TextView) main.findViewById(R.id.txtStatus);
        assertEquals("Bruno #8QLUV", status.getText().toString());
        assertEquals(R.drawable.bar_green1, background(status));
        ListView list = (ListView) main.findViewById(R.id.listView);
        // The nine upcoming chests, then the cycle's giant and magical chests and the special ones.
        assertEquals(18, list.getAdapter().getCount());
        // Each expected string is the order number, a space, then the time in days and hours; for
        // example, 44 hours reads "1d 20h".
        String[] rows = {"1 3h", "6 1d 20h", "9 2d 5h", "32 6d 12h", "59 11d 12h", "71 13d 19h", "201 38d 15h"};
        int[] positions = {0, 5, 8, 9, 10, 11, 17};
        int[] pictures = {R.drawable.silver, R.drawable.legendary, R.drawable.silver, R.drawable.magical,
                R.drawable.giant, R.drawable.epic, R.drawable.supermagical};
        for (int i = 0; i < rows.length; i++) {
            View row = list.getAdapter().getView(positions[i], null, list);
            assertEquals(rows[i], text(row, R.id.textChestsOrder) + " " + text(row, R.id.textTime));
            ImageView picture = (ImageView) row.findViewById(R.id.imageView);
            assertEquals(pictures[i], shadowOf(picture.getDrawable()).getCreatedFromResId());
        }

        // A second fetch leaves the shown list alone until its result reaches the screen.
        MainActivity.playerSpinner.setSelection(0);
        main.findViewById(R.id.btnAccept).performClick();
        // The fetch has finished, but its result is still queued on the main looper, so the old 18
        // rows must remain.
        assertEquals(18, list.getAdapter().getCount());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Alice #2PYQ0", status.getText().toString());
        // The count differs from the first player's because it follows the other player's data
        // file.
        assertEquals(15, list.getAdapter().getCount());
    }

    @Test
    public void reportsNoPlayerBadDataAndAMissingServer() {
        // Nothing is stored yet, so selecting position 0 finds no player and no request is made.
        MainActivity main = accept(0);
        TextView status = (TextView) main.findViewById(R.id.txtStatus);
        assertEquals(main.getString(R.string.no_player), status.getText().toString());
        assertEquals(R.drawable.bar_red1, background(status));

        // The stand-in answers an unknown player's chests with its JSON error.
        store(new Player("#NOBODY", "Nobody"));
        // The screen is discarded; only the toast matters, and ShadowToast records every toast
        // shown.
        accept(0);
        assertTrue(ShadowToast.showedToast("Bad data"));

        // With the server stopped, the connection is refused, which the screen reports as no
        // server.
        server.stop(0);
        main = accept(0);
        status = (TextView) main.findViewById(R.id.txtStatus);
        TextView error = (TextView) main.findViewById(R.id.textErrorMsg);
        assertEquals(main.getString(R.string.no_server), status.getText().toString());
        assertEquals(R.drawable.bar_red1, background(status));
        assertEquals(main.getString(R.string.conn_error), error.getText().toString());
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.listView).getVisibility());
    }

    /**
     * Numbers the chests from 1 in argument order, as in an upcoming list, so findStartNumber can
     * place each one at p + number - 1.
     */
    private static ArrayList<ChestInfo> chests(String... types) {
        ArrayList<ChestInfo> list = new ArrayList<ChestInfo>();
        for (int i = 0; i < types.length; i++) {
            ChestInfo chest = ChestInfo.fromType(types[i]);
            chest.setNumber(i + 1);
            list.add(chest);
        }
        return list;
    }

    @Test
    public void findsTheCycleStartOrZero() {
        // Cycle index 40 on: sssgssgss, an epic in place of the fifth; the giant, 12th, pins it.
        ArrayList<ChestInfo> upcoming = chests("silver", "silver", "silver", "gold", "epic", "silver", "gold", "silver", "silver");
        ChestInfo giant = ChestInfo.fromType("giant");
        giant.setNumber(12);
        upcoming.add(giant);
        // Tracing from p = 40: chest 1 lands on index 40 's' and chest 4 on 43 'g'. The epic has
        // no letter and is skipped. The giant lands on 40 + 12 - 1 = 51, the 'G'.
        assertEquals(40, ChestInfo.findStartNumber(upcoming));
        // No two giants stand together in the cycle.
        assertEquals(0, ChestInfo.findStartNumber(chests("giant", "giant")));
    }

    @Test
    public void namesAndTimesTheKinds() {
        // Mixed-case names check the lowercasing; "wooden" is unknown, so it keeps its lowercase
        // name and takes 0 hours.
        String[] names = {"silver", "Gold", "giant", "magical", "epic", "legendary", "superMagical", "wooden"};
        String[] types = {"silver", "gold", "giant", "magical", "epic", "legendary", "supermagical", "wooden"};
        int[] hours = {3, 8, 12, 12, 12, 24, 24, 0};
        for (int i = 0; i < names.length; i++) {
            assertEquals(types[i], ChestInfo.fromType(names[i]).getType());
            assertEquals(hours[i], ChestInfo.fromType(names[i]).getHours());
        }
    }
}
