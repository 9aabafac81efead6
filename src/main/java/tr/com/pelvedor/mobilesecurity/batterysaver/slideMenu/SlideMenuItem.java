/*
 * Mutable data holder for one slide-menu entry: its title, icon resource, orientation icon
 * resource and an int type code such as the SlideMenuItemType values. The no-argument constructor
 * leaves the title null and every int at 0, so getTitle can return null.
 */
package tr.com.pelvedor.mobilesecurity.batterysaver.slideMenu;

public class SlideMenuItem {
    private int _orientationIcon;
    private String _title;
    private int _icon;
    private int _type;

    public SlideMenuItem() {}

    public SlideMenuItem(String title, int icon, int type,int orientationIcon) {
        _title = title;
        _icon = icon;
        _type = type;
        _orientationIcon=orientationIcon;
    }

    public int get_orientationIcon() {
        return _orientationIcon;
    }

    public void set_orientationIcon(int _orientationIcon) {
        this._orientationIcon = _orientationIcon;
    }

    public String getTitle() {
        return _title;
    }

    public void setTitle(String title) {
        _title = title;
    }

    public int getIcon() {
        return _icon;
    }

    public void setIcon(int icon) {
        _icon = icon;
    }

    public int getType() {
        return _type;
    }

    public void setType(int type) {
        _type = type;
    }


}
