/*
 * Update check result: current and minimum versions, support and new-version flags, change log,
 * description and download url.
 */
package com.vallenix.ape.zebritz.data;

import com.zensazo.android.common.data.BaseData;

public class VersionInfo extends BaseData {
    public String currentVersion;

    public String minVersion;

    public boolean isSupported;

    public boolean hasNewVersion;

    public String changeLog;

    public String desc;

    public String url;
}
