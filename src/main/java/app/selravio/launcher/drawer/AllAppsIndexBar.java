/*
 * Draws a vertical letter index beside a ListView whose adapter is also a SectionIndexer.
 * setListView hooks the bar to that adapter. A DataSetObserver rebuilds the labels and their
 * positions on attach and on every data change. A touch or drag maps the Y coordinate to a section
 * and scrolls the list to that section's first row. Sections from the current one through the one
 * holding the last visible row are drawn highlighted. Labels equal to a double quote or an
 * exclamation mark are drawn as icon pairs, and all others as text.
 */
package app.selravio.launcher.drawer;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

import app.selravio.launcher.R;
import app.selravio.launcher.theme.common.utils.DimenUtils;

public class AllAppsIndexBar extends View {
    private static final String TAG = "AllAppsIndexBar";
    /**
     * Together these mark the highlighted range of section indices. While both are -1, no index i
     * >= 0 can fall inside it, so nothing is highlighted.
     */
    private int currentSection = -1;
    private int lastVisibleSection = -1;

    private Object[] sections;
    private ListView listView;
    private SectionIndexer sectionIndexer;

    /**
     * Keyed by section index 0..count-1 and replaced as a whole by buildSections.
     */
    private SparseArray<IndexSection> sectionMap;

    private Paint paint;

    /**
     * Registered only after sectionIndexer is set, so it can rely on sectionIndexer and listView
     * being non-null.
     */
    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            sections = sectionIndexer.getSections();
            buildSections();
            // Resyncs the highlight with wherever the list is scrolled after the data change.
            setCurrentSectionByPosition(listView.getFirstVisiblePosition());
            invalidate();
        }
    };

    public AllAppsIndexBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    public AllAppsIndexBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public AllAppsIndexBar(Context context) {
        super(context);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        // The same 12sp value buildSections uses to offset the baselines.
        paint.setTextSize(DimenUtils.sp2px(12));
        paint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (sectionMap == null || sectionMap.size() == 0) {
            return;
        }
        int count = sectionMap.size();
        for (int i = 0; i < count; ++i) {
            IndexSection section = sectionMap.get(i);
            if (section != null) {
                // State 1 is highlighted and state 0 is dimmed. For example, with currentSection 2
                // and lastVisibleSection 4, sections 2, 3 and 4 are drawn bright.
                if (i >= currentSection && i <= lastVisibleSection) {
                    section.draw(1, canvas, paint);
                } else {
                    section.draw(0, canvas, paint);
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE: {
                final int section = getSectionForY(event.getY());
                // isSectionChanged also stores the new currentSection. It always answers true for
                // section 0, so dragging along the top keeps re-scrolling.
                if (isSectionChanged(section)) {
                    final int position = sectionIndexer.getPositionForSection(section);
                    listView.setSelection(position);
                    // animate indexer
                    listView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setCurrentSection(section);
                        }
                    }, 80);
                }
                return true;
            }

            case MotionEvent.ACTION_UP:
                return false;

            case MotionEvent.ACTION_CANCEL:
                return false;

            default:
                return true;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        buildSections();
    }

    /**
     * Divides the height into equal integer slots. For example, with height 530 and 26 sections,
     * unit is 20: y 75 gives section 3, y 525 gives 26 clamped to 25, a negative y gives 0, and y
     * at or past 530 gives 25.
     */
    private int getSectionForY(float touchY) {
        if (sections == null) {
            return 0;
        }
        int count = sections.length;
        if (count <= 1) {
            return 0;
        }
        int h = getHeight();
        int unit = h / count;
        int returnSection = 0;
        if (touchY >= 0 && touchY < h) {
            returnSection = Math.min((int) (touchY / unit), count - 1);
        } else if (touchY >= h) {
            returnSection = count - 1;
        }
        return returnSection;
    }

    /**
     * Returns whether the touch should scroll the list.
     */
    private boolean isSectionChanged(int section) {
        if (section == 0) {
            return true;
        } else {
            if (currentSection != section) {
                currentSection = section;
                return true;
            }
            return false;
        }
    }

    /**
     * Rebuilds the bar only when the indexer supplied at least one section. Otherwise the previous
     * map and positions are kept.
     */
    private void buildSections() {
        if (sections == null || sections.length == 0) {
            return;
        }
        int count = sections.length;

        sectionMap = new SparseArray<IndexSection>(count);
        for(int i = 0; i < count; ++i) {
            String str = String.valueOf(sections[i]);
            // The double-quote label is the key AllAppsView gives its recent-apps bucket, so it
            // gets the drawer_index_recent icons instead of text.
            if (str.equals("\"")) {
                DrawableSection section = new DrawableSection();
                section.normalIcon = getContext().getResources().getDrawable(R.drawable.drawer_index_recent);
                section.highlightIcon = getContext().getResources().getDrawable(R.drawable.drawer_index_recent_high_light);
                sectionMap.append(i, section);
            } else if(str.equals("!")) {
                DrawableSection section = new DrawableSection();
                section.normalIcon = getContext().getResources().getDrawable(R.drawable.drawer_index_recommend);
                section.highlightIcon = getContext().getResources().getDrawable(R.drawable.drawer_index_recommend_high_light);
                sectionMap.append(i, section);
            } else {
                TextSection section = new TextSection();
                section.text = str;
                sectionMap.append(i, section);
            }
        }

        // Before the first layout, width and height are 0 and every section sits at 0.
        // onSizeChanged runs this again with real sizes.
        final float centerX = getWidth() / 2f;
        final float textSize = DimenUtils.sp2px(12);
        // The division is done in integers before widening to float. For example, a height of 530
        // and 26 sections give 20, not 20.38.
        final float unit = getHeight() / count;
        // centerY is the text baseline. With unit 20 and a text size of 24 px, offsetY is 22, so
        // section 3 gets a baseline at 82.
        final float offsetY = (textSize + unit) / 2;

        for(int i = 0; i < count; ++i) {
            IndexSection section = sectionMap.get(i);
            section.centerX = centerX;
            section.centerY = i * unit + offsetY;
        }
    }

    /**
     * Translates a list row into its section. A negative position, such as ListView's invalid
     * position, leaves the highlight unchanged.
     */
    void setCurrentSectionByPosition(int position) {
        if (position >= 0) {
            currentSection = sectionIndexer.getSectionForPosition(position);
            int lastPos = listView.getLastVisiblePosition();
            if (lastPos >= 0) {
                lastVisibleSection = sectionIndexer.getSectionForPosition(lastPos);
            }
            invalidate();
        }
    }

    /**
     * Called from the delayed touch runnable with a section index. Negative values are ignored.
     */
    void setCurrentSection(int section) {
        if (section >= 0) {
            currentSection = section;
            int lastPos = listView.getLastVisiblePosition();
            if (lastPos >= 0) {
                lastVisibleSection = sectionIndexer.getSectionForPosition(lastPos);
            }
            postInvalidate();
        }
    }

    /**
     * The list's adapter must implement SectionIndexer, because setAdapter casts it.
     */
    public void setListView(ListView view) {
        listView = view;
        if (listView != null) {
            setAdapter(listView.getAdapter());
        } else {
            setAdapter(null);
        }
    }

    private void setAdapter(Adapter adapter) {
        // Detaches from the previous adapter so that its data changes stop rebuilding this bar.
        if (sectionIndexer != null) {
            ((Adapter) sectionIndexer).unregisterDataSetObserver(dataObserver);
        }
        if (adapter != null) {
            sectionIndexer = (SectionIndexer) adapter;
            adapter.registerDataSetObserver(dataObserver);
            // Builds the sections for the adapter's current data right away instead of waiting for
            // its first change.
            dataObserver.onChanged();
        } else {
            sectionIndexer = null;
        }
    }

    /**
     * centerX and centerY are filled in by buildSections. The state passed to draw is 0 for normal
     * and 1 for highlighted.
     */
    static abstract class IndexSection {
        float centerX;
        float centerY;
        public abstract void draw(int state, Canvas canvas, Paint paint);
    }

    static class TextSection extends IndexSection {
        String text;
        public void draw(int state, Canvas canvas, Paint paint) {
            if (!TextUtils.isEmpty(text)) {
                if (state == 0) {
                    // Dimmed labels use half-transparent white, and highlighted labels use opaque
                    // white.
                    paint.setColor(0x80ffffff);
                } else if (state == 1) {
                    paint.setColor(0xffffffff);
                }
                canvas.drawText(text, centerX, centerY, paint);
            }
        }
    }

    static class DrawableSection extends IndexSection {
        Drawable normalIcon;
        Drawable highlightIcon;
        public void draw(int state, Canvas canvas, Paint paint) {
            if (normalIcon != null && state == 0) {
                setIconBounds(normalIcon);
                normalIcon.draw(canvas);
            } else if (highlightIcon != null && state == 1) {
                setIconBounds(highlightIcon);
                highlightIcon.draw(canvas);
            }
        }

        /**
         * Centers the icon horizontally and rests its bottom edge on centerY, which is the text
         * baseline. For example, a 24x24 icon at (30, 88) gets bounds 18, 64, 42, 88.
         */
        private void setIconBounds(Drawable drawable) {
            int w = drawable.getIntrinsicWidth();
            int h = drawable.getIntrinsicHeight();
            int l = (int) (centerX - w / 2);
            int t = (int) (centerY - h);
            int r = (int) (centerX + w / 2);
            int b = (int) centerY;
            drawable.setBounds(l, t, r, b);
        }

    }
}
