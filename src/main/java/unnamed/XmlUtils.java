package unnamed;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

public class XmlUtils {

	/**
	 * Moves the parser to the document's first start tag, which must be named tag.
	 *
	 * @throws XmlPullParserException when there is no start tag or it has another name
	 */
	public static void seekStartTag(XmlPullParser parser, String tag)
			throws XmlPullParserException, IOException {
		int type;
		while ((type = parser.next()) != XmlPullParser.START_TAG
				&& type != XmlPullParser.END_DOCUMENT) {
		}
		if (type != XmlPullParser.START_TAG) {
			throw new XmlPullParserException("No start tag found");
		}
		if (!tag.equals(parser.getName())) {
			throw new XmlPullParserException("Unexpected start tag: found " + parser.getName()
					+ ", expected " + tag);
		}
	}
}
