/*
 * Declares an empty class with no fields or methods.
 */
package com.ixsavel.workapp_v2.vimeo;

public class VimeoConstants {
}
