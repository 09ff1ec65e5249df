/*
 * Builds an IQ stanza by hand. The constructor sets the sender, recipient, type and id, and at
 * most one CustomElement can be attached. toXML writes these four attributes, separated by
 * newlines, around the attached element's XML.
 */
package com.ixsavel.xmpp;

import org.jivesoftware.smack.packet.Stanza;

public class IQElement extends Stanza {

    String type;

    CustomElement customElement = null;

    public IQElement(String from, String to, String type, String id) {
        super(id);
        setFrom(from);
        setTo(to);
        this.type = type;
    }

    /**
     * A second call replaces the element added earlier.
     */
    public void addCustomElement(CustomElement customElement) {
        this.customElement = customElement;
    }

    @Override
    public String toXML() {
        StringBuilder sb = new StringBuilder("<iq ");

        sb.append("from=\"" + getFrom() + "\"\n");
        sb.append(" to=\"" + getTo() + "\"\n");
        sb.append(" type=\"" + type + "\"\n");
        sb.append(" id=\"" + getStanzaId() + "\"");

        sb.append(">");

        if (customElement != null) {
            sb.append(customElement.toXML());
        }

        sb.append("</iq>");

        return sb.toString();
    }

    @Override
    public String toString() {
        return toXML();
    }
}
