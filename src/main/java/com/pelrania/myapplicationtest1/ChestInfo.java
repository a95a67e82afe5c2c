package com.pelrania.myapplicationtest1;

import java.util.ArrayList;

/**
 * One chest in a player's list: its type, its number (1 is the next chest), the hours it takes to
 * open and the running total of hours up to it.
 */
public class ChestInfo {

    // The same chest cycle as in MainActivity.updateUi: 's' silver, 'g' gold, 'G' giant, 'm' magical.
    private static final String CYCLE = "sssgssgssssmssgsssgssssgsgssssgssssgssgssssgssgssssGssgsssgssssgsgssssgssssgssgssssmssgssssgssgsssgssssgsgssssgssssgssgssssgssgssssmssgsssgssssgsgssssgssssgssGssssgssgssssgssgsssgssssgsgssssGssssgssgssssmssgssssgssgsssgssssgsgssssGssssgssgs";

    private String type;
    private int hours;
    private int number;
    private int totalHours;

    private ChestInfo(String type, int hours) {
        this.type = type;
        this.hours = hours;
    }

    /**
     * A chest of the named type, as the API spells it with spaces stripped ("superMagical"), in
     * any case. An unknown name keeps its name, lowercase, and takes 0 hours.
     */
    public static ChestInfo fromType(String name) {
        String type = name.toLowerCase();
        if (type.equals("silver")) return new ChestInfo(type, 3);
        if (type.equals("gold")) return new ChestInfo(type, 8);
        if (type.equals("giant") || type.equals("magical") || type.equals("epic")) return new ChestInfo(type, 12);
        if (type.equals("legendary") || type.equals("supermagical")) return new ChestInfo(type, 24);
        return new ChestInfo(type, 0);
    }

    /**
     * The cycle index of chest number 1: the first index at which every loaded chest of a type
     * that the cycle spells matches the cycle's letter at its number. 0 where none agrees.
     */
    public static int findStartNumber(ArrayList<ChestInfo> chests) {
        for (int p = 0; p < CYCLE.length(); p++) {
            boolean agrees = true;
            for (ChestInfo c : chests) {
                char letter = c.cycleLetter();
                if (letter != 0 && CYCLE.charAt((p + c.number - 1) % CYCLE.length()) != letter) {
                    agrees = false;
                    break;
                }
            }
            if (agrees) return p;
        }
        return 0;
    }

    /** The cycle's letter for this type, or 0 for a type that is not in the cycle. */
    private char cycleLetter() {
        if (type.equals("silver")) return 's';
        if (type.equals("gold")) return 'g';
        if (type.equals("giant")) return 'G';
        if (type.equals("magical")) return 'm';
        return 0;
    }

    public String getType() {
        return type;
    }

    public int getHours() {
        return hours;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public int getTotalHours() {
        return totalHours;
    }

    public void setTotalHours(int totalHours) {
        this.totalHours = totalHours;
    }
}
