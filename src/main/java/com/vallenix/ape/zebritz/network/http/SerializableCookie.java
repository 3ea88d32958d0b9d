/*
 * Makes an HttpCookie serializable by writing its fields by hand, since both cookie fields are
 * transient. writeObject stores the expiry as an absolute Date. readObject rebuilds a new cookie
 * from the same fields and turns that Date back into seconds remaining, and getCookie returns the
 * rebuilt cookie when there is one.
 */
package com.vallenix.ape.zebritz.network.http;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.HttpCookie;
import java.util.Date;

public class SerializableCookie implements Serializable {
    private static final long serialVersionUID = 6374381828722046732L;
    private final transient HttpCookie cookie;
    private transient HttpCookie clientCookie;

    public SerializableCookie(HttpCookie cookie) {
        this.cookie = cookie;
    }

    public HttpCookie getCookie() {
        HttpCookie bestCookie = cookie;
        if (clientCookie != null) {
            bestCookie = clientCookie;
        }
        return bestCookie;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeObject(cookie.getName());
        out.writeObject(cookie.getValue());
        out.writeObject(cookie.getComment());
        out.writeObject(cookie.getDomain());
        // Max age in seconds becomes an absolute time: a max age of 3600 stores now plus 3,600,000
        // ms.
        out.writeObject(new Date(cookie.getMaxAge() * 1000l + System.currentTimeMillis()));
        out.writeObject(cookie.getPath());
        out.writeInt(cookie.getVersion());
        out.writeBoolean(cookie.getSecure());
    }

    /**
     * Reads must follow writeObject's order exactly: name, value, comment, domain, expiry, path,
     * version, secure.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        String name = (String) in.readObject();
        String value = (String) in.readObject();
        clientCookie = new HttpCookie(name, value);
        clientCookie.setComment((String) in.readObject());
        clientCookie.setDomain((String) in.readObject());
        Date date = (Date) in.readObject();
        if (date != null) {
            // Time spent stored is deducted: 3600 seconds written and read 600 seconds later gives
            // 3000.
            long maxAge = (date.getTime() - System.currentTimeMillis()) / 1000l;
            clientCookie.setMaxAge(maxAge);
        }
        clientCookie.setPath((String) in.readObject());
        clientCookie.setVersion(in.readInt());
        clientCookie.setSecure(in.readBoolean());
    }

}
