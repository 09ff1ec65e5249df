/*
 * A home list row that adds a location string, empty by default, to baseHomeList.
 */
package com.ixsavel.workapp_v2.home.classes;

public class MyBookmark extends baseHomeList {
    public String csLocation = "" ;
}
