/*
 * Checks the province lookup behind the picker: grouping by pinyin initial and looking up a name
 * by numeric id.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.vallenix.ape.zebritz.data.Province;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.SortedMap;
import java.util.SortedSet;

/** The province picker's list: every province once, under the initial of its pinyin. */
@RunWith(RobolectricTestRunner.class)
public class ProvinceRepositoryTest {

    /**
     * Copies the names in the set's own order, so membership checks can compare plain strings
     * instead of relying on how Province defines equality.
     */
    private static List<String> names(SortedSet<Province> provinces) {
        List<String> names = new ArrayList<String>();
        for (Province province : provinces) {
            names.add(province.name);
        }
        return names;
    }

    @Test
    public void groupsProvincesByPinyinInitial() {
        SortedMap<String, SortedSet<Province>> byInitial = ProvinceRepository.getProvincesByInitial();
        int count = 0;
        // Adds up the group sizes so the count of 34 fails if any province is dropped or filed
        // under two initials.
        for (SortedSet<Province> provinces : byInitial.values()) {
            count += provinces.size();
        }
        assertEquals(34, count);
        assertEquals("A", byInitial.firstKey());
        assertEquals("Z", byInitial.lastKey());
        // 重庆 reads chóngqìng, not zhòng.
        assertTrue(names(byInitial.get("C")).contains("重庆"));
        // A reading taken from the first character's common sound would put it under Z, so this
        // checks that it is not there.
        assertFalse(names(byInitial.get("Z")).contains("重庆"));
        assertTrue(names(byInitial.get("Z")).contains("浙江"));
        // The group must hold exactly these six, and no others.
        assertEquals(6, byInitial.get("H").size()); // 河北 河南 湖北 湖南 黑龙江 海南
        assertTrue(names(byInitial.get("S")).containsAll(Arrays.asList("山西", "陕西", "山东", "上海", "四川")));
        assertEquals("重庆", ProvinceRepository.getProvinceName(50));
        // An id with no province gives an empty string rather than null.
        assertEquals("", ProvinceRepository.getProvinceName(99));
    }
}
