/*
 * Writes a launcher theme out as files in one theme directory, chosen at construction from the
 * theme name and an external/internal flag. Callers set the public fields and pass widget, icon
 * and folder lists through the setters, then call the save methods. Each save method opens its own
 * file and does not depend on the others, so their order does not matter. saveThemeConfig turns
 * the scalar fields into a resources-style theme_config.xml, saveThemeFavorites lays out widgets
 * then icons in theme_favorites.xml, saveFolderConfig writes folder_style.xml, and
 * saveWidgetLayouts copies each widget's bundled assets alongside them.
 */
package app.selravio.launcher.theme;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Xml;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlSerializer;

import app.selravio.launcher.theme.IThemeParser.FolderItem;
import app.selravio.launcher.theme.IThemeParser.IconItem;
import app.selravio.launcher.theme.IThemeParser.WidgetItem;
import unnamed.AssetUtils;
import unnamed.Utils;
import unnamed.FileCacheUtils;
import unnamed.Logger;

public class ThemeSaver {
    public boolean isDockShow;
    public int dockNum;
    /**
     * Exported under the key folder_black_bg.
     */
    public boolean isFolderBackgroundChange = false;
    public String iconpack;
    public int spanX;
    public int spanY;
    public float iconScale;
    /**
     * Defaults to 1.0, so a caller that never sets it exports shortcut_scale as 100%.
     */
    public float shortcutScale = 1.0f;
    public int allAppPos;
    public boolean isOnlyShowDrawerIcon;
    public String fullIconPack;
    public String folderStyle;
    public String fontTypeface;
    public boolean shortcutSpecify = false;
    public int paddingTop;
    public int paddingLeft;
    public int paddingRight;
    public int paddingBottom;
    public int mFontSize;
    /**
     * Written as eight uppercase hex digits by saveThemeConfig.
     */
    public int mFontColor;
    public int mFontOffset;

    /**
     * Held by reference as given to the setters; each save method iterates its list directly, so
     * the list must be set before the method that reads it.
     */
    ArrayList<WidgetItem> mWidgetItems;
    ArrayList<IconItem> mIconItems;
    ArrayList<FolderItem> mFolderItems;
    private DisplayMetrics mDm;

    private String mThemeName;
    private String mThemeDir;

    /**
     * export theme
     * @param name export theme name
     */
    public ThemeSaver(Context c, String name, boolean external) {
		mDm = c.getResources().getDisplayMetrics();
		mThemeName = name;
		// external selects FileCacheUtils.getThemeDirFor, otherwise the internal theme directory;
		// both are keyed on the theme name.
		mThemeDir = external ? FileCacheUtils.getThemeDirFor(name) : FileCacheUtils.getInternalThemeDirFor(mThemeName);
    }
    
    public ThemeSaver(Context c, String name) {
        // Defaults to the internal theme directory.
        this(c, name, false);
    }

	public void setWidgetItems(ArrayList<WidgetItem> widgetItems) {
		mWidgetItems = widgetItems;
	}

	public void setIconItems(ArrayList<IconItem> iconItems) {
		mIconItems = iconItems;
	}

	public void setFolderItems(ArrayList<FolderItem> folderItems) {
		mFolderItems = folderItems;
	}

	private FileOutputStream getFileStream(String filename) {
		// Joined by plain string concatenation, unlike the File(parent, child) form in
		// saveWidgetLayouts, so the directory string has to end in a separator for the file to
		// land inside it.
		String path = mThemeDir + filename;
		File file = new File(path);
		try {
			// A failure here is only logged; opening the FileOutputStream below still creates the
			// file when the directory exists.
			file.createNewFile();
		} catch (IOException e) {
			Logger.logVerbose("IOException", "exception in createNewFile() method");
		}

		try {
			return new FileOutputStream(file);
		} catch (FileNotFoundException e) {
			Logger.logVerbose("FileNotFoundException", "can't create FileOutputStream");
		}

		// Null tells the caller that no file could be opened.
		return null;
	}

	public void saveWidgetLayouts(Context c) {
		// For each widget, copies two assets from the widget/ asset folder: the file named by
		// widgetConfig and the same name with .png appended, each kept under its own name in the
		// theme directory.
		for (WidgetItem wi : mWidgetItems) {
			File f = new File(mThemeDir, wi.widgetConfig);
			AssetUtils.copyAssetToFile(c, "widget/"+wi.widgetConfig, f);
			f = new File(mThemeDir, wi.widgetConfig + ".png");
			AssetUtils.copyAssetToFile(c, "widget/"+wi.widgetConfig + ".png", f);
		}
	}

	public void saveThemeFavorites() {
		FileOutputStream stream = getFileStream("theme_favorites.xml");
		XmlSerializer s = Xml.newSerializer();
		try {
			s.setOutput(stream, "UTF-8");
			// Standalone document; the encoding comes from setOutput.
			s.startDocument(null, Boolean.valueOf(true));
			// Binds the launcher prefix before the root tag so the serializer declares it on
			// favorites; the attribute names below carry the prefix literally under an empty
			// namespace.
			s.setPrefix("launcher", "http://schemas.android.com/apk/res-auto");
			s.startTag("", "favorites");
			// Widgets are written before icons; both lists must be non-null, or the loop throws
			// into the catch below and the document is left unfinished.
			for (WidgetItem wi : mWidgetItems) {
				s.startTag("", "appwidget");
				s.attribute("", "launcher:className", wi.className);
				s.attribute("", "launcher:packageName", wi.pkgName);
				// A null or empty widgetConfig leaves the attribute out rather than writing an
				// empty value.
				if (!TextUtils.isEmpty(wi.widgetConfig)) {
					s.attribute("", "launcher:widgetConfig", wi.widgetConfig);
				}
				s.attribute("", "launcher:screen", String.valueOf(wi.screen));
				s.attribute("", "launcher:spanX", String.valueOf(wi.spanX));
				s.attribute("", "launcher:spanY", String.valueOf(wi.spanY));
				s.attribute("", "launcher:x", String.valueOf(wi.x));
				s.attribute("", "launcher:y", String.valueOf(wi.y));
				s.endTag("", "appwidget");
			}
			for (IconItem ii : mIconItems) {
				s.startTag("", "favorite");
				s.attribute("", "launcher:screen", String.valueOf(ii.screen));
				s.attribute("", "launcher:spanX", String.valueOf(ii.spanX));
				s.attribute("", "launcher:spanY", String.valueOf(ii.spanY));
				s.attribute("", "launcher:x", String.valueOf(ii.x));
				s.attribute("", "launcher:y", String.valueOf(ii.y));
				// Likewise, an icon without an intent string gets no intent attribute.
				if (!TextUtils.isEmpty(ii.intent)) {
					s.attribute("", "launcher:intent", ii.intent);
				}
				s.endTag("", "favorite");
			}
			s.endTag("", "favorites");
			s.endDocument();
			s.flush();
		} catch (Exception e) {
			
		} finally {
			// Closing runs whether or not serialization succeeded; a failure to close is ignored.
			try {
				if (stream != null) stream.close();
			} catch (IOException e) {
			}
		}
	}

	public void saveThemeConfig() {
		FileOutputStream stream = getFileStream("theme_config.xml");
		XmlSerializer s = Xml.newSerializer();
		try {
			s.setOutput(stream, "UTF-8");
			s.startDocument(null, Boolean.valueOf(true));
			s.startTag("", "resources");

			s.startTag("", "integer");
			s.attribute("", "name", "spanX");
			s.text(String.valueOf(spanX));
			s.endTag("", "integer");

			s.startTag("", "integer");
			s.attribute("", "name", "spanY");
			s.text(String.valueOf(spanY));
			s.endTag("", "integer");
			
			s.startTag("", "dimen");
			s.attribute("", "name", "font_offset");
			// Pixel values are converted with the display metrics captured in the constructor and
			// suffixed dp, or sp for the font size below.
			s.text(String.valueOf(Utils.pxToDp(mFontOffset, mDm))+"dp");
			s.endTag("", "dimen");

			s.startTag("", "dimen");
			s.attribute("", "name", "font_size");
			s.text(String.valueOf(Utils.pxToSp(mFontSize, mDm))+"sp");
			s.endTag("", "dimen");

			s.startTag("", "color");
			s.attribute("", "name", "font_color");
			// %08X prints all 32 bits with the alpha byte first, e.g. -16777216 becomes #FF000000
			// and -65536 becomes #FFFF0000.
			int color = mFontColor & 0xFFFFFFFF;
			s.text(String.format("#%08X", color));
			s.endTag("", "color");

			s.startTag("", "dimen");
			s.attribute("", "name", "paddingTop");
			s.text(String.valueOf(Utils.pxToDp(paddingTop, mDm))+"dp");
			s.endTag("", "dimen");
			
			s.startTag("", "dimen");
			s.attribute("", "name", "paddingLeft");
			s.text(String.valueOf(Utils.pxToDp(paddingLeft, mDm))+"dp");
			s.endTag("", "dimen");
			
			s.startTag("", "dimen");
			s.attribute("", "name", "paddingRight");
			s.text(String.valueOf(Utils.pxToDp(paddingRight, mDm))+"dp");
			s.endTag("", "dimen");

			s.startTag("", "dimen");
			s.attribute("", "name", "paddingBottom");
			s.text(String.valueOf(Utils.pxToDp(paddingBottom, mDm))+"dp");
			s.endTag("", "dimen");

			s.startTag("", "bool");
			s.attribute("", "name", "dock_show");
			s.text(String.valueOf(isDockShow));
			s.endTag("", "bool");
			
			s.startTag("", "bool");
			s.attribute("", "name", "folder_black_bg");
			s.text(String.valueOf(isFolderBackgroundChange));
			s.endTag("", "bool");

			s.startTag("", "integer");
			s.attribute("", "name", "dock_num");
			s.text(String.valueOf(dockNum));
			s.endTag("", "integer");
			
			s.startTag("", "integer");
			s.attribute("", "name", "dock_allapp_pos");
			s.text(String.valueOf(allAppPos));
			s.endTag("", "integer");
			
			s.startTag("", "bool");
			s.attribute("", "name", "dock_only_show_allapp");
			s.text(String.valueOf(isOnlyShowDrawerIcon));
			s.endTag("", "bool");

			s.startTag("", "fraction");
			s.attribute("", "name", "icon_scale");
			// The scale is truncated to a whole percent: 1.25f gives 125% and 0.999f gives 99%.
			s.text(String.valueOf((int)(iconScale * 100)) + "%");
			s.endTag("", "fraction");

			s.startTag("", "fraction");
			s.attribute("", "name", "shortcut_scale");
			s.text(String.valueOf((int)(shortcutScale * 100)) + "%");
			s.endTag("", "fraction");

			s.startTag("", "string");
			s.attribute("", "name", "icon_pack");
			// An unset string is written as empty text instead of passing null to the serializer.
			s.text(getSafeString(iconpack));
			s.endTag("", "string");

            s.startTag("", "string");
            s.attribute("", "name", "full_icon_pack");
            s.text(getSafeString(fullIconPack));
            s.endTag("", "string");

            s.startTag("", "string");
            s.attribute("", "name", "folder_style");
            s.text(getSafeString(folderStyle));
            s.endTag("", "string");

            s.startTag("", "string");
            s.attribute("", "name", "font_typeface");
            s.text(getSafeString(fontTypeface));
            s.endTag("", "string");
            
            s.startTag("", "bool");
            s.attribute("", "name", "shortcut_specify");
            s.text(String.valueOf(shortcutSpecify));
            s.endTag("", "bool");

			s.endTag("", "resources");
			s.endDocument();
			s.flush();
		} catch (Exception e) {
			Logger.logVerbose("ThemeSaver", "saveThemeConfig() error:" + e.getMessage());
			// A truncated config must not count as a complete theme.
			new File(mThemeDir + "theme_config.xml").delete();
		} finally {
			try {
				// Closing runs whether or not serialization succeeded; a failure to close is
				// ignored.
				if (stream != null) stream.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * mFolderItems must be non-null. Unlike saveThemeFavorites, this one logs serializer
	 * errors.
	 */
	public void saveFolderConfig() {
		FileOutputStream stream = getFileStream("folder_style.xml");
		XmlSerializer s = Xml.newSerializer();
		try {
			s.setOutput(stream, "UTF-8");
			s.startDocument(null, Boolean.valueOf(true));
			s.setPrefix("folder", "http://schemas.android.com/apk/res-auto");
			s.startTag("", "folder");
			// Writes one icon element per folder item, in list order, with position, scale and
			// alpha as attributes.
			for (FolderItem fi : mFolderItems) {
				s.startTag("", "icon");
				s.attribute("", "folder:iconX", String.valueOf(fi.iconX));
				s.attribute("", "folder:iconY", String.valueOf(fi.iconY));
				s.attribute("", "folder:iconScale", String.valueOf(fi.iconScale));
				s.attribute("", "folder:alpha", String.valueOf(fi.alpha));
				s.endTag("", "icon");
			}
			s.endTag("", "folder");
			s.endDocument();
			s.flush();
		} catch (Exception e) {
			Logger.logVerbose("ThemeSaver", "saveFolderConfig() error:" + e.getMessage());
		} finally {
			try {
				if (stream != null) stream.close();
			} catch (IOException e) {
			}
		}
	}

	private String getSafeString(String rawStr) {
		// Maps null to the empty string; any other value passes through unchanged.
		return rawStr == null ? "" : rawStr;
	}
}
