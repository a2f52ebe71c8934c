/*
 * Draws a string inside a canvas element, laying it out with Android text layouts and placing it
 * by gravity. Either constructor turns attributes into setter calls, and the setters store state
 * and drop the cached layout when it no longer fits. onMeasure builds or reuses mLayout from the
 * measure specs, onLayout calls fixGravity to compute the offsets mDesiredLeft and mDesiredTop,
 * and onDraw clips to the padding, shifts by those offsets and draws. Text that
 * BoringLayout.isBoring accepts is laid out with BoringLayout; other text uses StaticLayout or an
 * ellipsized static layout.
 */
package app.selravio.launcher.widgetdiy.canvas;

import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.BoringLayout;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import app.selravio.launcher.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.DensityUtil;
import unnamed.Logger;
import unnamed.StaticLayoutHelper;
import unnamed.UIElementHost;

/**
 * Text element whose layout is built lazily during measuring and whose colour follows the host's
 * drawable state.
 */
public class TextElement extends AbstractUIElement {

    /**
     * Case transform that fixText applies when text is set. Only the UIAttributeSet constructor
     * selects it, so a textCaps attribute must come before text to affect that text.
     */
    enum TextCaps {
        NORMAL,
        UPPER,
        LOWER,
        TITLE,
        CAPITALIZE
    }

    /**
     * Shared by measuring, layout building and drawing; its size and typeface shape every layout,
     * so changing them must drop mLayout.
     */
    protected final TextPaint mPaint;
    /**
     * Resolved against the host's drawable state into mCurTextColor, which onDraw puts on the
     * paint just before drawing.
     */
    private ColorStateList mTextColor;
    protected int mCurTextColor; 
    /**
     * Holds the text after the case transform; setText maps null to "", so this is never null.
     */
    protected CharSequence mText = ""; 
    /**
     * Null means no layout yet or a discarded one; the next onMeasure builds a fresh one.
     */
    private Layout mLayout;
    private TextCaps mTextCaps = TextCaps.NORMAL; 

    /**
     * Sentinel compared by identity, meaning the boring metrics have not been computed yet; null
     * instead means the text is not boring.
     */
    private static final BoringLayout.Metrics UNKNOWN_BORING = new BoringLayout.Metrics();
    /**
     * Last metrics returned by isBoring, passed back into it so the object can be reused.
     */
    private BoringLayout.Metrics mBoring;
    /**
     * BoringLayout kept so replaceOrMake can refill it instead of allocating a new one.
     */
    private BoringLayout mSavedLayout;
    /**
     * Gravity bits; 0 falls to the default branches in fixGravity, giving left and top placement.
     */
    private int mGravity = 0;
    private TextUtils.TruncateAt mEllipsize;
    private int mMaxLines = Integer.MAX_VALUE;
    /**
     * mMaxLines as it stood when the layout was last built; onMeasure compares the two to detect a
     * setMaxLines call.
     */
    private int mOldMaxLines = Integer.MAX_VALUE;
    /**
     * Draw offsets set by fixGravity and applied in onDraw.
     */
    private int mDesiredLeft = 0;
    private int mDesiredTop = 0;

    private float mLineSpacingMult = 1.0f;
    private float mLineSpacingAdd = 0.0f;
    private boolean mIncludeFontPadding = true;

    private Layout.Alignment mLayoutAlignment = Layout.Alignment.ALIGN_NORMAL;

    public TextElement(UIElementHost host) {
        // The null cast selects the AttributeSet overload rather than the UIAttributeSet one.
        this(host, (AttributeSet) null);
    }

    public TextElement(UIElementHost aHost, AttributeSet attrs) {
        super(aHost, attrs);
        mPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mPaint.density = getResources().getDisplayMetrics().density;
        
        // Black is the default and is set first, so a textColor attribute read below replaces it.
        setTextColor(ColorStateList.valueOf(0xFF000000));

        // getIndexCount counts only the attributes actually present, so the loop never sees absent
        // ones.
        final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.TextElement, 0, 0);

        final int indexCount = a.getIndexCount();
        for (int i = 0; i < indexCount; ++i) {
            final int attr = a.getIndex(i);
            switch (attr) {
            case 0: // textSize
                // -1 marks a missing value; a size of 0 is still applied.
                int size = a.getDimensionPixelSize(attr, -1);
                if (size >= 0) {
                    setRawTextSize(size);
                }
                break;
            case 1: // textColor
                ColorStateList colors = a.getColorStateList(attr);
                if (colors != null)
                    setTextColor(colors);
                break;
            case 3: // maxLines
                int maxlines = a.getInt(attr, -1);
                // Zero or negative values are ignored, leaving the line count unlimited.
                if (maxlines > 0) {
                    setMaxLines(maxlines);
                }
                break;
            case 2: // ellipsize
                int ellipsize = a.getInt(attr, -1);
                // Values not listed, including the -1 default, leave mEllipsize null; the marquee
                // value only logs a warning.
                switch (ellipsize) {
                case 1: 
                    setEllipsize(TextUtils.TruncateAt.START);
                    break;
                case 2: 
                    setEllipsize(TextUtils.TruncateAt.MIDDLE);
                    break;
                case 3: 
                    setEllipsize(TextUtils.TruncateAt.END);
                    break;
                case 4: 
                    Logger.logWarning("TextElement", "Marquee ellipsize is not supported");
                    break;
                }
                break;
            }
        }
        // The TypedArray must be recycled once all values have been read.
        a.recycle();
    }

    public TextElement(UIElementHost aHost, UIAttributeSet attrs) {
        super(aHost, attrs);
        mPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mPaint.density = getResources().getDisplayMetrics().density;

        setTextColor(ColorStateList.valueOf(0xFF000000));

        // Attributes are applied in declaration order, so a later duplicate overrides an earlier
        // one.
        for (int i = 0, count = attrs.attributeCount(); i < count; i++) {
        	String name = attrs.attributeName(i);
            String value = attrs.attributeValue(i);
            if (name.equals("text")) {
                setText(value);
            } else if (name.equals("textSize")) {
                int size = DensityUtil.parseDimensionPixelSize(value, getResources().getDisplayMetrics());
                if (size >= 0) {
                    setRawTextSize(size);
                }
            } else if (name.equals("textColor")) {
                // Color.parseColor takes forms such as "#RRGGBB" or "#AARRGGBB"; the result
                // replaces the whole state list with one colour.
                setTextColor(Color.parseColor(value));
            } else if (name.equals("maxLines")) {
            	// A non-numeric value throws NumberFormatException out of the constructor.
            	int maxlines = Integer.valueOf(value);
                if (maxlines > 0) {
                    setMaxLines(maxlines);
                }                	
            } else if (name.equals("ellipsize")) {
            	// end | middle | start
                if ("end".equals(value)) {
                    setEllipsize(TextUtils.TruncateAt.END);
                } else if ("middle".equals(value)) {
                    setEllipsize(TextUtils.TruncateAt.MIDDLE);
                } else if ("start".equals(value)) {
                    setEllipsize(TextUtils.TruncateAt.START);
                }
            } else if (name.equals("typeface")) {
            		setTypeface(aHost.loadTypeface(value));
            } else if (name.equals("alignment")) {
            	//normal | opposite | center
            	if ("opposite".equals(value)) {
            		setTextAlignment(Layout.Alignment.ALIGN_OPPOSITE);
            	} else if ("center".equals(value)) {
            		setTextAlignment(Layout.Alignment.ALIGN_CENTER);
            	} else {
            		setTextAlignment(Layout.Alignment.ALIGN_NORMAL);
            	}
            } else if(name.equals("textCaps")) {
            	String capitalization = value;
            	try {
            		// The value is upper-cased to match the constant, so "title" selects TITLE; an
            		// unknown name is logged and the previous mode stays.
            		mTextCaps = TextCaps.valueOf(capitalization.toUpperCase());
            	} catch (IllegalArgumentException e) {
            		Logger.logError("AbstractUIElement", "TextElement:", e);
            	}
            } else if(TextUtils.equals(name, "gravity")) {
            	int gravity = 0;
            	// Tokens are split on '|' and ORed, so "right|bottom" gives RIGHT|BOTTOM. "center"
            	// assigns rather than ORs and so discards earlier tokens; unknown tokens are
            	// skipped.
            	String vs[] = value.split("\\|");
            	for(String v : vs) {
                	if("left".equals(v)) {
                		gravity |= Gravity.LEFT;
                	} else if("top".equals(v)) {
	                gravity |= Gravity.TOP;
                	} else if("right".equals(v)) {
                	gravity |= Gravity.RIGHT;
                	} else if("bottom".equals(v)) {
                	gravity |= Gravity.BOTTOM;
                	} else if("center_horizontal".equals(v)) {
                	gravity |= Gravity.CENTER_HORIZONTAL;
                	} else if("center_vertical".equals(v)) {
                	gravity |= Gravity.CENTER_VERTICAL;
                	} else if("center".equals(v)) {
                	gravity = Gravity.CENTER;
                	}
            	}
            	setGravity(gravity);
            }
        }
    }

    /**
     * Returns the widest line rounded up, but only if every line except the last ends in '\n',
     * which means nothing wrapped; otherwise returns -1 so callers fall back to other measures.
     * For example, lines of 40.2 and 55.1 px give 56. Requires mLayout to be non-null.
     */
    private int getDesiredWidth() {
        int currentLine;
        float currentWidth = 0;

        int lineCount = mLayout.getLineCount();
        CharSequence test = mLayout.getText();

        for (currentLine = 0; currentLine < lineCount - 1; currentLine++) {
            if (test.charAt(mLayout.getLineEnd(currentLine) - 1) != '\n')
                return -1;
        }

        for (currentLine = 0; currentLine < lineCount; currentLine++)
            currentWidth = Math.max(currentWidth, mLayout
                    .getLineWidth(currentLine));

        return (int) Math.ceil(currentWidth);
    }

    private int getDesiredHeight() {
        if (mLayout == null) {
            return 0;
        }

        int padding = getPaddingTop() + getPaddingBottom();
        // getLineTop(n) is the bottom of line n-1, so with 5 lines and mMaxLines 2 this measures
        // the first two lines only.
        int desired = Math.min(mMaxLines, mLayout.getLineCount());
        return mLayout.getLineTop(desired) + padding;
    }

    private void makeNewLayout(int aWidth, BoringLayout.Metrics aBoring,
            int aEllipsizedWidth, boolean aBringIntoView) {
        int width = aWidth;
        // A content width goes negative when the padding exceeds an AT_MOST size; layouts cannot
        // take a negative width.
        if (width < 0) {
            width = 0;
        }
        // Recording the line limit here tells onMeasure that the current layout reflects it.
        mOldMaxLines = mMaxLines;
        boolean ellipsize =  mEllipsize != null;
        mLayout = makeSingleLayout(width, aBoring, aEllipsizedWidth,
                mLayoutAlignment, ellipsize, mEllipsize, aBringIntoView);
    }

    /**
     * Chooses the layout class. Boring text that fits both the width and, when ellipsizing, the
     * ellipsis width gets a plain BoringLayout. Boring text that fits the width but not the
     * ellipsis width gets an ellipsized BoringLayout. Everything else gets an ellipsized
     * multi-line layout capped at mMaxLines when an ellipsize mode is set, or a plain StaticLayout
     * otherwise. For example, a 120 px boring string in 100 px with END falls through to the
     * helper.
     */
    private Layout makeSingleLayout(int wantWidth, BoringLayout.Metrics boring,
            int ellipsisWidth, Layout.Alignment alignment, boolean shouldEllipsize,
            TextUtils.TruncateAt effectiveEllipsize, boolean useSaved) {
        Layout result = null;

        BoringLayout.Metrics boringMetrics = boring;
        // Metrics are computed here only when the caller passed the sentinel; a caller-supplied
        // null skips straight to the static paths.
        if (boring == UNKNOWN_BORING) {
            boringMetrics = BoringLayout.isBoring(mText, mPaint, mBoring);
            if (boringMetrics != null) {
                mBoring = boringMetrics;
            }
        }

        if (boringMetrics != null) {
            if (boringMetrics.width <= wantWidth
                    && (effectiveEllipsize == null || boringMetrics.width <= ellipsisWidth)) {
                if (useSaved && mSavedLayout != null) {
                    result = mSavedLayout.replaceOrMake(mText, mPaint, 
                            wantWidth, alignment, mLineSpacingMult, mLineSpacingAdd,
                            boringMetrics, mIncludeFontPadding);
                } else {
                    result = BoringLayout.make(mText, mPaint,
                            wantWidth, alignment, mLineSpacingMult, mLineSpacingAdd, 
                            boringMetrics, mIncludeFontPadding);
                }

                if (useSaved) {
                    // Stores the layout so later rebuilds on the reuse path can refill it.
                    mSavedLayout = (BoringLayout) result;
                }
            } else if (shouldEllipsize && boringMetrics.width <= wantWidth) {
                if (useSaved && mSavedLayout != null) {
                    result = mSavedLayout.replaceOrMake(mText, mPaint,
                            wantWidth, alignment, mLineSpacingMult, mLineSpacingAdd,
                            boringMetrics, mIncludeFontPadding, effectiveEllipsize,
                            ellipsisWidth);
                } else {
                    result = BoringLayout.make(mText, mPaint,
                            wantWidth, alignment, mLineSpacingMult, mLineSpacingAdd, 
                            boringMetrics, mIncludeFontPadding, effectiveEllipsize,
                            ellipsisWidth);
                }
            } else if (shouldEllipsize) {
                result = StaticLayoutHelper.createEllipsizedLayout(mText, 0, mText.length(),
                        mPaint, wantWidth,
                        alignment, mLineSpacingMult,
                        mLineSpacingAdd, mIncludeFontPadding,
                        effectiveEllipsize, ellipsisWidth, mMaxLines);
            } else {
                result = new StaticLayout(mText, mPaint,
                        wantWidth, alignment, mLineSpacingMult,
                        mLineSpacingAdd, mIncludeFontPadding);
            }
        } else if (shouldEllipsize) {
            result = StaticLayoutHelper.createEllipsizedLayout(mText, 0, mText.length(),
                    mPaint, wantWidth, alignment, mLineSpacingMult, mLineSpacingAdd,
                    mIncludeFontPadding, effectiveEllipsize, ellipsisWidth, mMaxLines);
        } else {
            result = new StaticLayout(mText, mPaint,
                    wantWidth, alignment, mLineSpacingMult, mLineSpacingAdd, mIncludeFontPadding);
        }

        return result;
    }

    private void resetAndSaveLayout() {
        // Keeps a BoringLayout for reuse only when none is saved yet, then clears the metrics so
        // they are recomputed with the new text or paint.
        if (mLayout instanceof BoringLayout && mSavedLayout == null) {
            mSavedLayout = (BoringLayout) mLayout;
        }
        mLayout = null;
        mBoring = null;
    }

    /**
     * Called after the text changes. For a fixed or match-parent width, the layout is rebuilt at
     * once at its old width. A fixed height then needs only a redraw, and other heights need a new
     * layout pass only if the text height changed. A wrap-content width drops the layout so
     * onMeasure can size it again. Assumes layout params exist once a layout does.
     */
    private void checkForRelayout() {
        if (mLayout == null) {
            return;
        }

        ViewGroup.LayoutParams params = getLayoutParams();
        if (params.width != ViewGroup.LayoutParams.WRAP_CONTENT) {
            int oldht = mLayout.getHeight();
            int want = mLayout.getWidth();

            makeNewLayout(want, UNKNOWN_BORING, want, false /* bring into view */);
            fixGravity();

            if (params.height != ViewGroup.LayoutParams.WRAP_CONTENT && 
            	params.height != ViewGroup.LayoutParams.MATCH_PARENT) {
                invalidate();
                return;
            }

            if (mLayout.getHeight() == oldht) {
                invalidate();
                return;
            }
            requestLayout();
            invalidate();
        } else {
            recreateLayout();
        }
    }

    private void recreateLayout() {
        // With no layout yet there is nothing to discard; the first onMeasure builds one.
        if (mLayout == null) {
            return;
        }
        resetAndSaveLayout();
        requestLayout();
        invalidate();
    }

    private void updateTextColors() {
        // Falls back to 0 (transparent) when no state in the list matches, and redraws only on a
        // real change.
        int color = mTextColor.getColorForState(mHost.getDrawableState(), 0);
        if (color != mCurTextColor) {
            mCurTextColor = color;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mLayout == null)
            return;

        // The count is taken before save, so restoreToCount undoes the save, clip and translate
        // together.
        final int saveCount = canvas.getSaveCount();
        canvas.save();

        mPaint.setColor(mCurTextColor);
        // Clip bounds are in the element's own coordinates, so the right and bottom edges are size
        // minus padding.
        canvas.clipRect(
        		(float) getPaddingLeft(),
        		(float) getPaddingTop(),
        		(float)(getRight() - getLeft() - getPaddingRight()), 
        		(float)(getBottom() - getTop() - getPaddingBottom())
        );
        canvas.translate(mDesiredLeft, mDesiredTop);

        mLayout.draw(canvas);

        canvas.restoreToCount(saveCount);
    }

    /**
     * Width: EXACTLY takes the spec. Otherwise it uses the existing layout's unwrapped width (when
     * not ellipsizing), then the boring width, then Layout.getDesiredWidth, adds horizontal
     * padding, and AT_MOST clamps the sum. For example, 80 px text with 8 px padding each side
     * under AT_MOST 90 gives width 90 and content width 74. Height is the spec size or the height
     * of the visible lines.
     */
    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int widthMode = View.MeasureSpec.getMode(widthSpec);
        int heightMode = View.MeasureSpec.getMode(heightSpec);
        int widthSize = View.MeasureSpec.getSize(widthSpec);
        int heightSize = View.MeasureSpec.getSize(heightSpec);

        int width;
        int height;

        BoringLayout.Metrics boring = UNKNOWN_BORING;
        int des = -1;
        boolean fromexisting = false;

        int left = getPaddingLeft();
        int right = getPaddingRight();

        if (widthMode == View.MeasureSpec.EXACTLY) {
            width = widthSize;
        } else {
            if (mLayout != null && mEllipsize == null) {
                des = getDesiredWidth();
            }

            if (des < 0) {
                boring = BoringLayout.isBoring(mText, mPaint, mBoring);
                if (boring != null) {
                    mBoring = boring;
                }
            } else {
                fromexisting = true;
            }

            if (boring == null || boring == UNKNOWN_BORING) {
                if (des < 0) {
                    // Width of the whole text laid out with no wrapping, used when it is not
                    // boring.
                    des = (int) Math.ceil(Layout.getDesiredWidth(mText, mPaint));
                }

                width = des;
            } else {
                width = boring.width;
            }

            width += left + right;

            if (widthMode == View.MeasureSpec.AT_MOST) {
                width = Math.min(widthSize, width);
            }
        }

        // The content width serves both as the layout width and as the ellipsis width.
        int want = width - left - right;
        int unpaddedWidth = want;
  
        if (mLayout == null) {
            makeNewLayout(want, boring, unpaddedWidth, false /* bring into view */);
        } else {
            boolean layoutChanged = (mLayout.getWidth() != want) || (mLayout.getEllipsizedWidth() != unpaddedWidth);

            // Widening in place is allowed only when no ellipsis is involved and the text cannot
            // rewrap: a boring layout, or an unwrapped width that already fits.
            boolean widthChanged = (mEllipsize == null) && (want > mLayout.getWidth()) 
            					&& (mLayout instanceof BoringLayout 
            					|| (fromexisting && des >= 0 && des <= want));

            boolean maxLinesChanged = (mMaxLines != mOldMaxLines); 

            if (layoutChanged || maxLinesChanged) {
                // A line-limit change always forces a rebuild, since increaseWidthTo keeps the old
                // lines.
                if (!maxLinesChanged && widthChanged) {
                    mLayout.increaseWidthTo(want);
                } else {
                    makeNewLayout(want, boring, unpaddedWidth, false /* bring into view */);
                }
            } 
        }

        if (heightMode == View.MeasureSpec.EXACTLY) {
            height = heightSize;
        } else {
            height = getDesiredHeight();
            if (heightMode == View.MeasureSpec.AT_MOST) {
                height = Math.min(heightSize, height);
            }
        }

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(int l, int t, int r, int b) {
    	// Offsets depend on the final bounds, which are known only now.
    	fixGravity();
    }

    @Override
    public void drawableStateChanged() {
        // A single-colour list has no states to react to.
        if (mTextColor != null && mTextColor.isStateful()) {
            updateTextColors();
        }
    }

    // public interface
    

    public void setRawTextSize(float size) {
        // The size is in pixels and goes straight to the paint with no unit conversion.
        if (mPaint.getTextSize() != size) {
            mPaint.setTextSize(size);
            recreateLayout();
        }
    }
    
    
    public void setTextAlignment(Layout.Alignment align) {
    	if(mLayoutAlignment == align) return;
        mLayoutAlignment = align;
        recreateLayout();
    }

    public void setTextColor(int color) {
        mTextColor = ColorStateList.valueOf(color);
        updateTextColors();
    }

    public void setTextColor(ColorStateList colors) {
        if (colors == null) {
            throw new NullPointerException();
        }
        mTextColor = colors;
        updateTextColors();
    }

    public void setEllipsize(TextUtils.TruncateAt ellipsis) {
        // null turns ellipsizing off; any change drops the layout because the layout class may
        // differ.
        if (mEllipsize != ellipsis) {
            mEllipsize = ellipsis;
            recreateLayout();
        }
    }

    public void setMaxLines(int maxlines) {
        if (mMaxLines != maxlines) {
            // The layout is kept; onMeasure sees mMaxLines differ from mOldMaxLines and rebuilds.
            mMaxLines = maxlines;
            requestLayout();
            invalidate();
        }
    }

    public void setTypeface(Typeface tf) {	
        if (mPaint.getTypeface() != tf) {
            mPaint.setTypeface(tf);
            if (mLayout != null) {
                recreateLayout();
            }
        }
    }

    public void setText(CharSequence text) {
        if(text == null) text = "";
        // Compares against the transformed text, so under UPPER, "abc" then "ABC" skips the second
        // call, while repeating "abc" still relayouts.
        if (TextUtils.equals(mText, text))
            return;	

		// toString discards any spans, so styling in the CharSequence is lost.
		fixText(text.toString());
        checkForRelayout();
    }
    
    /**
     * Applies mTextCaps using the default locale's case rules.
     */
    private void fixText(String text) {
        switch(mTextCaps) {
        case NORMAL:
            mText = text;
            break;
        case UPPER:
            mText = text.toUpperCase();
            break;
        case LOWER:
            mText = text.toLowerCase();
            break;
        case CAPITALIZE:
            // Make the first letter upper case
            if (text.isEmpty()) {
                mText = text;
                break;
            }
            // "hELLO wORLD" becomes "Hello world"; only the very first character is upper-cased.
            mText = text.substring(0, 1).toUpperCase() 
            + text.substring(1).toLowerCase();
            break;
        case TITLE: 
            // Make the upper case for all first letter of words
            StringBuffer sb = new StringBuffer();
            // Without UNICODE_CASE, this pattern only matches runs of ASCII letters, so "hello
            // WORLD o'neil" becomes "Hello World O'Neil" and non-letter characters stay in place.
            Matcher mc = Pattern.compile("([a-z])([a-z]*)", Pattern.CASE_INSENSITIVE).matcher(text);
            while (mc.find()) {
                mc.appendReplacement(sb, mc.group(1).toUpperCase() 
                    + mc.group(2).toLowerCase());
            }
            mText = mc.appendTail(sb).toString();
            break;
        }
    }
    
    public void setGravity(int gravity) {
        // Returning early keeps an unchanged gravity from causing a redraw.
        if(mGravity == gravity) {
            return;
        } 
        mGravity = gravity;
        // The offsets themselves are computed in fixGravity before the redraw.
        fixGravity();
        invalidate();
    }
    
    /**
     * Computes the draw offsets from the element's bounds and padding. The horizontal offset uses
     * the unwrapped width, the boring width or the desired width, capped at the layout width; the
     * vertical offset uses the height of the visible lines. For example, with no padding, a 100 px
     * wide element and 60 px of text, RIGHT gives 40 and CENTER_HORIZONTAL gives 20.
     */
    public void fixGravity() {
        if(mLayout == null) return;
        final int padding_left = getPaddingLeft();
        final int padding_right = getPaddingRight();
        final int padding_top = getPaddingTop();
        final int padding_bottom = getPaddingBottom();
        final int w = getRight() - getLeft() - padding_right;
        final int h = getBottom() - getTop() - padding_bottom;

        int actualWidth = -1;
        int desiredWidth = getDesiredWidth();
        int desiredHeight = getDesiredHeight() - padding_top - padding_bottom;

        BoringLayout.Metrics boring = UNKNOWN_BORING;
        // Boring metrics are looked up only when the lines wrapped and no unwrapped width exists.
        if (desiredWidth < 0) {
            boring = BoringLayout.isBoring(mText, mPaint, mBoring);
        }

        if (boring != null && boring != UNKNOWN_BORING) {
            actualWidth = boring.width;
        } else if (desiredWidth < 0) {
            actualWidth = (int) Math.ceil(Layout.getDesiredWidth(mText, mPaint));
        } else {
            actualWidth = desiredWidth;
        }
        // Wrapped or clipped text can never be wider than the layout itself.
        actualWidth = Math.min(actualWidth, mLayout.getWidth());

        switch(mGravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
        case Gravity.CENTER_HORIZONTAL:
            mDesiredLeft = padding_left + (w - getPaddingLeft() - actualWidth) / 2;
            break;
        case Gravity.RIGHT:
            mDesiredLeft = w - actualWidth;
            break;
        default:
        		mDesiredLeft = padding_left;
            break;
        }

        switch(mGravity & Gravity.VERTICAL_GRAVITY_MASK) {
        case Gravity.CENTER_VERTICAL:
            mDesiredTop = padding_top + (h - getPaddingTop() - desiredHeight) / 2;
            break;
        case Gravity.BOTTOM:
            mDesiredTop = h - desiredHeight;
            break;
        default:
        		mDesiredTop = padding_top;
            break;
        }
    }

}
