/*
 * Province record with its list of cities, sortable by name.
 */
package com.vallenix.ape.zebritz.data;

import android.support.annotation.NonNull;

import com.zensazo.android.common.data.BaseData;

import java.util.List;

public class Province extends BaseData implements Comparable<Province> {
    public int id;
    public String name;
    public List<City> cities;

    @Override
    public int compareTo(@NonNull Province another) {
        // Uses plain case-sensitive String ordering, and a null name on either side throws.
        return name.compareTo(another.name);
    }
}
