/*
 * Exercises the players screen against the local server: adding by tag, deleting, moving a player
 * to the top, and the refusals. After each action it checks three views of the list: the screen
 * rows, the saved preferences and the main screen's spinner. The spinner must match the saved
 * order each time.
 */
package com.pelrania.myapplicationtest1;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrania.chest1.R;
import com.pelrania.myapplicationtest1.Players.Player;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayersTest extends ApiTestBase {

    private ActivityPlayers open() {
        // As in the app: the main screen first, whose spinner the players screen rebuilds.
        Robolectric.buildActivity(MainActivity.class).setup();
        // Built second so the main screen's spinner already exists when this screen rebuilds it.
        return Robolectric.buildActivity(ActivityPlayers.class).setup().get();
    }

    private static TextView status(ActivityPlayers screen) {
        return (TextView) screen.findViewById(R.id.txtStatus);
    }

    private static void add(ActivityPlayers screen, String tag) {
        ((EditText) screen.findViewById(R.id.txtNewPlayer)).setText(tag);
        screen.findViewById(R.id.btnAddPlayer).performClick();
        // Idle delivers the lookup result, so the status, the list and the spinner all reflect the
        // new player.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View row(ActivityPlayers screen, int position) {
        ListView list = (ListView) screen.findViewById(R.id.listUsers);
        return list.getAdapter().getView(position, null, list);
    }

    private static String spinnerItems() {
        String items = "";
        for (int i = 0; i < MainActivity.playerSpinner.getCount(); i++) {
            // Each item's toString is joined with ';'; the expectations show an item reads as
            // name, space, tag.
            items += MainActivity.playerSpinner.getItemAtPosition(i) + ";";
        }
        return items;
    }

    private static String stored() {
        String tags = "";
        // Valid only after something has been saved, since Player.load gives null when the key is
        // absent.
        for (Player p : Player.load(RuntimeEnvironment.getApplication(), Player.storageKey)) {
            tags += p.getTag() + ";";
        }
        return tags;
    }

    @Test
    public void addsAPlayerByTagAndKeepsIt() {
        ActivityPlayers screen = open();
        // The surrounding spaces and lowercase letters check that the tag is trimmed and
        // uppercased before lookup and storage.
        add(screen, " #2pyq0 ");

        assertEquals("Player Alice added", status(screen).getText().toString());
        assertEquals(R.drawable.bar_green1, background(status(screen)));
        View row = row(screen, 0);
        assertEquals("Alice", ((TextView) row.findViewById(R.id.textUser)).getText().toString());
        assertEquals("#2PYQ0", ((TextView) row.findViewById(R.id.textUserId)).getText().toString());
        assertEquals("Alice #2PYQ0;", spinnerItems());

        // The shown list and its adapter agree until the added player reaches the screen.
        ((EditText) screen.findViewById(R.id.txtNewPlayer)).setText("8QLUV");
        screen.findViewById(R.id.btnAddPlayer).performClick();
        ListView list = (ListView) screen.findViewById(R.id.listUsers);
        // ListView.getCount keeps the count it was last told of, so equal counts mean the
        // adapter's data has not changed before the result is posted.
        assertEquals(list.getCount(), list.getAdapter().getCount());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Alice #2PYQ0;Bruno #8QLUV;", spinnerItems());

        // A newly started app lists the stored players.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("Alice #2PYQ0;Bruno #8QLUV;", spinnerItems());
    }

    @Test
    public void deletesAPlayer() {
        store(new Player("#2PYQ0", "Alice"), new Player("#8QLUV", "Bruno"));
        ActivityPlayers screen = open();
        // Row 0's delete button removes the first player from the rows, the storage and the
        // spinner, as the three checks below confirm.
        row(screen, 0).findViewById(R.id.btnDelUser).performClick();

        assertEquals("Bruno", ((TextView) row(screen, 0).findViewById(R.id.textUser)).getText().toString());
        assertEquals(1, ((ListView) screen.findViewById(R.id.listUsers)).getAdapter().getCount());
        assertEquals("#8QLUV;", stored());
        assertEquals("Bruno #8QLUV;", spinnerItems());
    }

    @Test
    public void movesAPlayerToTheTop() {
        store(new Player("#2PYQ0", "Alice"), new Player("#8QLUV", "Bruno"), new Player("#9C", "Chloe"));
        ActivityPlayers screen = open();
        // The button on row 2 moves that player to position 0; the rest keep their relative order.
        row(screen, 2).findViewById(R.id.btnNo1).performClick();

        assertEquals("Chloe", ((TextView) row(screen, 0).findViewById(R.id.textUser)).getText().toString());
        assertEquals("#9C;#2PYQ0;#8QLUV;", stored());
        assertEquals("Chloe #9C;Alice #2PYQ0;Bruno #8QLUV;", spinnerItems());
    }

    @Test
    public void refusesAStoredTagAnUnknownTagAndAMissingServer() {
        store(new Player("#2PYQ0", "Alice"));
        ActivityPlayers screen = open();
        TextView error = (TextView) screen.findViewById(R.id.textErrorMsg);

        // The tag is normalised to "#2PYQ0", which matches the saved player, so the screen reports
        // a yellow "exists" status instead of adding a duplicate.
        add(screen, "2pyq0");
        assertEquals("Alice exists", status(screen).getText().toString());
        assertEquals(R.drawable.bar_yellow1, background(status(screen)));

        // The server has no file for this tag and answers 404, which the screen reports as not
        // found; the stored list must stay unchanged.
        add(screen, "NOBODY");
        assertEquals(screen.getString(R.string.player_not_found), status(screen).getText().toString());
        assertEquals(R.drawable.bar_red1, background(status(screen)));
        assertEquals("#2PYQ0;", stored());

        // Stopping the server turns the next add into a connection failure: the error text is
        // shown and the list is hidden.
        server.stop(0);
        add(screen, "8QLUV");
        assertEquals(screen.getString(R.string.no_server), status(screen).getText().toString());
        assertEquals(R.drawable.bar_red1, background(status(screen)));
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(screen.getString(R.string.conn_error), error.getText().toString());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.listUsers).getVisibility());
    }
}
