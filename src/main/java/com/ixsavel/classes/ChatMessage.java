/*
 * Holds only a message id, which starts as an empty string.
 */
package com.ixsavel.classes;

public class ChatMessage {
    public String csMessageId = "";

}
