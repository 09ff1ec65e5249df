/*
 * Turns an incoming extension element into a StandardExtensionElement with the same name and
 * namespace. When the element name matches MyXMPP.MARKER_DATA, ignoring case, its url, type and
 * duration attributes are copied. The parser is then stepped once, and whatever text sits at that
 * position becomes the element text.
 */
package com.ixsavel.xmpp;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.StandardExtensionElement;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Extension_Provider_XMPP_SERVER extends ExtensionElementProvider<StandardExtensionElement> {

    @Override
    public StandardExtensionElement parse(XmlPullParser parser, int initialDepth) throws XmlPullParserException, IOException, SmackException {

        StandardExtensionElement.Builder os = StandardExtensionElement.builder(parser.getName(), parser.getNamespace());
        // Other element names keep no attributes, only the name, namespace and text.
        if (parser.getName().equalsIgnoreCase(MyXMPP.MARKER_DATA)) {
            final String verb = parser.getAttributeValue(null, "url");
            final String encryption_type = parser.getAttributeValue(null, "type");
            final String audioTime = parser.getAttributeValue(null, "duration");

            // A missing attribute becomes an empty string, so a marker element always carries all
            // three attributes.
            final String type = (encryption_type == null) ? "" : encryption_type;
            final String duration = (audioTime == null) ? "" : audioTime;
            final String url = (verb == null) ? "" : verb;

            os.addAttribute("url", url);

            os.addAttribute("type", type);

            os.addAttribute("duration", duration);

        }

        // Advance to the element's text content
        parser.next();

        final String text = parser.getText();

        // getText gives null when the next event is a tag rather than text, for example on an
        // empty element.
        if(text == null) {
            os.setText("");
        }else {
            os.setText(parser.getText());
        }

        parser.getName();

        return os.build();
    }
}
