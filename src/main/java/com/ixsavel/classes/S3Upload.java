/*
 * Holds seven strings named after the fields of a signed S3 upload form, copied unchanged from the
 * constructor.
 */
package com.ixsavel.classes;

public class S3Upload
{
	public String csKey, csACL, csContentType, csAWSId, csPolicy, csSig, csBucket;

	public S3Upload(String csKey, String csACL, String csContentType, String csAWSId, String csPolicy, String csSig, String csBucket)
	{
		this.csKey 			= csKey;
		this.csACL 			= csACL;
		this.csContentType 	= csContentType;
		this.csAWSId 		= csAWSId;
		this.csPolicy 		= csPolicy;
		this.csSig 			= csSig;
		this.csBucket 		= csBucket;
	}
}
