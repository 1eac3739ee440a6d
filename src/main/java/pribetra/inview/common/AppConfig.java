/*
 * Holds one fixed flag; isSettingBgImg() always returns true.
 */
package pribetra.inview.common;

public class AppConfig {

    private static final boolean SETTING_BG_IMG = true;

    public static boolean isSettingBgImg() {
        return SETTING_BG_IMG;
    }
}
