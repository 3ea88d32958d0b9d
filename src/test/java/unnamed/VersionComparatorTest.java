package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The version rule VersionChecker's update and forced-update checks rest on. */
public class VersionComparatorTest {

    @Test
    public void comparesPartByPartIgnoringSuffix() {
        assertEquals(-1, VersionComparator.compareVersions("1.4.1", "1.10.0", false));
        assertEquals(1, VersionComparator.compareVersions("2.0.0-beta", "1.9.9", false));
        assertEquals(0, VersionComparator.compareVersions("1.4.1-rc1", "1.4.1", false));
        assertEquals(-1, VersionComparator.compareVersions("1.4", "1.4.1", false));
        assertEquals(0, VersionComparator.compareVersions("1.4.9", "1.4.1", true));
    }
}
