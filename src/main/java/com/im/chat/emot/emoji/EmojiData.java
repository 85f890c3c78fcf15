package com.im.chat.emot.emoji;

import java.util.ArrayList;
import java.util.List;

/**
 * The emoji of the picker's standard categories, in the order of the tab names
 * (emoji_tab_name_0..7): smileys and people, animals and nature, food and drink, activity,
 * travel and places, objects, symbols, flags. Built from Unicode code point ranges of emoji with
 * default emoji presentation; flags are regional indicator pairs.
 */
public final class EmojiData {
    private static final int[][][] RANGES = {
            // smileys & people
            {{0x1F600, 0x1F64F}, {0x1F910, 0x1F92F}, {0x1F970, 0x1F970}, {0x1F973, 0x1F976}, {0x1F97A, 0x1F97A},
                    {0x1F9D0, 0x1F9D0}, {0x1F44A, 0x1F450}, {0x1F4AA, 0x1F4AA}, {0x1F466, 0x1F478}, {0x1F47C, 0x1F47C},
                    {0x1F481, 0x1F487}, {0x1F480, 0x1F480}, {0x1F47B, 0x1F47B}, {0x1F47D, 0x1F47D}, {0x1F4A9, 0x1F4A9}},
            // animals & nature
            {{0x1F400, 0x1F43C}, {0x1F980, 0x1F997}, {0x1F330, 0x1F335}, {0x1F337, 0x1F344}, {0x1F490, 0x1F490}},
            // food & drink
            {{0x1F345, 0x1F37B}, {0x1F37E, 0x1F37F}, {0x1F950, 0x1F96B}, {0x1F9C0, 0x1F9C0}},
            // activity
            {{0x1F383, 0x1F38B}, {0x1F38D, 0x1F393}, {0x1F3A3, 0x1F3A5}, {0x1F3A8, 0x1F3C0}, {0x1F3C2, 0x1F3CA},
                    {0x1F3CF, 0x1F3D3}, {0x1F3F8, 0x1F3F9},
                    {0x26BD, 0x26BE}, {0x26F3, 0x26F3}, {0x1F93A, 0x1F93A}, {0x1F945, 0x1F94C}},
            // travel & places
            {{0x1F680, 0x1F6A8}, {0x1F6AA, 0x1F6C5}, {0x1F3E0, 0x1F3F0}, {0x1F5FB, 0x1F5FF}, {0x1F30B, 0x1F30F},
                    {0x1F301, 0x1F30A}},
            // objects
            {{0x1F4BA, 0x1F4FC}, {0x1F50B, 0x1F51E}, {0x1F520, 0x1F52E}, {0x1F4A1, 0x1F4A1}, {0x1F4B0, 0x1F4B8},
                    {0x231A, 0x231B}, {0x23F0, 0x23F0}, {0x23F3, 0x23F3}},
            // symbols
            {{0x1F493, 0x1F49F}, {0x2648, 0x2653}, {0x1F534, 0x1F539}, {0x1F7E0, 0x1F7EB}, {0x2705, 0x2705},
                    {0x274C, 0x274C}, {0x274E, 0x274E}, {0x2753, 0x2755}, {0x2757, 0x2757}, {0x2795, 0x2797},
                    {0x27B0, 0x27B0}, {0x27BF, 0x27BF}, {0x1F4AF, 0x1F4AF}, {0x1F51F, 0x1F51F}},
            // flags: the chequered, triangular and crossed flags; the countries follow below
            {{0x1F3C1, 0x1F3C1}, {0x1F6A9, 0x1F6A9}, {0x1F38C, 0x1F38C}, {0x1F3F4, 0x1F3F4}},
    };

    private static final String[] COUNTRIES = {
            "AR", "AU", "AT", "BE", "BR", "CA", "CH", "CL", "CN", "CO", "CZ", "DE", "DK", "EG", "ES", "FI", "FR",
            "GB", "GR", "HK", "HU", "ID", "IE", "IL", "IN", "IT", "JP", "KR", "MX", "MY", "NG", "NL", "NO", "NZ",
            "PH", "PK", "PL", "PT", "RO", "RU", "SA", "SE", "SG", "TH", "TR", "TW", "UA", "US", "VN", "ZA",
    };

    public static final String[][] dataColored = new String[RANGES.length][];

    static {
        for (int i = 0; i < RANGES.length; i++) {
            List<String> list = new ArrayList<>();
            for (int[] range : RANGES[i]) {
                for (int cp = range[0]; cp <= range[1]; cp++) {
                    list.add(new String(Character.toChars(cp)));
                }
            }
            if (i == RANGES.length - 1) {
                for (String code : COUNTRIES) {
                    // A regional indicator pair per ISO code: 'U','S' gives the US flag.
                    list.add(new String(Character.toChars(0x1F1E6 + code.charAt(0) - 'A'))
                            + new String(Character.toChars(0x1F1E6 + code.charAt(1) - 'A')));
                }
            }
            dataColored[i] = list.toArray(new String[0]);
        }
    }

    private EmojiData() {
    }
}
