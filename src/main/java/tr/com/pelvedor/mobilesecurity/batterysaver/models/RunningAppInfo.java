/*
 * Holds what is shown for one running app: its icon, its label and its package name.
 */
package tr.com.pelvedor.mobilesecurity.batterysaver.models;

import android.graphics.drawable.Drawable;

public class RunningAppInfo {
    /**
     * Holds a direct reference to the Drawable the caller passed in, so any change made to that
     * object shows up here too.
     */
    private Drawable _drawable;
    private String _appName;
    private String _packageName;

    /**
     * Stores all three values without checking them, so any of them can be null.
     */
    public RunningAppInfo(Drawable drawable, String appName, String packageName) {
        this._drawable = drawable;
        this._appName = appName;
        this._packageName = packageName;
    }

    public Drawable getDrawable() {
        return _drawable;
    }

    public void setDrawable(Drawable _drawable) {
        this._drawable = _drawable;
    }

    public String getAppName() {
        return _appName;
    }

    public void setAppName(String _appName) {
        this._appName = _appName;
    }

    /**
     * The app's package name, as opposed to its display label.
     */
    public String getPackageName() {
        return _packageName;
    }

    public void setPackageName(String _packageName) {
        this._packageName = _packageName;
    }

}
