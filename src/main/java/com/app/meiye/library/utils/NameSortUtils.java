/*
 * Groups list items under letter headers for an index strip. Each item's first character is mapped
 * to a pinyin initial, and the items are sorted on a key built from that letter and the full
 * pinyin of the name. A header item is inserted whenever the letter changes. Header items are
 * created by reflection from the caller's class, so that class needs an accessible no-argument
 * constructor.
 */
package com.app.meiye.library.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Sorts names by pinyin into letter groups, each led by an index row.
 */
public class NameSortUtils {

    /** Index strip letters: 0 jumps to the top, 1-26 are A-Z, 27 ('#', names without a letter) to the end. */
    public static final char[] alphatableb = {'↑', 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K',
            'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z', '#'};

    /**
     * The initial letter of the character's pinyin (or of the letter itself): upper case for type
     * "b", lower case otherwise; '#' when there is none.
     */
    public static char Char2Alpha(char ch, String type) {
        // getPingYin returns a syllable for a Chinese character and keeps any other character as
        // it is. So 'z' becomes 'Z', while '3' stays '3' and is returned as '#'.
        char c = Character.toUpperCase(PinYinUtils.getPingYin(String.valueOf(ch)).charAt(0));
        if (c < 'A' || c > 'Z') {
            return '#';
        }
        return "b".equals(type) ? c : Character.toLowerCase(c);
    }

    /**
     * Returns the items sorted by pinyin, with an index row (a new clazz item of type
     * ITEM_TYPE_INDEX named by the letter) before each letter group; the '#' group comes last.
     */
    public static <T extends SortData> ArrayList<T> sortToList(List<T> list, Class<T> clazz)
            throws InstantiationException, IllegalAccessException {
        final HashMap<T, String> keys = new HashMap<T, String>();
        for (T item : list) {
            char letter = Char2Alpha(item.name.charAt(0), "b");
            // '#' sorts after the letters.
            keys.put(item, (letter == '#' ? '~' : letter) + PinYinUtils.getPingYin(item.name));
        }
        ArrayList<T> sorted = new ArrayList<T>(list);
        Collections.sort(sorted, new Comparator<T>() {
            @Override
            public int compare(T a, T b) {
                return keys.get(a).compareTo(keys.get(b));
            }
        });
        ArrayList<T> result = new ArrayList<T>();
        // The group starts at char 0, which Char2Alpha never returns, so the first item always
        // gets a header.
        char group = 0;
        for (T item : sorted) {
            char letter = Char2Alpha(item.name.charAt(0), "b");
            if (letter != group) {
                group = letter;
                T index = clazz.newInstance();
                index.name = String.valueOf(letter);
                index.type = SortData.ITEM_TYPE_INDEX;
                result.add(index);
            }
            result.add(item);
        }
        return result;
    }
}
