/*
 * Maps each kind of shareable content to the relative path of its share-info resource, filled in
 * with up to two integer ids.
 */
package com.zensazo.tutor.share;

import java.util.Locale;

public enum ShareContentType
{
    lessonTeachers,
    lessons,
    banners,
    orders,
    other,
    tutorials,
    serial,
    lessonUserReport;

    public String getUrlSegment(int... args)
    {
        // Absent or null varargs default to 0, so orders.getUrlSegment(5) gives
        // "orders/5/activities/0/share-info".
        int firstId = args != null && args.length > 0 ? args[0] : 0;
        int secondId = args != null && args.length > 1 ? args[1] : 0;

        switch (this)
        {
            case tutorials:
                return String.format(Locale.CHINA, "tutorials/teachers/%d/share-info",
                        firstId);
            case lessonTeachers:
                return String.format(Locale.CHINA, "lessons/teachers/%d/share-info",
                        firstId);
            case serial:
                // %s prints the int through its string form, so serial with (3, 7) gives
                // "teachers/3/serial-prototypes/7/share-info".
                return String.format(Locale.CHINA, "teachers/%s/serial-prototypes/%d/share-info",
                        firstId, secondId);
            case lessonUserReport:
                return String.format(Locale.CHINA, "lessons/%d/user-report/share-info",
                        firstId);
            case orders:
                return String.format(Locale.CHINA, "orders/%d/activities/%d/share-info",
                        firstId, secondId);
            default:
                // lessons, banners and other fall through to here and use the constant's name,
                // since the enum does not override toString; banners with 12 gives
                // "banners/12/share-info".
                return String
                        .format(Locale.CHINA, "%s/%d/share-info", super.toString(), firstId);
        }
    }
}
