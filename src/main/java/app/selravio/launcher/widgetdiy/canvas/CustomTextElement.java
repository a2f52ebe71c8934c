/*
 * Splits one string across a row of TextElement children and highlights one child as selected. The
 * UIAttributeSet constructor reads the colors, backgrounds, element type and optional fixed
 * segment lengths. setText cuts the text into those lengths or, when none are given, into roughly
 * equal parts, one per child. setSelected first resets every child to the unselected color and
 * background, then gives the chosen child the selected ones. Every child is cast to TextElement,
 * so the group must hold only text elements.
 */
package app.selravio.launcher.widgetdiy.canvas;

import android.graphics.Color;
import android.util.AttributeSet;

import unnamed.BaseDrawable;
import unnamed.SolidColorDrawable;
import unnamed.UIElementHost;
import unnamed.WidgetElementType;

public class CustomTextElement extends LinearElement {

	private static final String TAG = "CustomTextElement";
	/**
	 * Stays UNKNOWN when the type attribute is absent or matches no WidgetElementType constant
	 * after upper-casing.
	 */
	private WidgetElementType mType = WidgetElementType.UNKNOWN;
	private int mSelectedColor;

	private int mUnselectColor;
	private BaseDrawable mSelectedBackground;
	private BaseDrawable mUnselectBackground;
	/**
	 * Null unless textElementsLength is given; setText uses whether it is set to choose between
	 * fixed and even splitting.
	 */
	private int[] mTextElementsLength;
	/**
	 * Holds the selectIndex attribute until setSelected replaces it with the index it was last
	 * given.
	 */
	private int mSelectIndex;

	public CustomTextElement(UIElementHost host) {
		this(host, (AttributeSet) null);
	}

	public CustomTextElement(UIElementHost host, AttributeSet attrs) {
		super(host, attrs);

	}

	public CustomTextElement(UIElementHost host, UIAttributeSet attrs) {
		super(host, attrs);

		int attributeCount = attrs.attributeCount();
		for (int i = 0; i < attributeCount; i++) {
			String name = attrs.attributeName(i);
			String value = attrs.attributeValue(i);
			if (name.equals("selectedColor")) {
				mSelectedColor = Color.parseColor(value);

			} else if (name.equals("unSelectColor")) {
				mUnselectColor = Color.parseColor(value);

			} else if (name.equals("selectIndex")) {
				mSelectIndex = Integer.parseInt(value);
			} else if (name.equals("type")) {
				try {
					mType = WidgetElementType.valueOf(value.toUpperCase());
				} catch (IllegalArgumentException e) {
					mType = WidgetElementType.UNKNOWN;
				}
			} else if (name.equals("selectedBackground")) {
				// A value starting with # is parsed as a literal color; any other value is looked
				// up through host.findElement.
				if (value.startsWith("#")) {
					mSelectedBackground = new SolidColorDrawable();
					((SolidColorDrawable) mSelectedBackground).setColor(Color.parseColor(value));
				} else {
					mSelectedBackground = host.findElement(value);
				}
			} else if (name.equals("unSelectBackground")) {
				if (value.startsWith("#")) {
					mUnselectBackground = new SolidColorDrawable();
					((SolidColorDrawable) mUnselectBackground).setColor(Color.parseColor(value));
				} else {
					mUnselectBackground = host.findElement(value);
				}

			} else if (name.equals("textElementsLength")) {
				if (!value.contains("|")) {
					// a single value has no "|", append one so the split below still works
					value += "|";
				}
				// For "3|2" this yields [3, 2]. For "4", the appended bar gives "4|", and split
				// drops the trailing empty string, so the array is [4].
				String[] values = value.split("\\|");
				mTextElementsLength = new int[values.length];
				for (int j = 0; j < values.length; j++) {
					mTextElementsLength[j] = Integer.parseInt(values[j]);
				}
			}
		}

	}

	@Override
	public WidgetElementType getType() {
		
		return mType;
	}

	/**
	 * Returns false for an out-of-range index. The background is changed only when one is
	 * configured; otherwise the child keeps its own.
	 */
	public boolean setUnSelecteChild(int index) {
		if (index > (getChildCount() - 1) || index < 0) {
			return false;
		}
		TextElement textElement = (TextElement) getChildAt(index);
		textElement.setTextColor(mUnselectColor);
		if (mUnselectBackground != null) {
			textElement.setBackground(mUnselectBackground);
		}
		return true;
	}

	public void setText(String text) {
		if (mTextElementsLength != null) {
			String[] strings = new String[mTextElementsLength.length + 1];// the last one holds the
																			// remaining text
			int before = 0;
			// With lengths [2, 3] and text "abcdefg" the entries are "ab", "cde" and "fg". For
			// "abc" the second length runs past the end, so the method returns and no child is
			// changed.
			for (int i = 0; i < mTextElementsLength.length; i++) {
				if (before + mTextElementsLength[i] > text.length()) {
					return;
				}
				strings[i] = text.substring(before, before + mTextElementsLength[i]);
				before += mTextElementsLength[i];
			}
			// When the lengths use up the whole text, the last entry stays null.
			if (before < text.length()) {// still has data left ;
				strings[strings.length - 1] = text.substring(before);
			}

			setChildText(strings);
		} else {
			setChildText(text);
		}

	}

	private void setChildText(String[] strings) {
		int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			if (i >= strings.length) {// there may be more child elements than
										// textElementsLength entries
				break;
			}
			TextElement textElement = (TextElement) getChildAt(i);
			textElement.setText(strings[i]);

		}
	}

	private void setChildText(String text) {
		int childCount = getChildCount();
		int avgLength = text.length() / childCount;
		// Raising a zero average to 1 covers text shorter than the child count. For example, "ab"
		// over 3 children sets "a" and "b", then the check below stops before the third child,
		// which keeps its old text.
		if (avgLength == 0) {
			avgLength += 1;
		}

		for (int i = 0; i < childCount; i++) {
			TextElement textElement = (TextElement) getChildAt(i);

			if ((i + 1) * avgLength > text.length()) {
				break;
			}
			// The last child takes all the remaining characters, so "abcdefg" over 3 children
			// gives "ab", "cd" and "efg".
			int end = i == childCount - 1 ? text.length() : (i + 1) * avgLength;
			textElement.setText(text.substring(i * avgLength, end));
		}
	}

	public void setSelected(int i) {
		if (i > (getChildCount() - 1) || i < 0) {
			return;
		}
		// Resetting all children first leaves at most one child in the selected style; an
		// out-of-range i has already returned above without touching any child.
		for (int j = 0; j < getChildCount(); j++) {
			setUnSelecteChild(j);
		}
		TextElement textElement = (TextElement) getChildAt(i);
		textElement.setTextColor(mSelectedColor);
		if (mSelectedBackground != null) {
			textElement.setBackground(mSelectedBackground);
		}
		mSelectIndex = i;

	}
	
}
