/*
 * Holds fixed content URIs for the favorites, drawers and workspaceScreens tables of the
 * app.selravio.launcher.settings provider, with the notify flag carried as a query parameter in
 * each URI.
 */
package unnamed;

import android.net.Uri;
import android.provider.BaseColumns;

public class LauncherContract {
    
    public interface LauncherColumns extends BaseColumns {
  
    }

    public static final class Favorites implements FavoritesColumns {

        public static final Uri favoritesNotifyUri = Uri
                .parse("content://app.selravio.launcher.settings/favorites?notify=true");
        
        public static final Uri drawersNotifyUri = Uri
                .parse("content://app.selravio.launcher.settings/drawers?notify=true");
        
        public static final Uri favoritesUri = Uri
                .parse("content://app.selravio.launcher.settings/favorites?notify=false");

        public static final Uri drawersUri = Uri
                .parse("content://app.selravio.launcher.settings/drawers?notify=false");

        /**
         * Returns one of the two prebuilt favorites URIs instead of parsing a new one.
         */
        public static final Uri getFavoritesUri(boolean notify) {
            return notify ? favoritesNotifyUri : favoritesUri;
        }

        public static final Uri buildUri(String tableName, long id, boolean notify) {
            return Uri.parse("content://app.selravio.launcher.settings/" + tableName + "/" + id
                    + "?notify=" + notify);
        }
    }

    public static final class WorkspaceScreens implements LauncherColumns {
        public static final Uri workspaceScreensUri = Uri
                .parse("content://app.selravio.launcher.settings/workspaceScreens?notify=true");
    }

    public interface FavoritesColumns extends LauncherColumns {
    }
}
