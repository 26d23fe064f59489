/*
 * Maps each supported SDK language to a numeric byte code and a Java Locale; NdLanguageManager
 * turns the device's locale into one of these codes.
 */
package com.nd.overseas.sdk;

import java.util.Locale;

public enum NdLanguage {

    EN, // 英文
    AR, // 阿拉伯语
    FIL, // 菲律宾
    UR, // 乌尔都语
    VI, // 越南语
    ZH_CN, // 中文
    ZH_TW, // 港澳台
    TH, // 泰国
    RU, // 俄罗斯
    PT_BR, // 葡萄牙语
    IN, // 印尼
    JA, // 日本
    ;

    /**
     * Codes are fixed per constant and do not follow declaration order, e.g. ZH_TW gives 9 and JA
     * gives 19. Every constant has its own case, so the default branch it shares with EN,
     * returning 0, is reached only by EN.
     */
    public byte getCode() {
        switch (this) {
            case EN:
            default:
                return 0;
            case ZH_CN:
                return 1;
            case ZH_TW:
                return 9;
            case VI:
                return 10;
            case FIL:
                return 8;
            case JA:
                return 19;
            case UR:
                return 13;
            case AR:
                return 12;
            case TH:
                return 14;
            case RU:
                return 15;
            case PT_BR:
                return 17;
            case IN:
                return 18;
        }
    }

    /**
     * Most constants build a language-plus-region Locale, but UR and JA carry a language only, and
     * FIL uses the language code tl.
     */
    public Locale getLocale() {
        switch (this) {
            default:
            case EN:
                return Locale.US;
            case ZH_CN:
                return Locale.CHINA;
            case ZH_TW:
                return Locale.TAIWAN;
            case VI:
                return new Locale("vi", "VN");
            case TH:
                return new Locale("th", "TH");
            case FIL:
                return new Locale("tl", "PH");
            case UR:
                return new Locale("ur");
            case AR:
                return new Locale("ar", "AE");
            case RU:
                return new Locale("ru", "RU");
            case PT_BR:
                return new Locale("pt", "BR");
            case IN:
                return new Locale("in", "ID");
            case JA:
                return Locale.JAPANESE;
        }
    }
}
