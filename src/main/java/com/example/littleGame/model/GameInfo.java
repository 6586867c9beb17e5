/*
 * Wraps one unchangeable aid string, stored per app id in DataManager.
 */
package com.example.littleGame.model;

public class GameInfo {
    private final String aid;

    public GameInfo(String aid) {
        this.aid = aid;
    }

    public String getAid() {
        return aid;
    }
}
