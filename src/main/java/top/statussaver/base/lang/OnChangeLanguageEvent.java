/*
 * Carries one int language code, set in the constructor and read through the public field.
 */
package top.statussaver.base.lang;

public class OnChangeLanguageEvent {

    public int languageType;

    public OnChangeLanguageEvent(int languageType) {
        this.languageType = languageType;
    }
}
