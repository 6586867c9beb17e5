/*
 * Sums play seconds per game name in a process-wide map held only in memory.
 */
package com.example.littleGame.utils;

import java.util.HashMap;
import java.util.Map;

// Total play seconds per game, kept in memory
public class CountGameTime {
    private static final CountGameTime instance = new CountGameTime();
    private final Map<String, Long> gameTimes = new HashMap<>();

    public static CountGameTime getInstance() {
        return instance;
    }

    public void AddGameTime(String gameName, long seconds) {
        gameTimes.put(gameName, getGameTime(gameName) + seconds);
    }

    public long getGameTime(String gameName) {
        Long time = gameTimes.get(gameName);
        // A game never added reads as 0, so a first AddGameTime of 5 stores 5.
        return time == null ? 0 : time;
    }
}
