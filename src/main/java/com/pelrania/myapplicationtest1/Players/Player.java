package com.pelrania.myapplicationtest1.Players;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A stored player: its tag (with '#') and name. The list is kept in the app's SharedPreferences
 * as one JSON array, in order.
 */
public class Player {

    public static final String storageKey = "players";

    private String tag;
    private String name;

    public Player(String tag, String name) {
        this.tag = tag;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getTag() {
        return tag;
    }

    /**
     * Returns the list saved under key, in its saved order, or null when nothing has been saved.
     */
    public static ArrayList<Player> load(Context context, String key) {
        String saved = prefs(context).getString(key, null);
        if (saved == null) return null;
        ArrayList<Player> players = new ArrayList<Player>();
        try {
            JSONArray array = new JSONArray(saved);
            for (int i = 0; i < array.length(); i++) {
                JSONObject p = array.getJSONObject(i);
                players.add(new Player(p.getString("tag"), p.getString("name")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return players;
    }

    public static void save(Context context, String key, ArrayList<Player> players) {
        JSONArray array = new JSONArray();
        try {
            for (Player p : players) {
                array.put(new JSONObject().put("tag", p.tag).put("name", p.name));
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        prefs(context).edit().putString(key, array.toString()).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("players", Context.MODE_PRIVATE);
    }
}
