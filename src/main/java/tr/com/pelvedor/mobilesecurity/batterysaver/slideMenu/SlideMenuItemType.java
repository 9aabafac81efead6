/*
 * Int constants 1 to 6 naming the slide-menu entries, for use as a SlideMenuItem type.
 */
package tr.com.pelvedor.mobilesecurity.batterysaver.slideMenu;

public class SlideMenuItemType {
    public static final int Antivirus = 1;
    public static final int AppLocker = 2;
    public static final int Favorites = 3;
    public static final int BatteryDetail = 4;
    public static final int Settings = 5;
    public static final int LiveSupport = 6;
}
