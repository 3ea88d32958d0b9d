/*
 * Account record whose fields are read only through getters; fakeUser is the only place in this
 * class that assigns them.
 */
package com.vallenix.ape.zebritz.data.account;

import com.zensazo.android.common.data.BaseData;

public class User extends BaseData {

    private int id;
    private boolean trial;
    private String identity;
    private long createdTime;
    private String phone;

    public int getId() {
        return id;
    }

    public String getIdentity() {
        return identity;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public boolean isTrial() {
        return trial;
    }

    public String getPhone() {
        return phone;
    }

    /**
     * Builds a trial account identified by the device id and stamped with the current time; id
     * stays 0 and phone stays null.
     */
    public static User fakeUser(String deviceId) {
        User fakeUser = new User();

        fakeUser.identity = deviceId;
        fakeUser.createdTime = System.currentTimeMillis();
        fakeUser.trial = true;

        return fakeUser;
    }
}
