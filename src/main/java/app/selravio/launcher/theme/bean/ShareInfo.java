package app.selravio.launcher.theme.bean;

import android.content.Intent;
import android.graphics.drawable.Drawable;

/**
 * One share target: the app's label, package and icon, and the intent naming its activity.
 */
public class ShareInfo {
    public String label;
    public String pkgName;
    public Drawable icon;
    public Intent intent;

    public void setLabel(String label) {
        this.label = label;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public Intent getIntent() {
        return intent;
    }

    public void setIntent(Intent intent) {
        this.intent = intent;
    }
}
