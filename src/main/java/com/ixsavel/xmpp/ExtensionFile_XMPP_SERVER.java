/*
 * Builds a namespaced XML element holding an escaped text value, followed by nested elements of
 * the same kind, each written recursively in the order added. Example: name a, namespace n and
 * value x<y, with one child b in namespace m with value z, give <a xmlns="n">x&lt;y<b
 * xmlns="m">z</b></a>.
 */
package com.ixsavel.xmpp;

import java.util.ArrayList;

import org.jivesoftware.smack.packet.DefaultExtensionElement;
import org.jivesoftware.smack.util.StringUtils;

public class ExtensionFile_XMPP_SERVER extends DefaultExtensionElement {

    private String ElementName;
    private String TagValue;
    private ArrayList<ExtensionFile_XMPP_SERVER> extensionElements = new ArrayList<>();

    public ExtensionFile_XMPP_SERVER(String elementName, String namespace) {
        super(elementName, namespace);
        ElementName = elementName;
    }

    @Override
    public String toXML() {
        StringBuilder builder  = new StringBuilder();
        builder.append("<" + ElementName+" xmlns=\"" + getNamespace() + "\">").append(StringUtils.escapeForXml(getTagValue()));
        // Children are written after the parent's text, so the text and the child elements form
        // mixed content.
        for (ExtensionFile_XMPP_SERVER element : extensionElements) {
            builder.append(element.toXML());
        }
        builder.append("</" + ElementName + ">");
        return builder.toString();
    }

    public String getTagValue() {
        return TagValue;
    }

    public void setTagValue(String tagValue) {
        TagValue = tagValue;
    }

    public void addExtensionElement(ExtensionFile_XMPP_SERVER extensionFileXmppServer){
        extensionElements.add(extensionFileXmppServer);
    }


}
