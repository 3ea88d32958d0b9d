/*
 * Numeric interval held as a start value and an end value.
 */
package com.vallenix.ape.zebritz.data;

import com.zensazo.android.common.data.BaseData;

public class Range extends BaseData {
    public double start;
    public double end;
}
