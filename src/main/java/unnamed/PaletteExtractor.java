package unnamed;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The main colours of a picture: its pixels are sorted into coarse colour boxes (4 bits a
 * channel), and each box gives the mean colour of its pixels, the fullest box first.
 */
public class PaletteExtractor {

    private final List<int[]> boxes;

    private PaletteExtractor(List<int[]> boxes) {
        this.boxes = boxes;
    }

    public static PaletteExtractor extract(Bitmap bitmap) {
        // count, sum of red, green, blue per 4-bit box
        int[][] sums = new int[4096][];
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int pixel : pixels) {
            if ((pixel >>> 24) < 0x80) {
                continue;
            }
            int r = (pixel >> 16) & 0xff, g = (pixel >> 8) & 0xff, b = pixel & 0xff;
            int key = ((r >> 4) << 8) | ((g >> 4) << 4) | (b >> 4);
            if (sums[key] == null) {
                sums[key] = new int[4];
            }
            sums[key][0]++;
            sums[key][1] += r;
            sums[key][2] += g;
            sums[key][3] += b;
        }
        List<int[]> boxes = new ArrayList<int[]>();
        for (int[] box : sums) {
            if (box != null) {
                boxes.add(box);
            }
        }
        Collections.sort(boxes, new Comparator<int[]>() {
            @Override
            public int compare(int[] a, int[] b) {
                return b[0] - a[0];
            }
        });
        return new PaletteExtractor(boxes);
    }

    /**
     * The colour of rank index (0 the commonest), opaque; black when the picture has fewer.
     */
    public int getColor(int index) {
        if (index < 0 || index >= boxes.size()) {
            return 0xFF000000;
        }
        int[] box = boxes.get(index);
        return 0xFF000000 | ((box[1] / box[0]) << 16) | ((box[2] / box[0]) << 8) | (box[3] / box[0]);
    }
}
