/*
 * Checks the first start with nothing saved: the main screen asks for a player on a red bar, and
 * its users button starts the players screen. No server is needed, so it runs without ApiTestBase.
 */
package com.pelrania.myapplicationtest1;

import android.content.Intent;
import android.widget.TextView;

import com.pelrania.chest1.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startsAskingForAPlayerAndOpensThePlayersScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView status = (TextView) main.findViewById(R.id.txtStatus);
        assertEquals(main.getString(R.string.add_player_first), status.getText().toString());
        assertEquals(R.drawable.bar_red1, ApiTestBase.background(status));

        main.findViewById(R.id.btnUsersConf).performClick();
        // Robolectric records the intent here instead of launching the activity, so its target
        // class can be compared.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityPlayers.class.getName(), started.getComponent().getClassName());
    }
}
