/*
 * Walks the text one position at a time. A WORDS entry starting at that position is emitted whole
 * and skipped; otherwise one char goes through pinyin4j with the shared output format. For
 * example, "重庆市" gives "chongqingshi".
 */
package unnamed;

import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Toneless lower-case pinyin of a name, by pinyin4j. A character with several readings takes
 * pinyin4j's first one, except inside the words of {@link #WORDS}, whose reading in a place name
 * differs; characters without pinyin are kept as they are.
 */
public class PinyinHelper {

    /**
     * Pairs of {text, pinyin}; the first entry that matches wins, so a longer word sharing a start
     * with another must come first.
     */
    private static final String[][] WORDS = {
            {"重庆", "chongqing"},
    };

    private static PinyinHelper instance;

    public static PinyinHelper getInstance() {
        if (instance == null) {
            synchronized (PinyinHelper.class) {
                if (instance == null) {
                    instance = new PinyinHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Set once in the constructor: lower case, no tone marks, and ü written as v, e.g. 绿 gives lv.
     */
    private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

    private PinyinHelper() {
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    /**
     * text must not be null; an empty text gives an empty string.
     */
    public String toPinyin(String text) {
        StringBuilder builder = new StringBuilder();
        int i = 0;
        while (i < text.length()) {
            String[] word = findWord(text, i);
            if (word != null) {
                builder.append(word[1]);
                i += word[0].length();
                continue;
            }
            char c = text.charAt(i);
            String[] readings = null;
            try {
                readings = net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                Logger.error(this, e);
            }
            if (readings != null && readings.length > 0) {
                builder.append(readings[0]);
            } else {
                builder.append(c);
            }
            i++;
        }
        return builder.toString();
    }

    private static String[] findWord(String text, int start) {
        for (String[] word : WORDS) {
            if (text.startsWith(word[0], start)) {
                return word;
            }
        }
        return null;
    }
}
