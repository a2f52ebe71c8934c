/*
 * Plain holder for one pull-ring action: a type code that PullRingActionProvider reads, plus a
 * package name and launch intent for app shortcuts and a label and icon for display.
 */
package unnamed;

import android.content.Intent;
import android.graphics.drawable.Drawable;

public class PullRingActionInfo {
    private String pkgName;
    /**
     * The provider sets package name and intent only on type 2, an app shortcut; types 1, 3 and 4
     * are fixed entries without a package.
     */
    private int type;
    private String label;
    private Drawable icon;
    private Intent intent;

    public PullRingActionInfo() {
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public Drawable getIcon() {
        return icon;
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

    @Override
    public String toString() {
        return "PullRingActionIconInfo{" +
                "type=" + type +
                ", pkgName='" + pkgName + '\'' +
                ", label='" + label + '\'' +
                ", icon=" + icon +
                ", intent=" + intent +
                '}';
    }
}
