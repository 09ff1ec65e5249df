/*
 * Builds a nested XML element by hand. toXML writes the element's attributes and then its child
 * elements, recursively, in the order they were added. The element name is also handed to the
 * parent class as the namespace, but the written XML carries no xmlns.
 */
package com.ixsavel.xmpp;

import java.util.ArrayList;

import org.jivesoftware.smack.packet.DefaultExtensionElement;
import org.jivesoftware.smack.util.StringUtils;

public class CustomElement extends DefaultExtensionElement{

    public String elementName = "";

    ArrayList<CustomElement> customElements = new ArrayList<>();

    ArrayList<CustomAttribute> customAttributes = new ArrayList<>();

    public CustomElement(String elementName) {
        super(elementName, elementName);
        this.elementName = elementName;
    }

    @Override
    public String toXML() {
        StringBuilder xmlBuilder  = new StringBuilder();

        xmlBuilder.append("<" + elementName + " ");


        for (CustomAttribute customAttribute: customAttributes) {
            // Only values are escaped, and names are written as given. Example: element a with
            // attribute k = x&y and child b gives <a k="x&amp;y" ><b ></b></a>.
            xmlBuilder.append(customAttribute.attributeName + "=\"" + StringUtils.escapeForXml(customAttribute.attributeValue) +"\" ");
        }

        xmlBuilder.append(">");

        for (CustomElement customElement: customElements) {
            xmlBuilder.append(customElement.toXML());
        }

        xmlBuilder.append("</" + elementName + ">");
        return xmlBuilder.toString();
    }

    public void addCustomElement(CustomElement customElement){
        customElements.add(customElement);
    }

    public void addCustomAttribute(CustomAttribute customAttribute){
        customAttributes.add(customAttribute);
    }

}
