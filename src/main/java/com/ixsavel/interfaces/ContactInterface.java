/*
 * Exposes an entry's image, name and id strings plus a contact flag.
 */
package com.ixsavel.interfaces;

public interface ContactInterface {

    String getImage();

    String getName();

    String getId();

    boolean isContact();


}
