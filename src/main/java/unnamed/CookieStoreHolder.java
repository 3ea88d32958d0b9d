/*
 * Implements java.net.CookieStore with an in-memory map mirrored to the cookie PrefTable of
 * CookieDatabase. Cookies are grouped by their domain. For each domain the table holds one index
 * entry, keyed by the domain, listing the domain's cookie keys joined by commas. It also holds one
 * entry per cookie, keyed by cookie_ plus the cookie key, containing the Java-serialized
 * SerializableCookie as upper-case hex. The constructor rebuilds the map from these entries, add
 * and remove rewrite both kinds together in one commit, and get and getCookies return only
 * unexpired cookies.
 */
package unnamed;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.vallenix.ape.zebritz.network.http.SerializableCookie;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

public class CookieStoreHolder implements CookieStore {

    /**
     * Maps the domain reported by each cookie to a map from cookieKey to cookie.
     */
    private final HashMap<String, ConcurrentHashMap<String, HttpCookie>> cookieMap;

    private static CookieStoreHolder instance;
    public static CookieStoreHolder getInstance() {
        if (instance == null) {
            synchronized (CookieStoreHolder.class) {
                if (instance == null) {
                    instance = new CookieStoreHolder();
                }
            }
        }
        return instance;
    }

    private PrefTable getPrefs() {
        return CookieDatabase.getInstance().getCookiePrefs();
    }

    /**
     * Entries whose key starts with cookie_ hold cookie bodies and are skipped here; every other
     * non-null entry is a domain index. Each listed key is looked up as cookie_ plus that key. A
     * key with no stored body, or one whose body fails to decode, is left out of the map but not
     * removed from the table.
     */
    public CookieStoreHolder() {
        cookieMap = new HashMap<String, ConcurrentHashMap<String, HttpCookie>>();
        // Load any previously stored cookies into the store
        for (KeyValue keyValue : getPrefs().getAllEntries()) {
            if (keyValue.getValue() != null && !keyValue.getKey().startsWith("cookie_")) {
                Logger.debug("PersistentCookieStore", "key: " + keyValue.getKey() + " value: " + keyValue.getValue());
                String[] cookieNames = TextUtils.split(keyValue.getValue(), ",");
                for (String name : cookieNames) {
                    String encodedCookie = getPrefs().getString("cookie_" + name, null);
                    Logger.debug("PersistentCookieStore", "encodedCookie found: " + (encodedCookie != null));
                    if (encodedCookie != null) {
                        HttpCookie decodedCookie = decodeCookie(encodedCookie);
                        if (decodedCookie != null) {
                            if (!cookieMap.containsKey(keyValue.getKey())) {
                                cookieMap.put(keyValue.getKey(), new ConcurrentHashMap<String, HttpCookie>());
                            }
                            cookieMap.get(keyValue.getKey()).put(name, decodedCookie);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void add(URI uri, HttpCookie cookie) {
        // An unexpired cookie replaces any earlier one with the same name and domain. The domain's
        // index is then rewritten from the current key set and the body saved, both in one commit.
        // An expired cookie, as sent to delete one, goes to remove instead, which drops any stored
        // copy.
        Logger.debug("PersistentCookieStore", "add(), uri: " + uri.toString() + " expired: " + cookie.hasExpired() + " age: " + cookie.getMaxAge() + " name: " + cookie.getName());
        if (!cookie.hasExpired()) {
            ConcurrentHashMap<String, HttpCookie> cookies = cookieMap.get(cookie.getDomain());
            if (cookies == null) {
                cookies = new ConcurrentHashMap<String, HttpCookie>();
                cookieMap.put(cookie.getDomain(), cookies);
            }
            String cookieName = cookieKey(cookie);
            cookies.put(cookieName, cookie);
            SharedPreferences.Editor prefsWriter = getPrefs().getEditor();
            prefsWriter.putString(cookie.getDomain(), TextUtils.join(",", cookies.keySet()));
            prefsWriter.putString("cookie_" + cookieName, encodeCookie(new SerializableCookie(cookie)));
            prefsWriter.commit();
        } else {
            remove(uri, cookie);
        }
    }

    /**
     * Joins name and domain with a semicolon: cookie sid for .example.com becomes
     * sid;.example.com, stored under cookie_sid;.example.com. Cookies that differ only in path
     * share this key, so a later one overwrites an earlier one.
     */
    private String cookieKey(HttpCookie cookie) {
        return cookie.getName() + ";" + cookie.getDomain();
    }

    @Override
    public List<HttpCookie> get(URI uri) {
        Logger.debug("PersistentCookieStore", "get(), uri: " + uri.toString());
        ArrayList<HttpCookie> ret = new ArrayList<HttpCookie>();
        for (String key : cookieMap.keySet()){
            // A stored domain (a leading dot aside) matches the request host itself or a parent
            // domain of it. Path and port are not checked here; expired cookies are left out.
            String domain = key.startsWith(".") ? key.substring(1) : key;
            if (uri.getHost().equals(domain) || uri.getHost().endsWith("." + domain)) {
                addUnexpired(ret, cookieMap.get(key).values());
            }
        }
        return ret;
    }

    /**
     * Clears the whole cookie table, index and body entries alike, then empties the map; it always
     * returns true.
     */
    @Override
    public boolean removeAll() {
        Logger.debug("PersistentCookieStore", "removeAll()");
        SharedPreferences.Editor prefsWriter = getPrefs().getEditor();
        prefsWriter.clear();
        prefsWriter.commit();
        cookieMap.clear();
        return true;
    }

    @Override
    public boolean remove(URI uri, HttpCookie cookie) {
        // Searches only the map for the cookie's own domain and matches on cookieKey; the uri is
        // used only for logging. When the key is absent it writes nothing and returns false.
        // Otherwise it deletes the body and rewrites the index without that key, leaving an empty
        // index string if it was the last cookie.
        Logger.debug("PersistentCookieStore", "remove(), uri: " + uri.toString());
        String cookieName = cookieKey(cookie);
        boolean ret = false;
        ConcurrentHashMap<String, HttpCookie> cookies = cookieMap.get(cookie.getDomain());
        if (cookies != null && cookies.containsKey(cookieName)) {
            cookies.remove(cookieName);

            SharedPreferences.Editor prefsWriter = getPrefs().getEditor();
            if (getPrefs().containsKey("cookie_" + cookieName)) {
                prefsWriter.remove("cookie_" + cookieName);
            }
            prefsWriter.putString(cookie.getDomain(), TextUtils.join(",", cookies.keySet()));
            prefsWriter.commit();
            ret = true;
        }
        return ret;
    }

    @Override
    public List<HttpCookie> getCookies() {
        // Returns unexpired cookies from all domains; expired ones stay in the map and the table
        // until they are removed.
        ArrayList<HttpCookie> ret = new ArrayList<HttpCookie>();
        for (String domain : cookieMap.keySet()) {
            addUnexpired(ret, cookieMap.get(domain).values());
        }
        return ret;
    }

    private void addUnexpired(List<HttpCookie> ret, Collection<HttpCookie> cookies) {
        for (HttpCookie cookie : cookies) {
            if (!cookie.hasExpired()) {
                ret.add(cookie);
            }
        }
    }

    @Override
    public List<URI> getURIs() {
        // Builds one URI per stored domain string; a domain that URI rejects is logged and
        // skipped.
        ArrayList<URI> ret = new ArrayList<URI>();
        for (String domain : cookieMap.keySet()) {
            try {
                ret.add(new URI(domain));
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Java-serializes the SerializableCookie wrapper and turns the bytes into hex so they fit a
     * string preference; any IOException yields null.
     */
    private String encodeCookie(SerializableCookie cookie) {
        if (cookie == null)
            return null;
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        try {
            ObjectOutputStream outputStream = new ObjectOutputStream(os);
            outputStream.writeObject(cookie);
        } catch (IOException e) {
            Log.d("PersistentCookieStore", "IOException in encodeCookie", e);
            return null;
        }

        return bytesToHex(os.toByteArray());
    }

    /**
     * Reverses encodeCookie. An IOException or ClassNotFoundException is logged and gives null,
     * which the constructor treats as a missing cookie.
     */
    private HttpCookie decodeCookie(String cookieString) {
        byte[] bytes = hexToBytes(cookieString);
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bytes);
        HttpCookie cookie = null;
        try {
            ObjectInputStream objectInputStream = new ObjectInputStream(byteArrayInputStream);
            cookie = ((SerializableCookie) objectInputStream.readObject()).getCookie();
        } catch (IOException e) {
            Log.d("PersistentCookieStore", "IOException in decodeCookie", e);
        } catch (ClassNotFoundException e) {
            Log.d("PersistentCookieStore", "ClassNotFoundException in decodeCookie", e);
        }

        return cookie;
    }

    // Encodes bytes as an upper-case hex string.
    private String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte element : bytes) {
            // Writes two digits per byte: masking with 0xff makes -1 read as 255, giving FF, and
            // 10 gets a leading zero, giving 0A.
            int v = element & 0xff;
            if (v < 16) {
                sb.append('0');
            }
            sb.append(Integer.toHexString(v));
        }
        return sb.toString().toUpperCase(Locale.US);
    }

    // Decodes a hex string back into bytes.
    private byte[] hexToBytes(String hexString) {
        // Expects an even-length string of hex digits, as bytesToHex writes. Each pair becomes one
        // byte: 0A is 0 shifted left four plus 10, giving 10.
        int len = hexString.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(hexString.charAt(i), 16) << 4) + Character
                    .digit(hexString.charAt(i + 1), 16));
        }
        return data;
    }

}
