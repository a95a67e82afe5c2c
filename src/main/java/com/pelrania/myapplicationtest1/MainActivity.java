/*
 * Shows a player's coming chests with their times. onCreate fills a spinner with saved players,
 * and the accept button starts a ChestFetchTask with the text after the last '#' of the selected
 * entry. The task fetches that player's chest data over HTTP on a background thread, parses the
 * JSON into ChestInfo objects and posts the parsed list into the shared chests field. Back on the
 * UI thread, updateUi walks chest numbers from a start value, adds each chest's hours into a
 * running total, fills gaps from a repeating letter pattern, and then replaces chests with the
 * result. ChestAdapter reads chests on every call, so each reassignment of that field changes what
 * the list shows once the adapter is notified or reattached.
 */
package com.pelrania.myapplicationtest1;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    /**
     * Shared list that ChestAdapter displays; fetchChests swaps in the parsed list and updateUi
     * swaps in the timed list, both on the UI thread.
     */
    private ArrayList<ChestInfo> chests = new ArrayList<ChestInfo>();
    private Button acceptButton,usersButton;
    private TextView statusText,errorText;
    private ListView chestList;
    /**
     * Static so the task can read the selected entry for the status line; it is assigned in
     * onCreate.
     */
    public static Spinner playerSpinner;

    /**
     * Raw AsyncTask with Object types: doInBackground casts its arguments to String[] and expects
     * the player tag at index 0, and onPostExecute casts the result back to String. Each instance
     * owns one adapter and attaches it to the list.
     */
    public class ChestFetchTask extends AsyncTask {
        ChestAdapter adapter = new ChestAdapter();
        /**
         * Set only when the whole parse ends without an exception; updateUi reads it to choose the
         * green or the red branch.
         */
        boolean success = false;
        ListView listView;
        @Override
        protected void onPreExecute() {
            // Looked up here, on the UI thread, because fetchChests later posts adapter changes to
            // this view from the background.
            listView = (ListView) findViewById(R.id.listView);
            Resources res = getResources();
            statusText.setBackgroundResource(res.getIdentifier("bar_yellow1","drawable",getPackageName()));
            statusText.setText(R.string.searching);
        }

        /**
         * Runs on the background thread and returns the joined toString of every parsed chest, or
         * an empty string when the request or the parse fails; every view change here goes through
         * runOnUiThread.
         */
        protected String fetchChests(String... args) {
            OkHttpClient client = new OkHttpClient();
            InputStream is = null;
            BufferedReader in = null;
            StringBuffer whole = new StringBuffer();
            // Final so the runnable posted at the end can capture it; it keeps whatever was added
            // before an exception.
            final ArrayList<ChestInfo> readedchests = new ArrayList<ChestInfo>();
            try {
                try {
                    // запрос к API: строит запрос, выполняет его и берет поток тела ответа
                    is = client.newCall(new Request.Builder()
                            .url("https://api.royaleapi.com/player/" + args[0] + "/chests")
                            .header("auth","YOUR_API_TOKEN")
                            .build()).execute().body().byteStream();
                    in = new BufferedReader(new InputStreamReader(is));
                    StringBuffer result = new StringBuffer();
                    String line = "";

                    // Lines are joined without separators, which is enough for JSON because
                    // newlines there are only whitespace.
                    while ((line = in.readLine()) != null) {
                        result.append(line);
                    }
                    String answer = result.toString();
                    JSONObject joObj = new JSONObject(answer);
                    JSONArray upcoming = joObj.getJSONArray("upcoming");
                    // Upcoming chests are numbered from 1 in response order, and spaces are
                    // stripped from each type name before ChestInfo.fromType maps it.
                    for (int i = 0; i < upcoming.length(); i++) {
                        ChestInfo temp = ChestInfo.fromType(upcoming.getString(i).replace(" ", ""));
                        temp.setNumber(i + 1);
                        readedchests.add(temp);
                    }
                    // A value n of 9 or more adds one chest of that type numbered n + 1, e.g. a
                    // superMagical value of 37 gives chest number 38; smaller values add nothing.
                    // A missing key throws JSONException, so success stays false.
                    if (joObj.getInt("superMagical") >= 9) {
                        ChestInfo temp = ChestInfo.fromType("superMagical");
                        temp.setNumber(joObj.getInt("superMagical") + 1);
                        readedchests.add(temp);
                    }
                    if (joObj.getInt("magical") >= 9) {
                        ChestInfo temp = ChestInfo.fromType("magical");
                        temp.setNumber(joObj.getInt("magical") + 1);
                        readedchests.add(temp);
                    }
                    if (joObj.getInt("legendary") >= 9) {
                        ChestInfo temp = ChestInfo.fromType("legendary");
                        temp.setNumber(joObj.getInt("legendary") + 1);
                        readedchests.add(temp);
                    }
                    if (joObj.getInt("epic") >= 9) {
                        ChestInfo temp = ChestInfo.fromType("epic");
                        temp.setNumber(joObj.getInt("epic") + 1);
                        readedchests.add(temp);
                    }
                    if (joObj.getInt("giant") >= 9) {
                        ChestInfo temp = ChestInfo.fromType("giant");
                        temp.setNumber(joObj.getInt("giant") + 1);
                        readedchests.add(temp);
                    }
                    whole = new StringBuffer();
                    for (ChestInfo chestot : readedchests) {
                        whole.append(chestot.toString());
                    }
                    success = true;
                } catch (IOException e) {
                    e.printStackTrace();
                    // Posted to the UI thread because views may only be touched there; success
                    // stays false, so updateUi later also shows the red bar.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            statusText.setText(R.string.no_server);
                            statusText.setBackgroundColor(Color.RED);
                            setErrorVisible(true);
                        }
                    });
                } catch (org.json.JSONException e) {
                    e.printStackTrace();
                    // The Toast and the status are posted to the UI thread because this method runs
                    // in doInBackground.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(MainActivity.this, "Bad data", Toast.LENGTH_LONG).show();
                            statusText.setText("Bad data");
                            statusText.setBackgroundColor(Color.RED);
                        }
                    });
                }
            } catch (Throwable e) {
                // прочие ошибки (в том числе в обработчиках выше) не прерывают задачу
                e.printStackTrace();
            } finally {
                // The stream and its reader are closed separately; either one is still null if the
                // request failed before it was created.
                if (null != is) {
                    try {
                        is.close();
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (null != in) {
                    try {
                        in.close();
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Always replaces the list, with an empty one if parsing failed before any chest was
            // read; on the UI thread, where the adapter set again tells the list.
            runOnUiThread(new Runnable() {
                public void run() {
                    // This runnable is posted before fetchChests returns, so it reaches the main
                    // queue ahead of onPostExecute, and updateUi then works on the new list.
                    chests = readedchests;
                    listView.setAdapter(adapter);
                }
            });
            return whole.toString();
        }
        @Override
        protected Object doInBackground(Object[] args) {
            // The varargs array arrives as Object[], so it is cast back to String[] for
            // fetchChests.
            return fetchChests((String[])args);
        }
        @Override
        protected void onPostExecute(Object result) {
            updateUi((String) result);
        }

        protected void updateUi(String result) {

            // Reattaching the adapter makes the list read chests again, and that field already
            // holds the parsed list.
            listView.setAdapter(adapter);
            if (success) {
                Resources res = getResources();
                statusText.setBackgroundResource(res.getIdentifier("bar_green1","drawable",getPackageName()));
                statusText.setText(playerSpinner.getSelectedItem().toString());
                setErrorVisible(false);
                chestList.setVisibility(View.VISIBLE);
                errorText.setVisibility(View.INVISIBLE);
                int start = ChestInfo.findStartNumber(chests);//стартовый номер сундука
                int end = start + findMaxCount(chests);//конечный номер сундука: старт плюс наибольший номер среди загруженных сундуков
                String chestcycle = "sssgssgssssmssgsssgssssgsgssssgssssgssgssssgssgssssGssgsssgssssgsgssssgssssgssgssssmssgssssgssgsssgssssgsgssssgssssgssgssssgssgssssmssgsssgssssgsgssssgssssgssGssssgssgssssgssgsssgssssgsgssssGssssgssgssssmssgssssgssgsssgssssgsgssssGssssgssgs";//задаю цикл сундуков
                while (chestcycle.length() < (end)) {//если цикл короче конечного номера, то добавляет еще один цикл
                    chestcycle += "sssgssgssssmssgsssgssssgsgssssgssssgssgssssgssgssssGssgsssgssssgsgssssgssssgssgssssmssgssssgssgsssgssssgsgssssgssssgssgssssgssgssssmssgsssgssssgsgssssgssssgssGssssgssgssssgssgsssgssssgsgssssGssssgssgssssmssgssssgssgsssgssssgsgssssGssssgssgs";
                }
                // counter is always the 1-based position i - start + 1, and cyclecounter is the
                // running hour total stored on each chest that is kept.
                int counter = 0;
                int cyclecounter = 0;
                ArrayList<ChestInfo> newchests = new ArrayList<ChestInfo>();
                // Example: start 5 and a highest number of 20 give end 25, so i runs from 5 to 24
                // and counter from 1 to 20; at i = 14 counter is 10, and a chest numbered 10
                // matches because 10 + 5 - 1 = 14.
                for (int i = start; i < end; i++) {
                    counter++;
                    if (counter >= 10) {//если счетчик не меньше 10, то ищет среди загруженных сундуков сундук с текущим номером,
                    // если совпадение есть то засчитывает время сундука, если совпадения нет то считает по циклу
                        boolean cycle = true;
                        for (ChestInfo e : chests) {//Сравнивает номера текущего сундука и рассматриваемого, чтобы понять по какому вести подсчет(по сундуку или по циклу)
                            // The test amounts to e.getNumber() == counter, so the first loaded
                            // chest with that number wins and later ones with the same number are
                            // ignored.
                            if (e.getNumber()+start-1 == i) {
                                cyclecounter += e.getHours();
                                e.setTotalHours(cyclecounter);
                                newchests.add(e);
                                cycle = false;
                                break;
                            }
                        }
                        // Without a matching chest, the pattern letter at index i decides: 'G' and
                        // 'm' add 12 hours and a giant or magical entry numbered counter, 'g' adds
                        // 8 hours and 's' adds 3 hours without an entry, and any other character
                        // adds nothing. The index is i rather than counter, which is why the
                        // pattern was extended to at least end characters.
                        if (cycle) {
                            if (chestcycle.charAt(i) == 'G') {
                                cyclecounter += 12;
                                ChestInfo giant = ChestInfo.fromType("giant");
                                giant.setTotalHours(cyclecounter);
                                giant.setNumber(i - start + 1);
                                newchests.add(giant);
                            }
                            if (chestcycle.charAt(i) == 'm') {
                                cyclecounter += 12;
                                ChestInfo magic = ChestInfo.fromType("magical");
                                magic.setTotalHours(cyclecounter);
                                magic.setNumber(i - start + 1);
                                newchests.add(magic);
                            }
                            if (chestcycle.charAt(i) == 'g') {
                                cyclecounter += 8;
                            }
                            if (chestcycle.charAt(i) == 's') {
                                cyclecounter += 3;
                            }
                        }
                    } else {
                        // The first nine positions take the first nine list entries in order,
                        // without checking their numbers.
                        cyclecounter += chests.get(counter-1).getHours();
                        chests.get(counter-1).setTotalHours(cyclecounter);//Если счетчик меньше 10 то считает по времени самого сундука.
                        newchests.add(chests.get(counter-1));
                    }
                }
                // The built list replaces the shown one, and notifyDataSetChanged makes the
                // attached adapter redraw it.
                chests = newchests;
                adapter.notifyDataSetChanged();
            } else {
                Resources res = getResources();
                statusText.setBackgroundResource(res.getIdentifier("bar_red1","drawable",getPackageName()));
                statusText.setText(R.string.no_server);
                setErrorVisible(true);
            }
        }
    }
    /**
     * Keeps the list and the error text apart: when one is visible, the other is invisible.
     */
    private void setErrorVisible(boolean hasError) {
        if (hasError) {
            chestList.setVisibility(View.INVISIBLE);
            errorText.setVisibility(View.VISIBLE);
            errorText.setText(R.string.conn_error);
        } else {
            chestList.setVisibility(View.VISIBLE);
            errorText.setVisibility(View.INVISIBLE);
        }
    }
    /**
     * Reads the outer chests field on every call, so reassigning that field is enough to change
     * the rows after a notify or reattach.
     */
    public class ChestAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return chests.size();
        }
        @Override
        public Object getItem(int i) {
            return null;
        }
        @Override
        public long getItemId(int i) {
            return 0;
        }
        @Override
        public View getView(int i, View view, ViewGroup parent) {
            LayoutInflater cInf = getLayoutInflater();
            View v = cInf.inflate(R.layout.list_chests,null);
            ImageView cPicv = (ImageView) v.findViewById(R.id.imageView);
            TextView cOrdv = (TextView) v.findViewById(R.id.textChestsOrder);
            TextView cTimev = (TextView) v.findViewById(R.id.textTime);
            Resources res = getResources();
            // The drawable is found by using the chest's type string as a resource name, so type
            // strings have to match drawable names.
            int id = res.getIdentifier(chests.get(i).getType(),"drawable",getPackageName());
            cPicv.setImageResource(id);
            cOrdv.setText(""+chests.get(i).getNumber());
            cTimev.setText(formatHours(chests.get(i).getTotalHours()));
            return v;
        }
    }
    /**
     * Splits an hour count into whole days and remaining hours: 50 gives "2d 2h", and 23 gives
     * "23h".
     */
    private static String formatHours(int hours) {
        int days = hours / 24;
        hours = hours % 24;
        if (days > 0) {
            return "" + days + "d " + hours + "h";
        } else {
            return "" + hours + "h";
        }
    }

    /**
     * Returns the highest chest number, or 0 for an empty list; 0 makes end equal start, so the
     * timing loop in updateUi runs zero times.
     */
    private static int findMaxCount(ArrayList<ChestInfo> chests) {
        int max = 0;
        for (ChestInfo e : chests) {
            if (e.getNumber() > max) {
                max = e.getNumber();
            }
        }
        return max;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        playerSpinner = (Spinner)findViewById(R.id.spinnerUser);
        acceptButton = (Button)findViewById(R.id.btnAccept);
        usersButton = (Button)findViewById(R.id.btnUsersConf);
        statusText = (TextView)findViewById(R.id.txtStatus);
        errorText = (TextView)findViewById(R.id.textErrorMsg);
        chestList =(ListView)findViewById(R.id.listView);
        // Each player becomes a spinner entry "name tag", and the accept button later uses this
        // text to pick the tag to fetch.
        ArrayList<Player> listplay = Player.load(getApplicationContext(),Player.storageKey);
        List<String> planames = new ArrayList<String>();
        // An exception while reading names, e.g. from a null list, is caught and leaves the names
        // read so far in the spinner.
        try{
            for (Player e : listplay) {
                planames.add(e.getName()+" "+e.getTag());
            }
        }catch(Exception er) {
            er.printStackTrace();
        }
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, planames);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        playerSpinner.setAdapter(dataAdapter);

        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (playerSpinner.getSelectedItem() != null) {
                        // Splitting on '#' and taking the last piece sends only the text after the
                        // last '#'; an entry without '#' is sent whole.
                        String[] temp = ((String) playerSpinner.getSelectedItem()).split("#");
                        statusText.setText((String) playerSpinner.getSelectedItem());
                        errorText.setVisibility(View.INVISIBLE);
                        chestList.setVisibility(View.VISIBLE);
                        ChestFetchTask task = new ChestFetchTask();
                        task.execute(new String[]{temp[temp.length-1]});
                    } else {
                        Resources res = getResources();
                        statusText.setBackgroundResource(res.getIdentifier("bar_red1", "drawable", getPackageName()));
                        statusText.setText(R.string.no_player);
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        });
        usersButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this,ActivityPlayers.class);
                startActivity(intent);
            }
        });
        // With no players loaded, the status tells the user to add one first, and the accept
        // button shows no_player instead of fetching.
        if (playerSpinner.getCount() == 0) {
            Resources res = getResources();
            statusText.setBackgroundResource(res.getIdentifier("bar_red1", "drawable", getPackageName()));
            statusText.setText(R.string.add_player_first);
        }
    }

}
