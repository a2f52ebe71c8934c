/*
 * An item of type 5 that carries one boolean flag beyond the base fields and adds no columns of
 * its own.
 */
package unnamed;

public class FakeInfo extends ItemInfo {
    public boolean placeholder = false;
    public FakeInfo() {
        itemType = 5;
    }
    
    /**
     * Sets itemType again after the base copy and leaves placeholder false instead of copying it.
     */
    public FakeInfo(FakeInfo info) {
        super(info);
        itemType = 5;
    }

    @Override
    public String toString() {
        return "FakeInfo(id=" + this.id + " type=" + this.itemType + " container=" + this.container
                + " screen=" + this.screenId + " cellX=" + this.cellX + " cellY=" + this.cellY
                + " spanX=" + spanX + " spanY=" + spanY + " dropPos=" + dropPos +")";
    }
}
