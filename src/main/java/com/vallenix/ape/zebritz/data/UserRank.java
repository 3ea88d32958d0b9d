/*
 * One leaderboard entry: a user with win rate, rank position and win count.
 */
package com.vallenix.ape.zebritz.data;

import com.zensazo.android.common.data.BaseData;

public class UserRank extends BaseData {
    public User user;
    public double victoryRate;
    public int rank;
    public int victoryCount;
}
