/*
 * Plain data record pairing a city's numeric id with its name.
 */
package com.vallenix.ape.zebritz.data;

import com.zensazo.android.common.data.BaseData;

public class City extends BaseData {
    public int id;
    public String name;
}
