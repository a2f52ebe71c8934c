/*
 * Wraps an Android AttributeSet and exposes each attribute's name and raw string value by index,
 * so TextElement reads attributes in declaration order.
 */
package app.selravio.launcher.widgetdiy.canvas;

import android.util.AttributeSet;

public class UIAttributeSet {
	private AttributeSet attributes;
	
	public UIAttributeSet(AttributeSet attributes) {
		this.attributes = attributes;
	}
	
	public int attributeCount() {
		return attributes.getAttributeCount();
	}
	
	public String attributeName(int index) {
		return attributes.getAttributeName(index);
	}
	
	public String attributeValue(int index) {
		return attributes.getAttributeValue(index);
	}
}
