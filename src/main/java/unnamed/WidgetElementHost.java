/*
 * Renders a user-designed widget into an offscreen bitmap and sends that bitmap to the home-screen
 * widget through RemoteViews. A constructor inflates a layout XML found under dataPath into
 * rootElement. setSize measures that tree and sizes the bitmap, and invalidate repaints the tree
 * onto the canvas. As UIElementHost it resolves relative resource paths against dataPath and
 * serves fonts, bitmaps and drawables; bitmaps and drawables go through caches shared by all
 * instances. Refreshes arrive as Handler messages or refreshData calls carrying a WidgetData; each
 * one finds elements by type, reads their JSON data to pick a format, and updates text, rotation,
 * selection or image level.
 */
package unnamed;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.LruCache;
import android.widget.RemoteViews;

import app.selravio.launcher.R;
import app.selravio.launcher.theme.weather.utils.WeatherIconMapper;
import app.selravio.launcher.utils.WeatherFormat;
import app.selravio.launcher.widgetdiy.DiyWidgetService;
import app.selravio.launcher.widgetdiy.canvas.AbsoluteElement;
import app.selravio.launcher.widgetdiy.canvas.CustomTextElement;
import app.selravio.launcher.widgetdiy.canvas.ImageElement;
import app.selravio.launcher.widgetdiy.canvas.TextElement;
import app.selravio.launcher.widgetdiy.receiver.WidgetClickReceiver;

import com.survivingwithandroid.weather.lib.model.DayForecast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public class WidgetElementHost extends Handler implements UIElementHost {

    /**
     * Message what codes. refreshData takes the same values, with 0 meaning all four refreshes;
     * handleMessage also accepts 256, which reloads the layout.
     */
    private static final int MSG_REFRESH_CALENDAR = 1;
    private static final int MSG_REFRESH_BATTERY = 2;
    private static final int MSG_REFRESH_WEATHER = 3;
    private static final int MSG_REFRESH_COMMUNICATION = 4;

    private static final String TAG = "WidgetElementHost";

    /**
     * Both caches are static, so every host shares them, keyed by resolved path. With no sizeOf
     * override, each LruCache holds up to 10 entries. imageCache stores prototypes that
     * findElement clones before handing them out.
     */
    private static LruCache<String, Bitmap> bitmapCache = new LruCache<>(10);
    private static LruCache<String, BaseDrawable> imageCache = new LruCache<>(10);

    Context context;
    AppWidgetManager appWidgetManager;
    int appWidgetId;

    /**
     * The canvas always wraps the current renderedBitmap, and setSize replaces both together. Both
     * start at 1x1 so invalidate can draw before any size is set.
     */
    Canvas canvas;
    Bitmap renderedBitmap;

    int width;
    int height;

    AbsoluteElement rootElement;

    private int sourceMode = 0;
    String dataPath;

    /**
     * Uses Handler's no-argument constructor, so this host binds to the calling thread's looper.
     * Only the public four-argument constructor chains here.
     */
    private WidgetElementHost(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        this.context = context;
        this.appWidgetManager = appWidgetManager;
        this.appWidgetId = appWidgetId;
        this.rootElement = new AbsoluteElement(this);

        renderedBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(renderedBitmap);

    }

    /**
     * Host with no widget manager or ID, bound to the main looper. It loads the layout at once,
     * but pushWidgetUpdate depends on appWidgetManager, which stays unset here.
     */
    public WidgetElementHost(Context context, String dataPath) {
        super(Looper.getMainLooper());

        this.context = context;
        this.rootElement = new AbsoluteElement(this);

        renderedBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(renderedBitmap);

        this.dataPath = dataPath;
        this.sourceMode = 1;
        loadLayout(null);

    }

    /**
     * The layout is inflated during construction, so rootElement already has its child before the
     * first setSize.
     */
    public WidgetElementHost(Context context, AppWidgetManager appWidgetManager, int appWidgetId, String dataPath) {
        this(context, appWidgetManager, appWidgetId);

        this.dataPath = dataPath;
        this.sourceMode = 0;
        loadLayout(null);
    }

    /**
     * The root keeps exactly one child, the inflated layout.
     */
    public void replaceElement(UIElement element) {
        rootElement.removeAllElement();
        rootElement.addElement(element);
    }

    /**
     * Does nothing when the size is unchanged. Values below 1 are raised to 1, so setSize(0, 200)
     * stores 1x200. The new bitmap is sized from the root's measured size after requestLayout, not
     * directly from these values.
     */
    public void setSize(int width, int height) {
        if (this.width != width || this.height != height) {
            this.width = Math.max(width, 1);
            this.height = Math.max(height, 1);

            requestLayout();

            int bwidth = rootElement.getMeasuredWidth();
            int bheight = rootElement.getMeasuredHeight();
            // The old bitmap is recycled before it is replaced, so a reference obtained earlier
            // from getRenderedBitmap must not be drawn after this.
            if (renderedBitmap != null && !renderedBitmap.isRecycled())
                renderedBitmap.recycle();
            this.renderedBitmap = Bitmap
                    .createBitmap(bwidth, bheight, Bitmap.Config.ARGB_8888);
            this.canvas = new Canvas(renderedBitmap);
            invalidate();
        }

    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public Resources getResources() {
        return context.getResources();
    }

    /**
     * No drawable states apply to an offscreen host.
     */
    @Override
    public int[] getDrawableState() {
        return new int[0];
    }

    /**
     * Measures with 0 for both specs and lays the root out at its measured size from the origin.
     * Nothing is redrawn here, so callers follow with invalidate.
     */
    @Override
    public void requestLayout() {
        rootElement.measure(0, 0);

        int bwidth = rootElement.getMeasuredWidth();
        int bheight = rootElement.getMeasuredHeight();
        rootElement.layout(0, 0, bwidth, bheight);
    }

    /**
     * CLEAR mode replaces pixels instead of blending, so old content is wiped to transparent
     * before the whole tree is drawn again.
     */
    @Override
    public void invalidate() {
        if (rootElement != null) {
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            rootElement.draw(canvas);
        }

    }

    /**
     * A region request still redraws the whole bitmap.
     */
    @Override
    public void invalidate(int left, int top, int right, int bottom) {
        invalidate();
    }

    /**
     * Nothing is stored; a registering drawable only triggers a full redraw.
     */
    @Override
    public void registerListener(BaseDrawable listener) {
        invalidate();
    }

    /**
     * Absolute paths pass through unchanged; relative ones are joined to dataPath according to its
     * form. For example, dataPath assets:widgets/clock with bg.png gives
     * assets:widgets/clock/bg.png. A bare dataPath name yields three internal-storage candidates.
     * path must be non-null, and dataPath must be non-null whenever path is relative.
     */
    private String resolvePath(String path) {
        if (!path.startsWith("/")) {
            if (dataPath.startsWith("assets:")) {
                path = FileNameUtils.normalize(dataPath + "/" + path);
            } else if (dataPath.startsWith("file://")) {
                path = FileNameUtils.normalize(Uri.parse(dataPath).getPath() + "/" + path);
            } else if (dataPath.startsWith("/")) {
                path = FileNameUtils.normalize(dataPath + "/" + path);
            } else {
                // Three candidates are handed to FileUtils.pickPath in this order, and it chooses
                // the result.
                String theme_path = FileNameUtils.normalize(FileCacheUtils
                        .getInternalWidgetDir() + dataPath + "/" + path);
                String widget_path = FileNameUtils.normalize(FileCacheUtils
                        .getInternalThemeRoot() + dataPath + "/" + path);
                String widget_root_path = FileNameUtils
                        .normalize(FileCacheUtils.getInternalThemeRoot() + path);
                path = FileUtils.pickPath(theme_path, widget_path, widget_root_path);
            }
        }
        Logger.logTagged(TAG, path);
        return path;
    }

    /**
     * The three generic family names map to built-in faces without touching storage. Any other
     * name is treated as a font file path and resolved like other resources.
     */
    @Override
    public Typeface loadTypeface(String fontName) {
        switch (fontName) {
            case "sans-serif":
                return Typeface.SANS_SERIF;
            case "serif":
                return Typeface.SERIF;
            case "monospace":
                return Typeface.MONOSPACE;
        }

        String path = resolvePath(fontName);
        if (path.startsWith("assets:")) {
            // Strips the 7-character assets: prefix to get the path the asset manager expects.
            path = path.substring(7);
            return Typeface.createFromAsset(context.getAssets(), path);
        } else {
            return Typeface.createFromFile(path);
        }

    }

    /**
     * Looks the drawable up by resolved path. On a miss it loads a .png as a TiledBitmapDrawable
     * or parses an .xml drawable. Any other extension, a failed decode or a parse error returns
     * null and caches nothing, so the next call retries. A hit returns a clone so each caller gets
     * its own copy; if cloning fails, the cached instance itself is returned.
     */
    @Override
    public BaseDrawable findElement(String drawablePath) {
        String path = resolvePath(drawablePath);

        BaseDrawable drawable = imageCache.get(path);
        BaseDrawable imageElement = drawable;
        if (drawable == null) {
            if (path.endsWith(".png")) {
                // Passes the unresolved path because loadBitmap resolves it again, arriving at the
                // same key in bitmapCache.
                Bitmap bitmap = loadBitmap(drawablePath);
                if (bitmap != null)
                    imageElement = new TiledBitmapDrawable(bitmap);
            } else if (path.endsWith(".xml")) {
                try {
                    imageElement = BaseDrawable.fromXml(this, path);
                } catch (XmlPullParserException | IOException e) {
                    e.printStackTrace();
                }
            }

            if (imageElement != null)
                imageCache.put(path, imageElement);
        } else {
            try {
                imageElement = (BaseDrawable) drawable.clone();
            } catch (CloneNotSupportedException e) {
                Logger.logTaggedError(TAG, "getImage", e);
            }
        }

        return imageElement;
    }

    /**
     * Decoded bitmaps are cached by resolved path; a failed decode returns null and is not cached.
     */
    @Override
    public Bitmap loadBitmap(String bitmapPath) {
        String path = resolvePath(bitmapPath);
        Bitmap bitmap = bitmapCache.get(path);
        if (bitmap == null) {
            BitmapFactory.Options opts = new BitmapFactory.Options();

            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // Source images are treated as 480 dpi and scaled to the device density. On a 240 dpi
            // screen, for example, a 300-pixel-wide image decodes to 150 pixels wide.
            opts.inDensity = 480;
            opts.inTargetDensity = metrics.densityDpi;

            if (path.startsWith("assets:")) {
                String assetPath = path.substring(7);
                bitmap = AssetUtils.decodeAssetBitmap(getContext(), assetPath, opts);
            } else {
                bitmap = BitmapFactory.decodeFile(path, opts);
            }

            if (bitmap != null)
                bitmapCache.put(path, bitmap);
        }

        return bitmap;
    }

    /**
     * Used for the click intent's hasCalendar extra. True when the layout contains any element of
     * the five types checked; the hour and minute image types are not counted.
     */
    public boolean hasCalendarElements() {
        Set<UIElement> elements = rootElement.findElementByType(WidgetElementType.CALENDAR);
        return elements.size() > 0
                || rootElement.findElementByType(WidgetElementType.DATE_DAY_TEXT_GROUP).size() > 0
                || rootElement.findElementByType(WidgetElementType.DATE_WEEK_TEXT_GROUP).size() > 0
                || rootElement.findElementByType(WidgetElementType.TIME_MINUTE_ROTATE).size() > 0
                || rootElement.findElementByType(WidgetElementType.TIME_HOUR_ROTATE).size() > 0;
    }

    public boolean hasWeatherElements() {
        return rootElement.findElementByType(WidgetElementType.WEATHER).size() > 0
                || rootElement.findElementByType(WidgetElementType.WEATHER_LEVEL_IMAGE).size() > 0;
    }

    @Override
    public void handleMessage(final Message msg) {
        // msg.obj is cast to WidgetData for every code before the switch. Every message, unknown
        // codes included, ends with a push to the widget.
        final DiyWidgetService.WidgetData data = (DiyWidgetService.WidgetData) msg.obj;
        switch (msg.what) {
            case MSG_REFRESH_CALENDAR:
                refreshCalendar(data);
                break;
            case MSG_REFRESH_BATTERY:
                refreshBattery(data);
                break;
            case MSG_REFRESH_WEATHER:
                refreshWeather(data);
                break;
            case MSG_REFRESH_COMMUNICATION:
                refreshCommunication(data);
                break;
            case 256:
                // reload the layout
                loadLayout(msg);
                break;
            case 0:
                // refresh all
                refreshCalendar(data);
                refreshBattery(data);
                refreshWeather(data);
                refreshCommunication(data);
                break;
            default:
                super.handleMessage(msg);
                break;
        }
        pushWidgetUpdate();
    }

    /**
     * Inflates the chosen layout file under dataPath and swaps the result in as the root's only
     * child. msg passes through to the inflater and is null during construction.
     */
    private void loadLayout(Message msg) {
        final ZipUIElementInflater inflater = (ZipUIElementInflater) ZipUIElementInflater
                .getInstance(context);
        UIElement root = inflater.inflateFromPath(dataPath + getLayoutPath(),
                WidgetElementHost.this, rootElement, msg);
        replaceElement(root);
    }

    /**
     * Prefers a file named for the default locale's language, such as /widget_de.xml when the
     * language is de, and falls back to /widget.xml.
     */
    private String getLayoutPath() {
        String lang = Locale.getDefault().getLanguage();
        if (layoutExists(lang))
            return "/widget_" + lang + ".xml";
        else
            return "/widget.xml";
    }

    private boolean layoutExists(String lang) {
        String path = dataPath + "/widget_" + lang
                + ".xml";

        if (path.startsWith("assets:")) {
            InputStream stream = null;
            try {
                // A missing asset throws here and leaves stream null, so the method falls through
                // to false.
                stream = context.getAssets().open(path.substring(7));
            } catch (IOException e) {
            }
            if (stream != null) {
                StreamUtils.closeStream(stream);
                return true;
            }
        } else if (path.startsWith("file://")) {
            path = Uri.parse(dataPath).getPath() + "/widget_" + lang + ".xml";
            return new File(path).exists();
        } else if (path.startsWith("/")) {
            return new File(path).exists();
        } else {
            if (new File(FileCacheUtils.getInternalThemeRoot(), path).exists())
                return true;
        }
        return false;
    }

    /**
     * Sends the current bitmap as the widget image. Nothing is repainted here, so the bitmap must
     * already be drawn.
     */
    private void pushWidgetUpdate() {
        final RemoteViews views = new RemoteViews(context.getPackageName(),
                R.layout.widget_element_host);
        views.setBitmap(R.id.img_host, "setImageBitmap", renderedBitmap);

        // Explicit, since Android 8 delivers no implicit broadcast to a manifest receiver.
        Intent intent = new Intent("app.selravio.launcher.widgetdiy.ACTION_WIDGET_CLICK", null, context, WidgetClickReceiver.class);
        intent.putExtra("appWidgetId", appWidgetId);
        intent.putExtra("dlgId", 1);
        intent.putExtra("hasCalendar", hasCalendarElements());
        intent.putExtra("hasWeather", hasWeatherElements());

        // Using appWidgetId as the request code keeps one PendingIntent per widget.
        // FLAG_UPDATE_CURRENT replaces the extras, so the calendar and weather flags stay current.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getContext(), appWidgetId,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.img_host, pendingIntent);

        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    /**
     * Same dispatch as handleMessage but on the caller's thread, with no layout reload and no
     * widget push; unknown types do nothing.
     */
    public void refreshData(int type, DiyWidgetService.WidgetData data) {
        switch (type) {
            case MSG_REFRESH_CALENDAR:
                refreshCalendar(data);
                break;
            case MSG_REFRESH_BATTERY:
                refreshBattery(data);
                break;
            case MSG_REFRESH_WEATHER:
                refreshWeather(data);
                break;
            case MSG_REFRESH_COMMUNICATION:
                refreshCommunication(data);
                break;
            case 0:
                // refresh all
                refreshCalendar(data);
                refreshBattery(data);
                refreshWeather(data);
                refreshCommunication(data);
                break;
            default:
                break;
        }
    }

    public Bitmap getRenderedBitmap() {
        return renderedBitmap;
    }

    public String getDataPath() {
        return dataPath;
    }

    /**
     * Formats calendar text, fills per-day calendar elements, then sets the rotated hands, day and
     * weekday selection, and hour and minute image levels. data.weatherInfo must be non-null,
     * because its forecast count decides how many days are filled.
     */
    private void refreshCalendar(DiyWidgetService.WidgetData data) {
        refreshTextElements(data, WidgetElementType.CALENDAR, "calendarFormat");
        if (data.weatherInfo.forecasts != null && data.weatherInfo.forecasts.size() > 0) {
            // Starts at 1, so each pass gives the current time to elements tagged forecast i,
            // which then add i days to it.
            for (int i = 1; i < data.weatherInfo.forecasts.size(); i++) {
                refreshForecast(WidgetElementType.CALENDAR, String.valueOf(data.time), String.valueOf(i));
            }

        }

        String hour = DateFormats.formatPattern(data.time, "hh");
        String minute = DateFormats.formatPattern(data.time, "mm");

        // Each minute is 6 degrees and each 12-hour hour is 30 degrees, so 15 minutes gives 90 and
        // hour 03 gives 90. The hour angle ignores the minutes.
        setRotatedText(WidgetElementType.TIME_MINUTE_ROTATE, minute,
                Float.parseFloat(minute) * 360 / 60);
        setRotatedText(WidgetElementType.TIME_HOUR_ROTATE, hour,
                Float.parseFloat(hour) * 360 / 12);

        int dayofweek = DateFormats.getDayOfWeek(data.time);
        String day = DateFormats.getWeekDayOfMonths(data.time);
        setSelectedText(WidgetElementType.DATE_DAY_TEXT_GROUP, dayofweek, day);
        setSelectedIndex(WidgetElementType.DATE_WEEK_TEXT_GROUP, dayofweek);


        Calendar c = Calendar.getInstance();
        // The hour level is HOUR_OF_DAY*100 plus the minutes as a share of 100, so 14:30 gives
        // 1400 + 50 = 1450. The minute level at 30 minutes is 3000. Both read a fresh Calendar,
        // not data.time.
        setImageLevel(WidgetElementType.TIME_HOUR_IMAGE, c.get(Calendar.HOUR_OF_DAY) * 100 + c.get(Calendar.MINUTE) * 100 / 60);
        setImageLevel(WidgetElementType.TIME_MINUTE_IMAGE, c.get(Calendar.MINUTE) * 100);

    }

    private void refreshBattery(DiyWidgetService.WidgetData data) {
        refreshTextElements(data, WidgetElementType.BATTERY, "batteryFormat");

        // The level is batteryLevel times 100 (75 gives 7500) and is applied to both the image
        // type and the rotate type.
        setImageLevel(WidgetElementType.BATTERY_LEVEL_IMAGE, data.batteryLevel * 100);
        setImageLevel(WidgetElementType.BATTERY_LEVEL_ROTATE, data.batteryLevel * 100);
    }

    /**
     * Current weather goes first into all WEATHER text and into level images tagged forecast 0.
     * Each later day i then sets its own level images and overwrites WEATHER text tagged with i,
     * so day-specific text replaces the generic format.
     */
    private void refreshWeather(DiyWidgetService.WidgetData data) {
        refreshTextElements(data, WidgetElementType.WEATHER, "weatherFormat");

        int level = WeatherIconMapper.getWeatherLevel("",
                data.weatherInfo.weatherId);
        refreshForecast(WidgetElementType.WEATHER_LEVEL_IMAGE, String.valueOf(level), "0");

        Set<UIElement> sets = rootElement.findElementByType(WidgetElementType.WEATHER);

        if (data.weatherInfo.forecasts != null && data.weatherInfo.forecasts.size() > 0) {
            for (int i = 1; i < data.weatherInfo.forecasts.size(); i++) {
                DayForecast dayForecast = data.weatherInfo.forecasts.get(i);

                int dayLevel = WeatherIconMapper.getWeatherLevel("", dayForecast.weather.currentCondition.getWeatherId());
                refreshForecast(WidgetElementType.WEATHER_LEVEL_IMAGE, String.valueOf(dayLevel), String.valueOf(i));

                WeatherFormat.WeatherInfo format = new WeatherFormat.WeatherInfo();
                // The cast truncates toward zero, so 21.7 becomes 21 and -3.6 becomes -3.
                format.maxTemp = String.valueOf((int) dayForecast.forecastTemp.max);
                format.minTemp = String.valueOf((int) dayForecast.forecastTemp.min);
                format.condition = dayForecast.weather.currentCondition.getCondition();

                for (UIElement element : sets) {
                    try {
                        JSONObject jsonObject = new JSONObject(element.getData());
                        String dayElement = jsonObject.optString("forecast");
                        String weatherFormat = jsonObject.optString("weatherFormat");
                        // Only elements whose forecast key equals this day index are overwritten,
                        // and each of those must be a TextElement.
                        if (TextUtils.equals(String.valueOf(i), dayElement)) {
                            ((TextElement) element).setText(WeatherFormat.format(format, weatherFormat));
                        }
                    } catch (NullPointerException | JSONException | NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private void refreshCommunication(DiyWidgetService.WidgetData data) {
        refreshTextElements(data, WidgetElementType.COMMUNICATION, "communicationFormat");
    }

    /**
     * For each element of the type, reads its JSON data, takes the pattern under the key named by
     * format, and chooses the formatter by that same key name. Results go to a TextElement or
     * CustomTextElement; other element kinds are skipped. Bad JSON in one element is logged and
     * the loop continues.
     */
    private void refreshTextElements(DiyWidgetService.WidgetData data, WidgetElementType type,
                                     String format) {
        Set<UIElement> elements = rootElement.findElementByType(type);
        for (UIElement element : elements) {
            try {
                JSONObject jsonObject = new JSONObject(element.getData());
                String formatStr = jsonObject.optString(format);
                // An element without a pattern keeps its text; the others are still refreshed.
                if (TextUtils.isEmpty(formatStr)) {
                    continue;
                }

                // Stays null only when format is none of the four keys, and no caller here passes
                // such a key.
                String result = null;

                switch (format) {
                    case "calendarFormat":
                        result = DateFormats.formatPattern(data.time, formatStr);
                        break;
                    case "weatherFormat":
                        result = WeatherFormat.format(data.weatherInfo, formatStr);
                        break;
                    case "batteryFormat":
                        result = WidgetNameTemplate.expandNameTemplate(data, formatStr);
                        break;
                    case "communicationFormat":
                        result = WidgetCodeTemplate.expandCodeTemplate(data, formatStr);
                        break;
                }

                if (element instanceof TextElement) {
                    ((TextElement) element).setText(result);
                } else if (element instanceof CustomTextElement) {
                    ((CustomTextElement) element).setText(result);
                }
            } catch (JSONException e) {
                Logger.logError(TAG, "refreshData", e);
            }
        }
    }

    private void setRotatedText(WidgetElementType type, String text, float rotate) {
        Set<UIElement> elements = rootElement.findElementByType(type);
        for (UIElement textElement : elements) {
            if (textElement instanceof TextElement) {
                TextElement textView = ((TextElement) textElement);
                textView.setText(text);
                textView.setRotation(rotate, textView.getRotationPivot().x, textView.getRotationPivot().y);
            } else if (textElement instanceof ImageElement) {
                ImageElement imageView = ((ImageElement) textElement);
                imageView.setRotation(rotate, imageView.getRotationPivot().x, imageView.getRotationPivot().y);
            }
        }
    }

    /**
     * Every element of the type is cast to ImageElement, so the layout may use only images for
     * these types.
     */
    private void setImageLevel(WidgetElementType type, int level) {
        Set<UIElement> textElements = rootElement.findElementByType(type);
        for (UIElement textElement : textElements) {
            ImageElement imageView = ((ImageElement) textElement);
            imageView.setImageLevel(level);
        }
    }

    /**
     * selected is shifted down by one, so a value of 1 selects index 0, and every element receives
     * the same text.
     */
    private void setSelectedText(WidgetElementType type, int selected, String text) {
        Set<UIElement> textElements = rootElement.findElementByType(type);
        Log.i(TAG, "data" + selected + "elements size:" + textElements.size() + " for type:" + type);
        for (UIElement textElement : textElements) {
            CustomTextElement textView = ((CustomTextElement) textElement);
            textView.setSelected(selected - 1);
            textView.setText(text);
        }
    }


    /**
     * Same selection as setSelectedText, but the text is left unchanged.
     */
    private void setSelectedIndex(WidgetElementType type, int selected) {
        Set<UIElement> textElements = rootElement.findElementByType(type);
        Log.i(TAG, "data" + selected + "elements size:" + textElements.size() + " for type:" + type);
        for (UIElement textElement : textElements) {
            CustomTextElement textView = ((CustomTextElement) textElement);
            textView.setSelected(selected - 1);
        }
    }

    /**
     * Updates elements whose forecast key equals forecastElement. An image gets data parsed as a
     * level. A text gets data as-is, or, when it has a calendarFormat, data read as a millisecond
     * time plus forecast days. Parse errors are printed and that element is skipped.
     */
    private void refreshForecast(WidgetElementType type, String data, String forecastElement) {
        Set<UIElement> calendarElements = rootElement.findElementByType(type);

        for (UIElement element : calendarElements) {
            try {
                JSONObject jsonObject = new JSONObject(element.getData());
                String dayElement = jsonObject.optString("forecast");
                String dateSimpleFormat = jsonObject.optString("calendarFormat");
                if (TextUtils.equals(forecastElement, dayElement)) {

                    if (element instanceof ImageElement) {
                        ((ImageElement) element).setImageLevel(
                                Integer.parseInt(data));
                    } else if (element instanceof TextElement) {
                        if(TextUtils.isEmpty(dateSimpleFormat)){
                            ((TextElement) element).setText(
                                    data);
                        }else{
                            // One day is 86,400,000 ms, so forecast 2 adds 172,800,000 ms to the
                            // time.
                            long date = Long.valueOf(data) + (Integer.valueOf(dayElement) * 24*60*60*1000);
                            ((TextElement) element).setText(
                                    DateFormats.formatPattern(date, dateSimpleFormat));
                        }


                    }
                }
            } catch (NullPointerException | JSONException | NumberFormatException e) {
                e.printStackTrace();
            }

        }

    }

}
