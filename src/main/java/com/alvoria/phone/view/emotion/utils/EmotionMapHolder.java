package com.alvoria.phone.view.emotion.utils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The emotions the emotion keyboard offers, as codes such as "[smile]" mapped to the emoji they
 * stand for. Messages carry the emoji themselves, so every receiver shows them as plain text.
 */
public class EmotionMapHolder {

    /** The classic set, the one the keyboard pages show. */
    public static final int EMOTION_CLASSIC_TYPE = 0;

    private static final Map<String, String> CLASSIC_MAP = new LinkedHashMap<>();

    static {
        String[][] classic = {
                {"[smile]", "\uD83D\uDE42"}, {"[grin]", "\uD83D\uDE00"}, {"[joy]", "\uD83D\uDE02"},
                {"[laugh]", "\uD83D\uDE06"}, {"[wink]", "\uD83D\uDE09"}, {"[blush]", "\uD83D\uDE0A"},
                {"[love]", "\uD83D\uDE0D"}, {"[kiss]", "\uD83D\uDE18"}, {"[cool]", "\uD83D\uDE0E"},
                {"[think]", "\uD83E\uDD14"}, {"[neutral]", "\uD83D\uDE10"}, {"[smirk]", "\uD83D\uDE0F"},
                {"[sleepy]", "\uD83D\uDE34"}, {"[relieved]", "\uD83D\uDE0C"}, {"[tongue]", "\uD83D\uDE1B"},
                {"[sad]", "\uD83D\uDE1E"}, {"[cry]", "\uD83D\uDE22"}, {"[sob]", "\uD83D\uDE2D"},
                {"[angry]", "\uD83D\uDE20"}, {"[shock]", "\uD83D\uDE31"}, {"[surprise]", "\uD83D\uDE2E"},
                {"[sweat]", "\uD83D\uDE05"}, {"[shy]", "\uD83D\uDE33"}, {"[dizzy]", "\uD83D\uDE35"},
                {"[mask]", "\uD83D\uDE37"}, {"[hug]", "\uD83E\uDD17"}, {"[clap]", "\uD83D\uDC4F"},
                {"[thumbsup]", "\uD83D\uDC4D"}, {"[ok]", "\uD83D\uDC4C"}, {"[pray]", "\uD83D\uDE4F"},
                {"[muscle]", "\uD83D\uDCAA"}, {"[wave]", "\uD83D\uDC4B"}, {"[heart]", "\u2764\uFE0F"},
                {"[broken]", "\uD83D\uDC94"}, {"[rose]", "\uD83C\uDF39"}, {"[gift]", "\uD83C\uDF81"},
                {"[party]", "\uD83C\uDF89"}, {"[fire]", "\uD83D\uDD25"}, {"[star]", "\u2B50"},
                {"[coffee]", "\u2615"}
        };
        for (String[] emotion : classic) {
            CLASSIC_MAP.put(emotion[0], emotion[1]);
        }
    }

    /**
     * The emotions of one set in display order, code to emoji. An unknown type gives the classic
     * set.
     */
    public static Map<String, String> getEmotionMap(int emotionType) {
        return CLASSIC_MAP;
    }

    /** The emoji of a code, or null for a code that is not in the set. */
    public static String getEmotion(int emotionType, String name) {
        return getEmotionMap(emotionType).get(name);
    }

    /**
     * Replaces every emotion code in the text by its emoji, e.g. "hi [smile]" gives "hi 🙂".
     * Brackets that hold no known code stay as typed.
     */
    public static String convertEmotions(String text) {
        if (text == null || text.indexOf('[') < 0) {
            return text;
        }
        String result = text;
        for (Map.Entry<String, String> entry : CLASSIC_MAP.entrySet()) {
            result = result.replace(entry.getKey(), entry.getValue());
        }
        return result;
    }

    /** Same as {@link #convertEmotions(String)}, the name the meeting chat uses. */
    public static String encode(String text) {
        return convertEmotions(text);
    }
}
