/*
 * Integer codes for the app language: 0 follows the system, 1 is English, 2 is Indonesian.
 */
package top.statussaver.base.lang;

public class LanguageType {

    /**
     * 跟随系统
     */
    public static final int LANGUAGE_FOLLOW_SYSTEM = 0;

    /**
     * 英文
     */
    public static final int LANGUAGE_EN = 1;

    /**
     * 印尼文
     */
    public static final int LANGUAGE_INDONESIAN = 2;
}
