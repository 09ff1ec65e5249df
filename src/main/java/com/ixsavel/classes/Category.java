/*
 * Plain pair of a category id and its display name.
 */
package com.ixsavel.classes;

public class Category
{
	public String csCategoryID, csCategoryName;
	public Category(String csCategoryID, String csCategoryName)
	{
		this.csCategoryID = csCategoryID;
		this.csCategoryName = csCategoryName;
	}
}
