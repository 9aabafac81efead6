package tr.com.pelvedor.mobilesecurity.batterysaver.models;

import android.graphics.drawable.Drawable;

/**
 * An app in the favorites lists: a stored row (id, name, package path) or an installed app shown
 * with its icon and a selection mark. Lists of them sort by app name.
 */
public class FavoriteAppModel implements Comparable<FavoriteAppModel> {

    public long id;
    public String appName;
    public String appPath;
    private boolean _selected;
    private Drawable _drawableapp;

    public FavoriteAppModel() {

    }

    public FavoriteAppModel(boolean selected, String appName, String appPath, Drawable drawableapp) {
        this._selected = selected;
        this.appName = appName;
        this.appPath = appPath;
        this._drawableapp = drawableapp;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppPath() {
        return appPath;
    }

    public Drawable getDrawableapp() {
        return _drawableapp;
    }

    public boolean isSelected() {
        return _selected;
    }

    public void setSelected(boolean selected) {
        this._selected = selected;
    }

    @Override
    public int compareTo(FavoriteAppModel other) {
        return appName.compareToIgnoreCase(other.appName);
    }
}
