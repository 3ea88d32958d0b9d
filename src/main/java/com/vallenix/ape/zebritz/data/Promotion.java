/*
 * Promotion entry: section and in-section order, title and description, event id, web and native
 * links, day and night icons, type and switch key.
 */
package com.vallenix.ape.zebritz.data;

import com.zensazo.android.common.data.BaseData;

public class Promotion extends BaseData {
    public int id;
    public long createdTime;
    public long updatedTime;

    public int sectionOrdinal;
    public int promotionOrdinalInSection;
    public String title;
    public String description;

    public long eventId;

    public String webUrl;
    public String nativeUrl;

    public String icon;
    public String nightIcon;

    public int promotionType;
    public String switchKey;
}
