/*
 * Holds one contact entry: the device contact id, name, email, phone and photo URI, plus a UI
 * selection flag and the fields filled in by server matching.
 */
package com.ixsavel.classes;

import android.net.Uri;

import java.util.Comparator;

public class PhoneEmail
{
  public String csName, csEmailAddress, csPhoneNumber, csWorkAppUserID;
  public Uri csImageURI;
  public boolean isSelected, isWorkAppContact, is_contact;
  public long contactID;
  
  public PhoneEmail(long contactID, String csName, String csEmailAddress, String csPhoneNumber,Uri csImageURI)
  {
    isSelected = false; 
    isWorkAppContact = false; 
    is_contact = false;
    csWorkAppUserID = "";
	this.contactID = contactID;	
    this.csName = csName;
    this.csEmailAddress = csEmailAddress;
    this.csPhoneNumber = csPhoneNumber;
    this.csImageURI = csImageURI;
  }


  /**
   * Orders entries by name, ignoring case; a null name throws. As a non-static inner class, it
   * needs an enclosing PhoneEmail to be created.
   */
  public class PhoneEmailComparator implements Comparator<PhoneEmail> 
  {
    @Override
    public int compare(PhoneEmail t1, PhoneEmail t2) 
    {
      return t1.csName.compareToIgnoreCase(t2.csName);
    }
  }
}
