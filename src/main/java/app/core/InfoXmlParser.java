package app.core;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Reads an info.xml answer of the update server into name/value pairs. Each element holding text
 * is named by the path of element names from the root, joined by '_' and in lower case, e.g.
 * &lt;avupdate&gt;&lt;product&gt;&lt;software&gt;&lt;version&gt;2&lt;/version&gt;... gives
 * "avupdate_product_software_version" = "2".
 */
public final class InfoXmlParser {
    public final Hashtable<String, String> values = new Hashtable<String, String>();

    public InfoXmlParser(InputStream inputStream) throws IOException, XmlPullParserException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(inputStream, null);
        ArrayList<String> path = new ArrayList<String>();
        StringBuilder text = new StringBuilder();
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                path.add(parser.getName().toLowerCase(java.util.Locale.US));
                text.setLength(0);
            } else if (event == XmlPullParser.TEXT) {
                text.append(parser.getText());
            } else if (event == XmlPullParser.END_TAG) {
                String value = text.toString().trim();
                if (value.length() > 0) {
                    values.put(join(path), value);
                }
                text.setLength(0);
                path.remove(path.size() - 1);
            }
        }
    }

    private static String join(ArrayList<String> path) {
        StringBuilder name = new StringBuilder();
        for (String part : path) {
            if (name.length() > 0) {
                name.append('_');
            }
            name.append(part);
        }
        return name.toString();
    }
}
