/*
 * An entry in the ring list that holds either an album or an ad: the constructor fills the field
 * that matches the object's runtime type and stores the given type code unchanged.
 */
package unnamed;

import app.selravio.launcher.theme.AlbumObj;

public class RingItem {
    public int type;
    public AlbumObj.AlbumData albumData;
    public AdData adItem;

    public RingItem() {
    }

    //type 0:Ad | 1:Album
    public RingItem(int type, Object item) {
        this.type = type;
        if (item instanceof AdData) {
            adItem = (AdData) item;
        } else if (item instanceof AlbumObj.AlbumData) {
            albumData = (AlbumObj.AlbumData) item;
        }
    }
}
