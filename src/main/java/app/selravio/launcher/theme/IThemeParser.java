/*
 * Declares the contract a theme source fulfils: string constants that name theme files, asset
 * prefixes and config keys; small holder classes for desktop layout entries (widgets, icons,
 * folders, categories); and accessor methods that callers use to read a theme's assets and
 * settings. WidgetItem is the only holder that can be sent through a Parcel, and it uses a fixed
 * field order. IconPackParser implements this interface. It returns built-in defaults or null for
 * most accessors and reads only the name, the previews and the package from the icon pack itself.
 */
package app.selravio.launcher.theme;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public interface IThemeParser {

    /**
     * Holds the same string as folderStyle below, so either constant can be used as the key.
     */
    String FOLDER_STYLE = "folder_style";

    String THEME_FAVORITES = "theme_favorites";
    String FOLDER_STYLE_FILENAME = "folder_style.xml";
    String THEME_FAVORITES_FILENAME = "theme_favorites.xml";
    String CONFIG_FILENAME = "theme_config.xml";
    /**
     * Asset folder prefix. PluginThemeParser builds lookups such as "launcher/" + name + ".png".
     */
    String LAUNCHER_DRAWABLE_PATH = "launcher/";

    /**
     * PluginThemeParser.loadIconBg looks for launcher/icon_bg.png first and then
     * launcher/icon_bg.jpg.
     */
    String ICONBG_NAME = "icon_bg";

    String PREVIEW_NAME = "preview";
    String WALLPAPER_NAME = "wallpaper";

    String ICON_BACK = "iconback";
    String ICON_MASK = "iconmask";
    String ICON_UPON = "iconupon";
    String folderStyle = "folder_style";

    String iconPack = "icon_pack";
    String fullIconPack = "full_icon_pack";
    String iconScale = "icon_scale";
    String shortCutScale = "shortcut_scale";
    String fontColor = "font_color";
    String fontSize = "font_size";
    String fontTypeface = "font_typeface";
    String fontOffset = "font_offset";
    String dockShow = "dock_show";
    String dockNum = "dock_num";
    String dockAllappPos = "dock_allapp_pos";
    String dockOnlyShowAllapp = "dock_only_show_allapp";
    String paid = "paid";
    String folder_black_bg = "folder_black_bg";
    //dock是否采用单独图标指定
    public static final String shortcut_specify = "shortcut_specify";
    //桌面icon之间的水平间距
    public static final String paddingLeft = "paddingLeft";
    public static final String paddingRight = "paddingRight";
    public static final String paddingTop = "paddingTop";
    public static final String paddingBottom = "paddingBottom";
	public static final String spanX = "spanX";
    public static final String spanY = "spanY";

    /**
     * Placement of a custom widget: its screen, its grid cell and span, and an opaque config
     * string. Unlike WidgetItem, it has no package or class name and cannot be parcelled.
     */
    class DiyWidgetItem{
	    public int screen;
        public int spanX;
        public int spanY;
        public int x;
        public int y;
        public String widgetConfig;
    }

    class FolderItem{
        //透明度
        public int alpha;
        //图标缩放比例
        public float iconScale;
        //图标x偏移量
        public float iconX;
        //图标y偏移量
        public float iconY;

    }

    /**
     * The fields are public and mutable; the no-arg constructor leaves every int at 0 and every
     * string at null.
     */
    class WidgetItem implements Parcelable {
        //screen定制的屏
        public int screen;
        //x坐标
        public int x;
        //y坐标
        public int y;
        //横坐标占空间的格数.如果为1则表示占一格.
        public int spanX;
        //纵坐标占空间的格数.如果为1则表示占一格.
        public int spanY;
        public String pkgName;
        public String className;
        //桌面定制的widget配置信息
        public String widgetConfig;

        public WidgetItem(){

        }

        /**
         * Must read the fields in exactly the order that writeToParcel writes them (five ints,
         * then three strings); any change to one side must be mirrored in the other, or values
         * will land in the wrong fields.
         */
        protected WidgetItem(Parcel in) {
            screen = in.readInt();
            x = in.readInt();
            y = in.readInt();
            spanX = in.readInt();
            spanY = in.readInt();
            pkgName = in.readString();
            className = in.readString();
            widgetConfig = in.readString();
        }

        /**
         * Android's Parcelable mechanism finds this static CREATOR to rebuild items and arrays on
         * the receiving side.
         */
        public static final Creator<WidgetItem> CREATOR = new Creator<WidgetItem>() {
            @Override
            public WidgetItem createFromParcel(Parcel in) {
                return new WidgetItem(in);
            }

            @Override
            public WidgetItem[] newArray(int size) {
                return new WidgetItem[size];
            }
        };

        @Override
        public int describeContents() {
            // Returns 0 because no field holds a file descriptor.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Write order: screen, x, y, spanX, spanY, pkgName, className, widgetConfig; it must
            // match the Parcel constructor.
            dest.writeInt(screen);
            dest.writeInt(x);
            dest.writeInt(y);
            dest.writeInt(spanX);
            dest.writeInt(spanY);
            dest.writeString(pkgName);
            dest.writeString(className);
            dest.writeString(widgetConfig);
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("WidgetItem{");
            sb.append("screen=").append(screen);
            sb.append(", x=").append(x);
            sb.append(", y=").append(y);
            sb.append(", spanX=").append(spanX);
            sb.append(", spanY=").append(spanY);
            sb.append(", pkgName='").append(pkgName).append('\'');
            sb.append(", className='").append(className).append('\'');
            sb.append(", widgetConfig='").append(widgetConfig).append('\'');
            sb.append('}');
            return sb.toString();
        }
    }

    /**
     * A single icon placed in the grid; intent is kept as a string, not as a parsed Intent.
     */
    class IconItem{
        public int screen;
        public int x;
        public int y;
        public int spanX;
        public int spanY;
        public String intent;
    }

    class CategoryItem{
        /**
         * Final and created empty for each category, so callers add to it rather than replace it.
         */
        public final ArrayList<IconItem> items = new ArrayList<IconItem>();
        public String title;
        public int screen;
        public int x;
        public int y;
        public int spanX;
        public int spanY;
    }
    /**
     * 获取预览图路径
     */
    List<String> getPreviewPaths();

    /**
     * 获取主题名称
     */
    String getThemeName();

    /**
     * 获取预览图bitmap
     */
    Bitmap getPreviewBitmap(String resId, int reqWidth, int reqHeight);

    /**
     * 桌面背景图
     */
    InputStream loadWallpaper();

    /**
     * 图标背景
     */
    InputStream loadIconBg();

    /**
     * IconPackParser returns its package name from both this method and getFullIconPack.
     */
    String getIconPack();
    String getFullIconPack();

    float getIconScale();
    float getShortcutScale();

    String getFolderStyle();
    int getFontColor();
    int getFontSize();
    String getFontTypeface();

    int getFontOffset();
    boolean isDockShow();
    int getDockNum();

    int getAllAppPos();

    /**
     * 渠道信息
     */
    String getChannel();

    // 是否付费的主题
    boolean isPaid();
    
    public boolean isFolderBlackBg();
    public boolean isOnlyShowDrawerIcon();

	/**
	 * The list getters may return null rather than an empty list; IconPackParser returns null from
	 * all six, so callers must check for null.
	 */
	public ArrayList<WidgetItem> getWidgetItems();
	public ArrayList<IconItem> getIconItems();
    public ArrayList<FolderItem> getFolderItems();
    public ArrayList<DiyWidgetItem> getDiyWidgetItems();
    public ArrayList<CategoryItem> getCategoryItems();
    public ArrayList<IconItem> getActionItems();
    
    public boolean isShortSpecify();
    public int getPaddingLeft();
    public int getPaddingRight();
    public int getPaddingTop();
    public int getPaddingBottom();
    public int getSpanX();
    public int getSpanY();

    /**
     * Takes target width and height; both shown implementations return null.
     */
    public Bitmap parseCover(int width, int height);

    //从主题包中提取bitmap资源
    public Bitmap parseLauncherBitmap(String key, BitmapFactory.Options opts);

    //从主题包中提取drawable资源
    public Drawable parseLauncherDrawable(String key, boolean use_origin);

    //解析主题包信息
    public ThemeInfo parseInfoData();
}
