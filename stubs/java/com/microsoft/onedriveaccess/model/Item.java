/*
 * Stand-in for the OneDrive SDK's Item model (com.microsoft.onedriveaccess), which no registry serves: the
 * app uses it only as a type argument and reads the raw JSON body instead, so it has no members.
 */
package com.microsoft.onedriveaccess.model;

public class Item {
}
