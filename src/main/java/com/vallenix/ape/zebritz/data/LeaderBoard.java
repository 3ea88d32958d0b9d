/*
 * Ranking result holding the current user's own entry plus the ranked list.
 */
package com.vallenix.ape.zebritz.data;

import com.zensazo.android.common.data.BaseData;

import java.util.List;

public class LeaderBoard extends BaseData {
    public UserRank userRank;
    public List<UserRank> ranklist;
}
