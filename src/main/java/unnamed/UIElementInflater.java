package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Xml;
import android.view.InflateException;
import android.view.ViewGroup;

import app.selravio.launcher.widgetdiy.canvas.UIElementGroup;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Builds element trees from XML by reflection. Each tag names a UIElement class, which must have a
 * public (UIElementHost, AttributeSet) constructor.
 */
public class UIElementInflater {
    /**
     * Shared singleton slot. Nothing in this class assigns it; subclasses fill it in their
     * getInstance.
     */
    protected static UIElementInflater instance = null;

    /**
     * Desired signature when creating a view
     */
    protected static final Class<?>[] constructorSignature = new Class[] {
            UIElementHost.class, AttributeSet.class
    };

    /**
     * Caches element constructors by element name.
     */
    protected static final HashMap<String, Constructor<? extends UIElement>> constructorCache =
            new HashMap<String, Constructor<? extends UIElement>>();

    /**
     * Context whose class loader is used to load element classes.
     */
    protected final Context context;

    /**
     * Internal use only. A temporary array to pass to the constructor of components.
     */
    protected final Object[] constructorArgs = new Object[2];

    /**
     * Constructs a new <code>UIElementInflater</code> instance.
     *
     * @param context The <code>Context</code> to use when inflating objects
     */
    protected UIElementInflater(Context context) {
        this.context = context;
    }

    /**
     * Returns the <code>Context</code> to use when creating objects.
     *
     * @return The <code>Context</code> to use when creating objects
     */
    public Context getContext() {
        return context;
    }

    /**
     * <p>Use the given parser to inflate a UIElement hierarchy.</p>
     *
     * @param parser Parser to inflate from
     * @param uih UIElementHost to use when instantiating elements from names
     * @param root Optional parent of the generated hierarchy
     * @param attachToRoot Whether the inflated hierarchy should be attached to
     *        the root parameter? If false, root is only used to create the
     *        correct subclass of LayoutParams for the root view in the XML
     * @return Returns the root UIElement of the inflated hierarchy. If root was supplied
     *         and attachToRoot is true, that root is returned, otherwise the
     *         view root of the specified layout file is returned.
     */
    public UIElement inflate(XmlPullParser parser, UIElementHost uih, UIElementGroup root, boolean attachToRoot) {
        UIElement result = root;
        // constructorArgs is one array per instance, holding the host and attributes for each
        // reflective call. The lock keeps concurrent inflations from overwriting each other's
        // arguments for the whole parse.
        synchronized (constructorArgs) {
            // The returned set reads from the parser's current tag, so it must be used before the
            // parser advances past that tag.
            final AttributeSet attrs = Xml.asAttributeSet(parser);
            constructorArgs[0] = uih;
            try {
                // Look for the root node.
                int type;
                // Skips the prolog, comments and whitespace. Reaching END_DOCUMENT first means the
                // document has no element.
                while ((type = parser.next()) != XmlPullParser.START_TAG &&
                        type != XmlPullParser.END_DOCUMENT) {
                    // Empty loop
                }

                if (type != XmlPullParser.START_TAG) {
                    throw new InflateException(parser.getPositionDescription() + ": No start tag found!");
                }

                final String name = parser.getName();

                if ("merge".equals(name)) {
                    if (root != null && attachToRoot) {
                        // A merge root adds its children straight to root. finishInflate is false,
                        // so root's onFinishInflate is not called.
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
                        params = root.generateLayoutParams(attrs);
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

            } catch (XmlPullParserException e) {
                InflateException ex = new InflateException(e.getMessage());
                ex.initCause(e);
                throw ex;
            } catch (IOException e) {
                InflateException ex = new InflateException(
                        parser.getPositionDescription()
                                + ": " + e.getMessage());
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
     * Creates an element from a class name in the default canvas package.
     *
     * @param name The simple class name of the element to be created.
     * @param attrs An AttributeSet of attributes to apply to the element.
     *
     * @return The element created.
     */
    protected UIElement createView(String name, AttributeSet attrs)
            {
        // A short name resolves in a fixed package. For example, "TextElement" loads
        // "app.selravio.launcher.widgetdiy.canvas.TextElement".
        return createViewFromClass(name, "app.selravio.launcher.widgetdiy.canvas.", attrs);
    }

    /**
     * <p>Creates a view from an arbitrary fully qualified class name.</p>
     *
     * @param name Full or partial qualified class name
     * @param prefix Prefix to prepend to the name if the specified name is a partial name
     * @param attrs An {@link AttributeSet} of attributes to apply to the generated view
     * @return The created element
     */
    public UIElement createViewFromClass(String name, String prefix, AttributeSet attrs)
            {
        try {
            Constructor<? extends UIElement> constructor = constructorCache.get(name);

            if (constructor == null) {
                // Class not found in the cache, see if it's real, and try to add it
                Class<? extends UIElement> clazz =
                        context.getClassLoader().loadClass(
                                prefix != null ? (prefix + name) : name).asSubclass(UIElement.class);
                Logger.logTagged("UIElementInflater", "clazz:" + clazz);
                // getConstructor finds only public constructors with exactly this signature.
                constructor = clazz.getConstructor(constructorSignature);
                Logger.logTagged("UIElementInflater", "constructor:" + constructor);
                constructorCache.put(name, constructor);
            }

            Object[] args = constructorArgs;
            // Slot 0 holds the host only while inflate runs. Called outside inflate, the host
            // argument is null.
            args[1] = attrs;

            final UIElement view = constructor.newInstance(args);
            return view;

        } catch (Throwable e) {
            // Rethrow unchanged, including checked exceptions
            throw sneakyThrow(e);
        }
    }

    /**
     * Creates an element for a tag name that contains no '.'.
     *
     * @param parent
     * @param name The name of the element tag that is to be converted.
     * @param attrs An AttributeSet of attributes to apply to the element.
     *
     * @return The element created.
     *
     */
    protected UIElement createViewFromName(UIElement parent, String name, AttributeSet attrs) {
        return createView(name, attrs);
    }

    UIElement createViewFromTag(UIElement parent, String name, AttributeSet attrs) {
        // Supports the <element class="..."> form. Without a class attribute, name becomes null
        // and the call fails as "Error inflating class null".
        if (name.equals("element")) {
            name = attrs.getAttributeValue(null, "class");
        }

        Logger.logTagged("UIElementInflater", "******** Creating view: " + name);

        try {
            UIElement view;

            // No dot means a short name that gets the default package. Otherwise the name is used
            // as a fully qualified class.
            if (-1 == name.indexOf('.')) {
                view = createViewFromName(parent, name, attrs);
            } else {
                view = createViewFromClass(name, null, attrs);
            }

            Logger.logTagged("UIElementInflater", "Created view is: " + view);
            return view;
        } catch (Exception e) {
            final InflateException ie = new InflateException("Error inflating class " + name);
            ie.initCause(e);
            throw ie;
        }
    }

    /**
     * Recursive method used to descend down the xml hierarchy and instantiate
     * views, instantiate their children, and then call onFinishInflate().
     */
    protected void inflateChildren(XmlPullParser parser, UIElement parent, AttributeSet attrs, boolean
            finishInflate)
             {
        try {
            // Depth of the parent's start tag. The loop ends at the end tag at this same depth.
            final int depth = parser.getDepth();

            // Now parse the inside of this element
            int type;
            // Keeps reading while the event is not an end tag, or is the end tag of a deeper
            // nested element. It stops at the end of the document.
            while (((type = parser.next()) != XmlPullParser.END_TAG || parser.getDepth() > depth) &&
                    type != XmlPullParser.END_DOCUMENT) {
                if (type != XmlPullParser.START_TAG) {
                    continue;
                }

                final String name = parser.getName();

                if ("merge".equals(name)) {
                    throw new InflateException("<merge /> must be the root element");
                }

                final UIElement view = createViewFromTag(parent, name, attrs);
                // Any element that has child tags must be a UIElementGroup. The child is created
                // before this cast can fail.
                final UIElementGroup viewGroup = (UIElementGroup) parent;
                // Parameters come from the child's own tag, so they must be generated before
                // recursion moves the parser into its children.
                final ViewGroup.LayoutParams params = viewGroup.generateLayoutParams(attrs);
                // The child's subtree is completed, and its onFinishInflate called, before the
                // child is added to its parent.
                inflateChildren(parser, view, attrs, true);
                viewGroup.addElement(view, params);
            }

            if (finishInflate && parent != null) {
                parent.onFinishInflate();
            }
        } catch (Throwable e) {
            // Rethrow unchanged, including checked parser exceptions
            throw sneakyThrow(e);
        }
    }

    /**
     * Erasure turns the cast into a no-op, so any Throwable, checked or not, is thrown without
     * being declared. The return type lets callers write "throw".
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
