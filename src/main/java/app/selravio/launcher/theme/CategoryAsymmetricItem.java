package app.selravio.launcher.theme;

/**
 * An entry of an AsymmetricGridView: how many grid columns and rows it covers. A span of 0 hides
 * the entry. Both start at 1.
 */
public class CategoryAsymmetricItem {

    private transient int mColumnSpan = 1;
    private transient int mRowSpan = 1;

    public int getColumnSpan() {
        return mColumnSpan;
    }

    public void setColumnSpan(int columnSpan) {
        mColumnSpan = columnSpan;
    }

    public int getRowSpan() {
        return mRowSpan;
    }

    public void setRowSpan(int rowSpan) {
        mRowSpan = rowSpan;
    }
}
