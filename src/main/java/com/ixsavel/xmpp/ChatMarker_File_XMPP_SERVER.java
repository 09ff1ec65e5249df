/*
 * Holds an extension element whose only data is an id. toXML writes it as an empty element
 * carrying its namespace and the XML-escaped id, which stays empty until setIdValue is called.
 * Example: name "received", namespace N and id m1 give <received xmlns='N' id='m1' ></received>.
 */
package com.ixsavel.xmpp;

import org.jivesoftware.smack.packet.DefaultExtensionElement;
import org.jivesoftware.smack.util.StringUtils;

public class ChatMarker_File_XMPP_SERVER extends DefaultExtensionElement {

	private String ElementName;
	private Boolean isAnyAttribute = false;
	private String IdValue = "";

	public ChatMarker_File_XMPP_SERVER(String elementName, String namespace, Boolean isAnyAttribute) {
		super(elementName, namespace);
		ElementName = elementName;
		this.isAnyAttribute = isAnyAttribute;
	}
	@Override
	public String toXML() {
		StringBuilder builder  = new StringBuilder();
		String strIdValue = "id='"+StringUtils.escapeForXml(getIdValue())+"'";
		builder.append("<" + ElementName+" xmlns='"+getNamespace()+"' "+strIdValue+" >");
		builder.append("</" + ElementName + ">");
		return builder.toString();
	}

	public String getIdValue() {
		return IdValue;
	}

	public void setIdValue(String idValue) {
		IdValue = idValue;
	}
}
