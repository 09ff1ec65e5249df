package com.ixsavel.xmpp;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ChatMarker_Provider_XMPP_SERVER extends ExtensionElementProvider<ChatMarker_File_XMPP_SERVER>{

	@Override
	public ChatMarker_File_XMPP_SERVER parse(XmlPullParser parser, int arg1)
			throws XmlPullParserException, IOException, SmackException {
		ChatMarker_File_XMPP_SERVER e = new ChatMarker_File_XMPP_SERVER(parser.getName(),
				parser.getNamespace(), false);

		// Reads at the element's start tag, where Smack hands the parser over. Any failure, such
		// as an element with no attributes, yields an element with an empty id rather than an error.
		try {
			// The marker id is the first attribute of the element
			String IdValue = parser.getAttributeValue(0);
			e.setIdValue(IdValue);

		} catch (Exception e1) {
			e1.printStackTrace();
			e.setIdValue("");
		}

		return e;
	}
}
