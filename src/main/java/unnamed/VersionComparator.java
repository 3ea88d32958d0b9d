/*
 * Compares dotted version strings part by part and returns -1, 0 or 1 as the first is lower, equal
 * or higher.
 */
package unnamed;

public class VersionComparator {

    public static int compareVersions(String version1, String version2,
                                      boolean majorMinorOnly) {
        // Everything from the first hyphen on is dropped, so "1.2.3-beta" becomes "1.2.3".
        version1 = version1.replaceAll("-.*", "");
        version2 = version2.replaceAll("-.*", "");
        String[] versionNums1 = version1.split("\\.");
        String[] versionNums2 = version2.split("\\.");

        return compareVersionParts(versionNums1, versionNums2, majorMinorOnly);
    }

    private static int compareVersionParts(String[] versionParts1,
                                           String[] versionParts2, boolean majorMinorOnly) {
        int compareEnd = Math.min(versionParts1.length, versionParts2.length);
        // With majorMinorOnly, only the first two parts are compared numerically.
        if (majorMinorOnly) {
            compareEnd = Math.min(compareEnd, 2);
        }

        for (int i = 0; i < compareEnd; i++) {
            int versionNum1 = IntUtils.toInt(versionParts1[i]);
            int versionNum2 = IntUtils.toInt(versionParts2[i]);

            if (versionNum1 < versionNum2) {
                return -1;
            } else if (versionNum1 > versionNum2) {
                return 1;
            }
        }

        // When every compared part ties, the string with more parts is higher: "1.2" against
        // "1.2.0" gives -1, even when majorMinorOnly is set.
        if (versionParts1.length < versionParts2.length) {
            return -1;
        } else if (versionParts1.length > versionParts2.length) {
            return 1;
        }

        return 0;
    }
}
