/*
 * Describes a file, audio or video document by id, name and URL, with a duration and a type.
 */
package com.ixsavel.classes;

public class DocumentInfo
{
	public String csDocumentID = "";
	public String csDocumentName = "";
	public String csDocumentURL = "";
	public int nDuration = 0;
	public DocumentType eDocumentType = DocumentType.eFile;

	/**
	 * Duration stays 0 here; only the five-argument constructor sets it.
	 */
	public DocumentInfo(String DocumentID, String DocumentName, String DocumentURL, DocumentType eDocumentType)
	{
		this.csDocumentID = DocumentID;
		this.csDocumentName = DocumentName;
		this.csDocumentURL = DocumentURL;
		this.eDocumentType = eDocumentType;
	}

	/**
	 * Leaves the type at eFile and the duration at 0.
	 */
	public DocumentInfo(String DocumentID, String DocumentName, String DocumentURL)
	{
		this.csDocumentID = DocumentID;
		this.csDocumentName = DocumentName;
		this.csDocumentURL = DocumentURL;
	}

	public DocumentInfo(String DocumentID, String DocumentName, String DocumentURL, DocumentType eDocumentType, int nDuration)
	{
		this.csDocumentID = DocumentID;
		this.csDocumentName = DocumentName;
		this.csDocumentURL = DocumentURL;
		this.eDocumentType = eDocumentType;
		this.nDuration = nDuration;
	}

	public enum DocumentType
	{
		eFile, eAudio, eVideo
	}
}
