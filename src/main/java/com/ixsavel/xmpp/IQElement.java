package com.ixsavel.xmpp;

import org.jivesoftware.smack.packet.Stanza;

public class IQElement extends Stanza {

    String from;
    String to;
    String type;
    String id;

    CustomElement customElement = null;

    public IQElement(String from, String to, String type, String id) {
        this.from = from;
        this.to = to;
        this.type = type;
        this.id = id;
    }

    /**
     * Replaces any earlier element, so at most one child is written.
     */
    public void addCustomElement(CustomElement customElement) {
        this.customElement = customElement;
    }

    @Override
    public String toXML() {
        StringBuilder sb = new StringBuilder("<iq ");

        sb.append("from=\"" + from + "\"\n");
        sb.append(" to=\"" + to + "\"\n");
        sb.append(" type=\"" + type + "\"\n");
        sb.append(" id=\"" + id + "\"");

        sb.append(">");

        // Without a custom element the iq is written with no child content.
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
