package unnamed;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Xml;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * A drawable of the widget canvas: drawn into its bounds, with a level of 0 to 10000. Drawable
 * files are XML whose root tag names the kind: &lt;bitmap image="a.png" tileModeX="repeat"/&gt; or
 * &lt;clip image="a.png" direction="left"/&gt; (the clip may hold its drawable as a nested tag).
 */
public abstract class BaseDrawable implements Cloneable {

    protected String tag = getClass().getSimpleName();
    protected Rect bounds = new Rect();
    protected int level;

    /**
     * Reads a drawable file. The path is resolved already: "assets:" and a path in the assets, or
     * a file path.
     */
    public static BaseDrawable fromXml(UIElementHost host, String path)
            throws XmlPullParserException, IOException {
        InputStream in = null;
        try {
            if (path.startsWith("assets:")) {
                in = host.getContext().getAssets().open(path.substring(7));
            } else {
                in = new FileInputStream(path);
            }
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(in, "UTF-8");

            int type;
            while ((type = parser.next()) != XmlPullParser.START_TAG
                    && type != XmlPullParser.END_DOCUMENT) {
                // skip to the root tag
            }
            if (type != XmlPullParser.START_TAG) {
                throw new XmlPullParserException(path + ": no start tag found");
            }
            return createFromTag(host, parser, Xml.asAttributeSet(parser));
        } finally {
            StreamUtils.closeStream(in);
        }
    }

    private static BaseDrawable createFromTag(UIElementHost host, XmlPullParser parser,
            AttributeSet attrs) throws XmlPullParserException, IOException {
        BaseDrawable drawable;
        String name = parser.getName();
        if ("bitmap".equals(name)) {
            drawable = new TiledBitmapDrawable();
        } else if ("clip".equals(name)) {
            drawable = new ClipDrawable();
        } else {
            throw new XmlPullParserException(parser.getPositionDescription()
                    + ": invalid drawable tag " + name);
        }
        drawable.inflate(host, parser, attrs);
        return drawable;
    }

    /**
     * Builds the drawable of the tag the parser stands on (a nested drawable).
     */
    protected BaseDrawable inflateChild(UIElementHost host, XmlPullParser parser, AttributeSet attrs)
            throws XmlPullParserException, IOException {
        return createFromTag(host, parser, attrs);
    }

    /**
     * Reads the attributes of the drawable's tag; the parser stands on that tag.
     */
    public void inflate(UIElementHost host, XmlPullParser parser, AttributeSet attrs)
            throws IOException, XmlPullParserException {
    }

    public abstract void draw(Canvas canvas);

    public void setBounds(Rect bounds) {
        this.bounds.set(bounds);
        applyBounds(this.bounds);
    }

    public Rect getBounds() {
        return bounds;
    }

    protected void applyBounds(Rect bounds) {
    }

    /**
     * Returns whether the drawable changed.
     */
    public boolean setLevel(int level) {
        if (this.level != level) {
            this.level = level;
            return applyLevel(level);
        }
        return false;
    }

    public int getLevel() {
        return level;
    }

    protected boolean applyLevel(int level) {
        return false;
    }

    /**
     * Elements draw their drawables through their host, which redraws the whole canvas, so a
     * drawable has nothing of its own to redraw.
     */
    public void invalidateSelf() {
    }

    public int getIntrinsicWidth() {
        return -1;
    }

    public int getIntrinsicHeight() {
        return -1;
    }

    /**
     * The copy gets its own bounds, so copies of one cached drawable can sit in different places.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        BaseDrawable copy = (BaseDrawable) super.clone();
        copy.bounds = new Rect(bounds);
        return copy;
    }
}
