package app.core;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * An XML file read into a DOM; document is null when the file can't be read or parsed.
 */
public final class XmlFile {
    public final Document document;

    public XmlFile(File file) {
        Document parsed = null;
        try {
            parsed = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
        } catch (Exception e) {
            // unreadable or not XML
        }
        this.document = parsed;
    }

    /**
     * The text of the element at path ("root/child/leaf", from the document element), or null
     * when there is no such element.
     */
    public String getValue(String path) {
        if (document == null) {
            return null;
        }
        String[] names = path.split("/");
        Element element = document.getDocumentElement();
        if (element == null || !element.getTagName().equals(names[0])) {
            return null;
        }
        for (int i = 1; i < names.length && element != null; i++) {
            Element next = null;
            for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
                if (child instanceof Element && ((Element) child).getTagName().equals(names[i])) {
                    next = (Element) child;
                    break;
                }
            }
            element = next;
        }
        return element != null ? element.getTextContent().trim() : null;
    }
}
