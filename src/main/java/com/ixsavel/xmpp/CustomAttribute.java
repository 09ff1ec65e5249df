/*
 * Name and value pair that CustomElement writes as one XML attribute, escaping only the value.
 */
package com.ixsavel.xmpp;

public class CustomAttribute{

    public String attributeName = "";
    public String attributeValue = "";

    public CustomAttribute(String name, String value){
        attributeName = name;
        attributeValue = value;
    }
}
