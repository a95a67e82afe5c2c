/*
 * Keeps a saved list of players, lets the user add one by tag and delete or promote entries, and
 * mirrors the list into the main screen's spinner. The add button checks the typed tag against
 * stored tags, then runs SearchPlayerTask, which fetches the player as JSON over HTTP in the
 * background and appends it on the UI thread. The shared players list is persisted through
 * Player.save after each add, delete or move, and each change rebuilds the ListView adapter
 * because PlayerAdapter reads the list directly. statusView shows a colored bar and message for
 * each outcome.
 */
package com.pelrania.myapplicationtest1;

import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrania.chest1.R;
import com.pelrania.myapplicationtest1.Players.Player;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityPlayers extends AppCompatActivity {

    private ListView playerList;
    private Button addButton;
    public TextView playerInput;

    /**
     * Shared by the task, the adapter and the click handlers; replaced by the result of
     * Player.load in onCreate, which can be null, and swapped for a reordered copy when a row is
     * promoted.
     */
    private ArrayList<Player> players = new ArrayList<Player>();

    /**
     * Visible only while showError holds a message; during that time the list is hidden.
     */
    public TextView errorMessage;
    /**
     * Colored bar with text that reports searching, added, already exists and each failure case.
     */
    public TextView statusView;


    /**
     * Looks up one tag off the main thread; list and status changes are posted back with
     * runOnUiThread, and the String result it returns is always null.
     */
    public class SearchPlayerTask extends AsyncTask<String,Void,String>{
        /**
         * Set from the response's name field and read by the UI-thread runnable that adds the
         * player.
         */
        String playerName="";

        /**
         * Runs on the UI thread before the fetch: clears any error and shows a yellow searching
         * bar.
         */
        protected void onPreExecute(){
            showError(null);
            Resources res = getResources();
            statusView.setBackgroundResource(res.getIdentifier("bar_yellow1","drawable",getPackageName()));
            statusView.setText(R.string.searching);
        }

        /**
         * Sends a GET with an auth header, reads the whole body into one string and parses it as
         * JSON. A JSON body without a name or tag field throws JSONException in the inner try and
         * shows the not-found bar. A body that is not a JSON object fails in the constructor and
         * reaches the outer catch as bad data. An IOException shows the no-server bar and the
         * connection error text.
         */
        protected String fetchPlayer(String... arg1){
            OkHttpClient client = new OkHttpClient();
            InputStream inputStream = null;
            String result = "";
            try {
                // The tag has '#' removed and is then trimmed, so "#ABC" becomes ABC appended to
                // the path.
                String urlStr = "https://api.royaleapi.com/player/" + arg1[0].replace("#","").trim();
                Request request = new Request.Builder()
                        .url(urlStr)
                        .header("auth", "YOUR_API_TOKEN")
                        .build();

                // execute blocks this background thread until the response arrives; only the
                // body's byte stream is kept so that finally can close it.
                inputStream = client.newCall(request).execute().body().byteStream();
                BufferedReader br = new BufferedReader(new
                        InputStreamReader(inputStream));
                String line;
                StringBuffer fullData = new StringBuffer();
                // readLine drops line terminators, so fullData is the body without newlines, which
                // the JSON parser accepts.
                while ((line = br.readLine()) != null)
                    fullData.append(line);
                result = fullData.toString();
                JSONObject json = new JSONObject(result);
                try {
                    playerName = json.getString("name");
                    final String pTag = json.getString("tag");
                    showError(null);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The list is changed here, on the UI thread, and the new adapter tells
                            // the list of it. load may have returned null, and the first successful
                            // add creates the list.
                            if (players == null) players = new ArrayList<Player>();
                            // The tag is stored with a leading '#', and the duplicate check strips
                            // '#' from both sides before comparing.
                            players.add(new Player("#"+pTag,playerName));
                            playerList.setAdapter(new PlayerAdapter());
                            // Saved right after the add so the stored list matches what is shown.
                            Player.save(getApplicationContext(),Player.storageKey,players);
                            Resources res = getResources();
                            statusView.setBackgroundResource(res.getIdentifier("bar_green1", "drawable", getPackageName()));
                            statusView.setText("Player " + playerName + " added");
                        }
                    });
                }
                catch (JSONException e){
                    showError(null);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Resources res = getResources();
                            statusView.setBackgroundResource(res.getIdentifier("bar_red1","drawable",getPackageName()));
                            statusView.setText(R.string.player_not_found);
                        }
                    });
                }
                catch (Exception e){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Resources res = getResources();
                            statusView.setBackgroundResource(res.getIdentifier("bar_red1","drawable",getPackageName()));
                            statusView.setText("Unknown exception");
                        }
                    });
                }
            } catch (JSONException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Resources res = getResources();
                        statusView.setBackgroundResource(res.getIdentifier("bar_red1","drawable",getPackageName()));
                        statusView.setText("Bad data");
                    }
                });
                e.printStackTrace();
            }
            catch (IOException e){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Resources res = getResources();
                        statusView.setBackgroundResource(res.getIdentifier("bar_red1","drawable",getPackageName()));
                        statusView.setText(R.string.no_server);
                        showError(getString(R.string.conn_error));
                    }
                });

                e.printStackTrace();
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return null;
        }

        @Override
        protected String doInBackground(String... params) {
            // fetchPlayer does all the work and always returns null, so onPostExecute receives
            // null.
            return fetchPlayer(params);
        }



        /**
         * Runs on the UI thread after the fetch and ignores result. Rebuilds the list and the
         * MainActivity spinner from players as "name tag" strings, so a player added in the
         * background also appears there.
         */
        protected void showPlayers(String result){
            super.onPostExecute(result);

            // players is still null when nothing was loaded and the fetch failed, so nothing is
            // rebuilt.
            if (players != null) {
                PlayerAdapter pa1 = new PlayerAdapter ();
                playerList.setAdapter(pa1);
                List<String> playerNames = new ArrayList<String>();
                for(Player p: players){
                    playerNames.add(p.getName() + " " + p.getTag());
                }
                ArrayAdapter<String> playerAdapter = new ArrayAdapter<String>(ActivityPlayers.this,android.R.layout.simple_spinner_item, playerNames);
                playerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                MainActivity.playerSpinner.setAdapter(playerAdapter);
            }
        }

        @Override
        protected void onPostExecute(String result) {
            showPlayers(result);
        }
    }

    /**
     * Reads players by position on every call rather than holding a copy, so the list must be
     * given a new adapter after players is changed or replaced.
     */
    class PlayerAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            // Each place that creates this adapter first makes sure players is non-null.
            return players.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call, ignoring convertView, so each row gets fresh
            // listeners bound to its own position.
            View v1 = getLayoutInflater().inflate(R.layout.list_players,null);
            TextView textView = (TextView) v1.findViewById(R.id.textUser);
            TextView textView1 = (TextView) v1.findViewById(R.id.textUserId);
            Button button = (Button) v1.findViewById(R.id.btnDelUser);
            Button btnNoPl = (Button) v1.findViewById(R.id.btnNo1);
            textView.setText(players.get(position).getName());
            textView1.setText(players.get(position).getTag());
            // Deletes this row's player, then redraws the list, saves, and rebuilds the
            // MainActivity spinner, the same steps showPlayers performs.
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position was captured when the row was built; the adapter is replaced right
                    // after, so rows are rebuilt with current indexes.
                    players.remove(position);
                    PlayerAdapter pa1 = new PlayerAdapter ();
                    playerList.setAdapter(pa1);
                    Player.save(getApplicationContext(), Player.storageKey, players);
                    List<String> playerNames = new ArrayList<String>();
                    for(Player p: players){
                        playerNames.add(p.getName() + " " + p.getTag());
                    }
                    ArrayAdapter<String> playerAdapter = new ArrayAdapter<String>(ActivityPlayers.this,android.R.layout.simple_spinner_item, playerNames);
                    playerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    MainActivity.playerSpinner.setAdapter(playerAdapter);

                }
            });
            // Moves the selected player to the top of the list
            btnNoPl.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v){
                    try {
                        // For players A, B, C and position 2, playersNew becomes C, A, B: the
                        // chosen player first, then the others in their original order.
                        Player playerTmp = players.get(position);
                        ArrayList<Player> playersNew = new ArrayList<Player>();
                        playersNew.add(players.get(position));
                        for (int i = 0; i < players.size(); i++) {
                            if (position != i) {
                                playersNew.add(players.get(i));
                            }
                        }
                        // players now refers to a new list, so a fresh adapter is set on the
                        // ListView.
                        players = playersNew;
                        PlayerAdapter pa1 = new PlayerAdapter();
                        playerList.setAdapter(pa1);
                        Player.save(getApplicationContext(), Player.storageKey, players);
                        List<String> playerNames = new ArrayList<String>();
                        for (Player p : players) {
                            playerNames.add(p.getName() + " " + p.getTag());
                        }
                        ArrayAdapter<String> playerAdapter = new ArrayAdapter<String>(ActivityPlayers.this, android.R.layout.simple_spinner_item, playerNames);
                        playerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        MainActivity.playerSpinner.setAdapter(playerAdapter);
                    }
                    catch(Exception e){
                        e.printStackTrace();
                    }
                }
            });
            return v1;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_players);

        playerList = (ListView) findViewById(R.id.listUsers);
        addButton = (Button) findViewById(R.id.btnAddPlayer);
        playerInput = (EditText) findViewById(R.id.txtNewPlayer);
        errorMessage = (TextView) findViewById(R.id.textErrorMsg);
        statusView = (TextView) findViewById(R.id.txtStatus);
        // The null checks in this class allow for a null result here; players then stays null
        // until the first successful add creates the list.
        players = Player.load(getApplicationContext(),Player.storageKey);
        errorMessage.setVisibility(View.INVISIBLE);
        if(players!=null) {
            PlayerAdapter pa1 = new PlayerAdapter ();
            playerList.setAdapter(pa1);
        }
        addButton.setOnClickListener(new View.OnClickListener() {
            //Button handler for pushing "add player" in players page
            @Override
            public void onClick(View v) {
                if(players!=null){
                    for(Player pp: players){
                        // Compares tags ignoring case, '#' and surrounding spaces: a stored
                        // "#abc1" and a typed " ABC1" both reduce to ABC1, so the fetch is skipped
                        // and a yellow exists bar is shown.
                        if(pp.getTag().toUpperCase().replace("#","").trim().equals(playerInput.getText().toString().toUpperCase().trim().replace("#",""))){
                            Resources res = getResources();
                            statusView.setBackgroundResource(res.getIdentifier("bar_yellow1","drawable",getPackageName()));
                            statusView.setText(pp.getName() + " exists");
                            showError(null);
                            return;
                        }
                    }
                }
                // The input is cleared before the task starts; the uppercased tag goes to the
                // task, which removes '#' itself.
                String rName = playerInput.getText().toString().toUpperCase().trim();
                playerInput.setText("");
                SearchPlayerTask task1 = new SearchPlayerTask();
                task1.execute(new String[] {rName});
            }
        });
    }

    /**
     * A null err shows the list and hides the error text; any other value hides the list and shows
     * err in its place.
     */
    private void showError(String err){
        if(err==null){
            playerList.setVisibility(View.VISIBLE);
            errorMessage.setVisibility(View.INVISIBLE);

        }
        else{
            playerList.setVisibility(View.INVISIBLE);
            errorMessage.setVisibility(View.VISIBLE);
            errorMessage.setText(err);
        }
    }

}
