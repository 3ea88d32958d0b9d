/*
 * Status record with an open flag, user count, start and end times, and value ranges.
 */
package com.vallenix.ape.zebritz.data;

import com.zensazo.android.common.data.BaseData;

import java.util.List;

public class OnlineStat extends BaseData {
    public boolean open;
    public int userCount;
    public long startTime;
    public long endTime;
    public List<Range> ranges;
}
