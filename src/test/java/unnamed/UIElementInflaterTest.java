/*
 * Writes widget.xml into a temporary widget folder, builds a WidgetElementHost on it, and checks
 * the element tree the host inflates. The checks cover class lookup from tags, absolute, gravity
 * and percent placement, lookup by type, and calendar text refresh. They also cover the default
 * widget shown while the folder is missing. top sizes the host to 1 x 1 before reading the first
 * child of the host's root, which is the layout's top element. Every size is written in px, so the
 * asserted numbers are plain pixels.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.os.Looper;

import app.selravio.launcher.R;
import app.selravio.launcher.widgetdiy.DiyWidgetService;
import app.selravio.launcher.widgetdiy.canvas.AbsoluteElement;
import app.selravio.launcher.widgetdiy.canvas.FrameElement;
import app.selravio.launcher.widgetdiy.canvas.ImageElement;
import app.selravio.launcher.widgetdiy.canvas.PercentElement;
import app.selravio.launcher.widgetdiy.canvas.SpaceElement;
import app.selravio.launcher.widgetdiy.canvas.TextElement;
import app.selravio.launcher.widgetdiy.canvas.UIElementGroup;
import app.selravio.launcher.widgetdiy.provider.WidgetProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * How widget XML becomes elements: WidgetElementHost reads the layout through
 * ZipUIElementInflater, which builds each tag's element by reflection and gives it the layout
 * params its parent makes from the tag's attributes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UIElementInflaterTest {
    /**
     * Each test gets a fresh folder, and a test may point dir at another folder before calling
     * write.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;
    private File dir;

    @Before
    public void setUp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        dir = tmp.newFolder("mywidget");
    }

    /**
     * Writes UTF-8 text into whatever folder dir holds at the moment of the call.
     */
    private void write(String name, String xml) throws IOException {
        FileOutputStream out = new FileOutputStream(new File(dir, name));
        out.write(xml.getBytes(StandardCharsets.UTF_8));
        out.close();
    }

    /** The layout's top element, as the host holds it. */
    private static UIElementGroup top(WidgetElementHost host) {
        // Called before anything in the tree is read; the measured sizes and positions asserted
        // below come after this call.
        host.setSize(1, 1);
        return (UIElementGroup) host.rootElement.getChildAt(0);
    }

    @Test
    public void tagsNameElementsAndParentsMakeTheirParams() throws Exception {
        write("widget.xml", "<?xml version='1.0' encoding='utf-8'?>\n"
                + "<AbsoluteElement layout_width='200px' layout_height='100px'>\n"
                + "  <TextElement type='calendar' data='{\"calendarFormat\":\"HH\"}' text='hi'"
                + "      textSize='10px' layout_x='10px' layout_y='20px' />\n"
                + "  <NoSuchElement layout_x='1px' />\n"
                + "  <app.selravio.launcher.widgetdiy.canvas.SpaceElement layout_x='5px'"
                + "      layout_width='30px' layout_height='7px' />\n"
                + "  <element class='FrameElement' layout_x='50px' layout_y='40px'"
                + "      layout_width='60px' layout_height='40px'>\n"
                + "    <ImageElement type='battery_level_image' layout_width='10px' layout_height='10px'"
                + "        layout_gravity='right|bottom' layout_marginRight='2px' />\n"
                + "  </element>\n"
                + "</AbsoluteElement>\n");
        // widget.xml is written before the host is built from this folder.
        WidgetElementHost host = new WidgetElementHost(app, dir.getAbsolutePath());
        UIElementGroup root = top(host);
        // The root keeps its own 200 x 100 px even though the host was sized to 1 x 1.
        assertTrue(root instanceof AbsoluteElement);
        assertEquals(200, root.getMeasuredWidth());
        assertEquals(100, root.getMeasuredHeight());

        // a tag whose class is missing is skipped, its siblings are kept in order
        assertEquals(3, root.getChildCount());
        // Under AbsoluteElement, layout_x and layout_y become left and top, and the data attribute
        // arrives as a JSON string.
        TextElement text = (TextElement) root.getChildAt(0);
        assertEquals(10, text.getLeft());
        assertEquals(20, text.getTop());
        assertEquals(WidgetElementType.CALENDAR, text.getType());
        assertEquals("HH", new JSONObject(text.getData()).getString("calendarFormat"));

        // A fully qualified class name also works as a tag. Only layout_x is given, so only left
        // is checked.
        SpaceElement space = (SpaceElement) root.getChildAt(1);
        assertEquals(5, space.getLeft());
        assertEquals(30, space.getMeasuredWidth());
        assertEquals(7, space.getMeasuredHeight());

        // <element class="..."> names the class too; its child is placed by the frame's gravity
        FrameElement frame = (FrameElement) root.getChildAt(2);
        ImageElement image = (ImageElement) frame.getChildAt(0);
        // With right|bottom gravity in a 60 x 40 frame, left = 60 - 10 width - 2 right margin =
        // 48, and top = 40 - 10 = 30 because there is no bottom margin.
        assertEquals(60 - 10 - 2, image.getLeft());
        assertEquals(40 - 10, image.getTop());

        // the host finds elements by type through the whole tree
        assertTrue(host.rootElement.findElementByType(WidgetElementType.BATTERY_LEVEL_IMAGE).contains(image));
        // One calendar text makes hasCalendarElements true, and with no weather type in the layout
        // hasWeatherElements is false.
        assertTrue(host.hasCalendarElements());
        assertFalse(host.hasWeatherElements());
    }

    @Test
    public void percentChildrenTakeTheirShareOfTheParent() throws Exception {
        // A percent may be written as "50%" or as a fraction such as 0.2.
        write("widget.xml", "<PercentElement layout_width='200px' layout_height='100px'>"
                + "<SpaceElement layout_widthPercent='50%' layout_heightPercent='0.2'"
                + " layout_marginLeftPercent='10%' layout_marginTopPercent='30%' />"
                + "</PercentElement>");
        UIElementGroup root = top(new WidgetElementHost(app, dir.getAbsolutePath()));
        assertTrue(root instanceof PercentElement);
        SpaceElement space = (SpaceElement) root.getChildAt(0);
        // Width is 50% of 200 = 100 and height is 0.2 of 100 = 20. The left margin is 10% of the
        // parent width, 200, so 20. The top margin is 30% of the parent height, 100, so 30.
        assertEquals(100, space.getMeasuredWidth());
        assertEquals(20, space.getMeasuredHeight());
        assertEquals(20, space.getLeft());
        assertEquals(30, space.getTop());
    }

    @Test
    public void textsWithoutAPatternLeaveTheOthersOfTheirTypeRefreshed() throws Exception {
        // the host walks a type's elements in no set order: six of each make a skip show
        StringBuilder xml = new StringBuilder("<AbsoluteElement layout_width='200px' layout_height='100px'>");
        for (int i = 0; i < 6; i++) {
            xml.append("<TextElement type='calendar' data='{}' text='plain' />");
            xml.append("<TextElement type='calendar' data='{\"calendarFormat\":\"yyyy\"}' text='old' />");
        }
        write("widget.xml", xml.append("</AbsoluteElement>").toString());
        WidgetElementHost host = new WidgetElementHost(app, dir.getAbsolutePath());
        UIElementGroup root = top(host);
        // Only time is set, and refreshData fills each calendar text from it using its
        // calendarFormat.
        DiyWidgetService.WidgetData data = new DiyWidgetService.WidgetData();
        data.time = new java.util.GregorianCalendar(2026, 4, 28).getTimeInMillis();
        host.refreshData(1, data);
        // Even children have no calendarFormat and keep "plain". Every odd one must show the year
        // of data.time, so a plain text that cut the walk short would leave some as "old".
        for (int i = 0; i < 12; i++) {
            assertEquals(i % 2 == 0 ? "plain" : "2026",
                    ReflectionHelpers.<CharSequence>getField(root.getChildAt(i), "mText").toString());
        }
    }

    @Test
    public void missingLayoutShowsTheDefaultAndIsRetried() throws Exception {
        // The folder does not exist yet when the host is built.
        File later = new File(dir, "later");
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        // The shadow manager registers a widget id for WidgetProvider, which gives the host an id
        // and manager to work with.
        int id = ((ShadowAppWidgetManager) Shadow.extract(manager)).createWidget(WidgetProvider.class,
                R.layout.widget_element_host);
        WidgetElementHost host = new WidgetElementHost(app, manager, id, later.getAbsolutePath());
        // the default widget stands in, and a reload is queued
        assertTrue(host.hasCalendarElements());
        assertTrue(host.hasMessages(256));

        // Creating the folder and its file and then advancing 2 s lets the queued reload find the
        // new layout.
        later.mkdirs();
        // write uses dir, so dir is pointed at the new folder first.
        dir = later;
        write("widget.xml", "<FrameElement layout_width='20px' layout_height='20px' />");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        UIElementGroup root = top(host);
        assertTrue(root instanceof FrameElement);
        // The empty frame replaces the default widget, so no calendar element remains.
        assertEquals(0, root.getChildCount());
        assertFalse(host.hasCalendarElements());
    }
}
