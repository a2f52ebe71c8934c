/*
 * Loads an element layout from an asset, a file URI or a widget or theme path, and builds an
 * element tree from it with the inherited inflation flow, falling back to a default layout or an
 * error text element. inflateFromPath opens the stream and hands a namespace-aware parser to
 * inflate, which finds the root tag and calls createViewFromTag and inflateChildren. These recurse
 * tag by tag and call createViewFromClass to construct each element by reflection. The
 * instance-wide constructorArgs array carries the host and attributes into each constructor, and
 * it is locked and cleared around every inflate call.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Xml;
import android.view.InflateException;
import android.view.ViewGroup;

import app.selravio.launcher.widgetdiy.canvas.TextElement;
import app.selravio.launcher.widgetdiy.canvas.UIAttributeSet;
import app.selravio.launcher.widgetdiy.canvas.UIElementGroup;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ZipUIElementInflater extends UIElementInflater {
    /**
     * Element classes must declare a public constructor taking exactly (UIElementHost,
     * UIAttributeSet), because getConstructor finds only public constructors with this parameter
     * list.
     */
    protected static final Class<?>[] uiConstructorSignature = new Class[] {
            UIElementHost.class, UIAttributeSet.class
    };

    /**
     * Lazily creates the shared inflater with double-checked locking and stores it in the base
     * class's static field. Only the first caller's context is used, reduced to its application
     * context, and later calls return the same object whatever context they pass.
     */
    public static UIElementInflater getInstance(Context context) {
        if (instance == null) {
            synchronized (ZipUIElementInflater.class) {
                if (instance == null) {
                    instance = new ZipUIElementInflater(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    protected ZipUIElementInflater(Context context) {
        super(context);
    }

    /**
     * Resolves path to a stream, inflates it without attaching to root and returns the top
     * element; smsg is the previous retry message, or null on a first attempt. A caught I/O or
     * parser error is logged and ends in a TextElement with an error text, while an
     * InflateException from inflate reaches the caller.
     */
    public UIElement inflateFromPath(String path, UIElementHost uiElementHost, UIElementGroup root, Message smsg) {
        InputStream inputStream = null;
        try {
            if (path.startsWith("assets:")) {
                // Drops the seven characters of "assets:", so "assets:widget/a.xml" opens the
                // asset "widget/a.xml".
                String subPath = path.substring(7);
                inputStream = getContext().getAssets().open(subPath);
            } else if (path.startsWith("file://")) {
                Uri fileUri = Uri.parse(path);
                String filePath = fileUri.getPath();
                inputStream = new FileInputStream(new File(filePath));
            } else {
                File xmlFile;
                if (path.startsWith("/")) {
                    xmlFile = new File(path);
                } else {
                    // A relative path is looked up first under the internal widget directory and
                    // then under the theme root.
                    xmlFile = FileUtils.firstExisting(new File[] {
                            new File(FileCacheUtils.getInternalWidgetDir(), path),
                            new File(FileCacheUtils.getInternalThemeRoot(), path)});
                }

                if (xmlFile != null && xmlFile.exists()) {
                    inputStream = new FileInputStream(xmlFile);
                } else {
                    // Fall back to the default widget and schedule a retry on the host
                    inputStream = getContext().getAssets().open("widget/default/widget.xml");

                    // This cast throws ClassCastException for any other host type, and nothing
                    // below catches it.
                    WidgetElementHost host = (WidgetElementHost) uiElementHost;
                    Message msg;
                    if (smsg == null) {
                        msg = Message.obtain();
                        msg.what = 256;
                        msg.arg1 = 1000;                    // retry delay: 1000ms
                        msg.arg2 = 20;                      // retries left
                    } else {
                        msg = Message.obtain();
                        msg.what = 256;
                        // Delays grow by 1.3 with truncation while the count drops by one. If each
                        // retry passes back the message it received, delays run 1000, 1300, 1690,
                        // 2197 ms and so on.
                        msg.arg1 = (int) (smsg.arg1 * 1.3); // retry delay: last delay * 1.3
                        msg.arg2 = smsg.arg2 - 1;           // retries left
                    }

                    // Only a positive count is scheduled: a previous message with arg2 of 1 yields
                    // 0 here, so nothing more is sent and the retry chain stops.
                    if (msg.arg2 > 0) {
                        host.sendMessageDelayed(msg, msg.arg1);
                    }
                }
            }

            // The parser is namespace-aware and reads the stream as UTF-8.
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput(inputStream, "UTF-8");

            // Passing false means root only supplies layout params, and the element from the root
            // tag is returned unattached. Parsing finishes before the finally block closes the
            // stream.
            return inflate(xpp, uiElementHost, root, false);
        } catch (IOException |XmlPullParserException e) {
            Logger.logWarning("ZipUIElementInflater", "inflate: error in parse " + path);
            Logger.logTaggedError("ZipUIElementInflater", "inflate", e);
        } finally {
            // inputStream stays null when opening failed, so there is nothing to close.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                    // Nothing to do if closing fails
                }
            }
        }

        // Reached only after a caught IOException or XmlPullParserException, for example a missing
        // default asset or a failing parser factory.
        TextElement textElement = new TextElement(uiElementHost);
        textElement.setText("Loading widget failed, please try again……");
        return textElement;
    }

    /**
     * Follows the same root-finding and attach logic as the base class, except that root's layout
     * params come from a UIAttributeSet and parse errors report the last event type and tag name.
     */
    @Override
    public UIElement inflate(XmlPullParser parser, UIElementHost host, UIElementGroup root, boolean attachToRoot) {
        UIElement result = root;
        // Locking constructorArgs serializes inflations on the shared instance, since the array
        // holds the host and the current attributes for every constructor call in this pass.
        synchronized (constructorArgs) {
            final AttributeSet attrs = Xml.asAttributeSet(parser);
            constructorArgs[0] = host;

            // These start as null and 0, so an error before the root tag is read still yields a
            // message; type 0 maps to TYPES[0], the start-document event.
            String name = null;
            int type = 0;
            try {
                // Look for the root node.
                while ((type = parser.next()) != XmlPullParser.START_TAG &&
                        type != XmlPullParser.END_DOCUMENT) {
                    // Empty loop
                }

                if (type != XmlPullParser.START_TAG) {
                    throw new InflateException(parser.getPositionDescription() + ": No start tag found!");
                }

                name = parser.getName();

                // A merge root adds its children straight into root and skips root's
                // onFinishInflate, so it requires a root and attachToRoot set to true.
                if ("merge".equals(name)) {
                    if (root != null && attachToRoot) {
                        inflateChildren(parser, root, attrs, false);
                    } else {
                        throw new InflateException(
                                "<merge /> can be used only with a valid "
                                        + "ViewGroup root and attachToRoot=true");
                    }
                } else {
                    final UIElement temp = createViewFromTag(root, name, attrs);
                    ViewGroup.LayoutParams params = null;

                    if (root != null) {
                        // Create layout params that match root, if supplied

                        // NOTE: generateLayoutParams need UIAttributeSet, convert
                        params = root.generateLayoutParams(new UIAttributeSet(attrs));
                        if (!attachToRoot) {
                            // Set the layout params for temp if we are not
                            // attaching. (If we are, we use addElement, below)
                            temp.setLayoutParams(params);
                        }
                    }

                    // Inflate all children under temp
                    inflateChildren(parser, temp, attrs, true);

                    // We are supposed to attach all the views we found (int temp)
                    // to root. Do that now.
                    if (root != null && attachToRoot) {
                        root.addElement(temp, params);
                        result = root;
                    }

                    // Decide whether to return the root that was passed in or the
                    // top view found in xml.
                    if (root == null || !attachToRoot) {
                        result = temp;
                    }
                }

            } catch (XmlPullParserException |IOException e) {
                // The bounds check keeps an out-of-range event code from indexing past
                // XmlPullParser.TYPES and prints "unknown" instead.
                InflateException ex = new InflateException(
                        "type: " + (type < 0 || type >= XmlPullParser.TYPES.length ? "unknown" : XmlPullParser.TYPES[type])
                                + ", tag name: " + name);
                ex.initCause(e);
                throw ex;
            } finally {
                // Don't retain references to the host or the attributes.
                constructorArgs[0] = null;
                constructorArgs[1] = null;
            }
            return result;
        }
    }

    /**
     * Builds elements through the UIAttributeSet constructor. Any failure, such as an unknown
     * class, a class not implementing UIElement or a throwing constructor, is swallowed and null
     * is returned.
     */
    @Override
    public final UIElement createViewFromClass(String name, String prefix, AttributeSet attrs) {
        UIElement v = null;
        // The static cache is shared with the base inflater and keyed by the bare name before the
        // prefix is added, so a repeated name skips class loading.
        Constructor<? extends UIElement> constructor = constructorCache.get(name);

        try {
            if (constructor == null) {
                // Class not found in the cache, see if it's real, and try to add it
                Class<? extends UIElement> clazz =
                        context.getClassLoader().loadClass(
                                prefix != null ? (prefix + name) : name).asSubclass(UIElement.class);
                constructor = clazz.getConstructor(uiConstructorSignature);
                constructorCache.put(name, constructor);
            }

            Object[] args = constructorArgs;

            // NOTE: Convert to UIAttributeSet.
            UIAttributeSet localSet = new UIAttributeSet(attrs);
            // Slot 0 already holds the host set by inflate; only the attribute slot is filled for
            // each element.
            args[1] = localSet;

            v = constructor.newInstance(args);

        } catch (Exception e) {
            // Creation failures yield null
        }

        return v;
    }

    /**
     * Reads parent's child tags until parent's matching end tag. It builds each child, recurses
     * into it and then adds it to parent, so a child is attached only after its own subtree is
     * complete.
     */
    @Override
    protected void inflateChildren(XmlPullParser parser, UIElement parent, AttributeSet attrs, boolean
            finishInflate) {
        try {
            final int depth = parser.getDepth();

            // Now parse the inside of this element
            int type;
            // An END_TAG deeper than the starting depth belongs to a nested element, so the loop
            // stops only at the end tag at parent's own depth or at the end of the document.
            while (((type = parser.next()) != XmlPullParser.END_TAG || parser.getDepth() > depth) &&
                    type != XmlPullParser.END_DOCUMENT) {
                if (type != XmlPullParser.START_TAG) {
                    continue;
                }

                final String name = parser.getName();

                if ("merge".equals(name)) {
                    throw new InflateException("<merge /> must be the root element");
                }

                // A failure while creating, casting or attaching one child is logged, and the loop
                // goes on to the next event rather than aborting the layout. A merge tag, thrown
                // above this block, still ends inflation.
                try {
                    final UIElement view = createViewFromTag(parent, name, attrs);
                    // Throws ClassCastException when parent is not a UIElementGroup, which the
                    // catch below logs.
                    final UIElementGroup viewGroup = (UIElementGroup) parent;

                    // NOTE: Convert to UIAttributeSet for generateLayoutParams
                    final ViewGroup.LayoutParams params = viewGroup.generateLayoutParams(new UIAttributeSet(attrs));
                    // Creation and layout params read attrs before this call because attrs follows
                    // the parser's position, and the recursion leaves the parser on the child's
                    // end tag.
                    inflateChildren(parser, view, attrs, true);
                    viewGroup.addElement(view, params);
                } catch (Exception e) {
                    Logger.logError("ZipUIElementInflater", "rInflate:" , e);
                }
            }

            // Runs only after every child has been added; the merge path passes false, so root is
            // not notified.
            if (finishInflate && parent != null) {
                parent.onFinishInflate();
            }
        } catch (Throwable e) {
            // Rethrow unchanged, including checked parser exceptions
            throw sneakyThrow(e);
        }
    }

    /**
     * Casting to an erased type parameter rethrows a checked exception unchanged, without
     * declaring or wrapping it; the return type only lets callers write throw.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
