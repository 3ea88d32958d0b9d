/*
 * Loads the province list from a raw JSON resource on first use and serves it indexed by id and
 * grouped by the upper-cased first letter of each name's pinyin. Either getter triggers
 * loadProvinces while its index is null. If reading the resource throws IOException, both indexes
 * stay null, the getters return null, and the next call tries again.
 */
package unnamed;

import android.util.SparseArray;

import com.vallenix.ape.zebritz.R;
import com.vallenix.ape.zebritz.data.Province;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.List;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

public class ProvinceRepository {

    private static List<Province> provinces;
    private static SortedMap<String, SortedSet<Province>> provincesByInitial;
    private static SparseArray<Province> provincesById;

    private static void loadProvinces() {
        try {
            String jsonText = StreamUtils.readToString(
                    AppContext.getResources().openRawResource(R.raw.provinces_gaozhong));
            provinces = JsonUtils.fromJson(jsonText, new TypeToken<List<Province>>() {});
        } catch (IOException e) {
            Logger.error(ProvinceRepository.class, e);
            return;
        }

        // The indexes are built only after parsing succeeds, so a failed read leaves them null
        // rather than half filled.
        provincesById = new SparseArray<>();
        provincesByInitial = new TreeMap<>();

        for (Province province : provinces) {
            provincesById.put(province.id, province);

            // For example, a name whose pinyin starts with "s" is filed under "S". The TreeMap
            // keeps the initials in alphabetical order.
            String initial = PinyinHelper.getInstance().toPinyin(province.name).substring(0, 1).toUpperCase();
            SortedSet<Province> provincesWithInitial = provincesByInitial.get(initial);
            if (provincesWithInitial == null) {
                // TreeSet orders by Province's natural ordering, so Province must be Comparable.
                // Two provinces that compare as equal keep only the first.
                provincesWithInitial = new TreeSet<>();
                provincesByInitial.put(initial, provincesWithInitial);
            }
            provincesWithInitial.add(province);
        }
    }

    public static SortedMap<String, SortedSet<Province>> getProvincesByInitial() {
        if (provincesByInitial == null) {
            loadProvinces();
        }
        return provincesByInitial;
    }

    public static Province getProvince(int id) {
        if (provincesById == null) {
            loadProvinces();
        }
        // The null check covers a failed load. getProvinceName turns that null into an empty
        // string.
        return provincesById != null ? provincesById.get(id) : null;
    }

    public static String getProvinceName(int id) {
        Province province = getProvince(id);
        return province != null ? province.name : "";
    }

}
