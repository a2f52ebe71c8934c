package unnamed;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Describes the current desktop for a shared theme. The parts added in turn (desktop settings,
 * icon resource, theme id) become the lines of "descriptor.txt", in a zip that build() writes
 * to the cache folder.
 */
public class ThemeDescriptor {
    private static final String TAG = "ThemeDescriptor";

    private final Context context;
    private final String themeName;
    private final List<String> parts = new ArrayList<String>();

    public ThemeDescriptor(Context context, String themeName) {
        this.context = context;
        this.themeName = themeName;
    }

    /**
     * A null part is kept as an empty line.
     */
    public void add(String part) {
        parts.add(part == null ? "" : part);
    }

    /**
     * Writes the zip and returns its path, or null when it cannot be written.
     */
    public String build() {
        File zip = new File(context.getCacheDir(), "theme_descriptor.zip");
        StringBuilder text = new StringBuilder();
        text.append(themeName).append('\n');
        for (String part : parts) {
            text.append(part).append('\n');
        }
        ZipOutputStream out = null;
        try {
            out = new ZipOutputStream(new FileOutputStream(zip));
            out.putNextEntry(new ZipEntry("descriptor.txt"));
            out.write(text.toString().getBytes(Charset.forName("UTF-8")));
            out.closeEntry();
        } catch (IOException e) {
            Logger.logTaggedError(TAG, "build", e);
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignore) {
                }
            }
        }
        return zip.getAbsolutePath();
    }
}
