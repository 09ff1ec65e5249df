/*
 * Describes a file or folder entry: name, extension, path, folder id, date, size, directory flag
 * and child count.
 */
package com.ixsavel.classes;

import java.util.Date;

public class FileInfo
{
	public Date fileDate = null;

	public String csFileName = "";
	public String csFileExtension = "";
	public String csFilePath = "";
	public String csFolderID = "";
	public String csVersoin = "";

	public boolean isDir = false;
	public int nChildCount = 0;

	public long nFileSize = 0;

	/**
	 * Keeps every default: null date, empty strings, zero counts and a false directory flag.
	 */
	public FileInfo()
	{

	}

	/**
	 * nChildCount stays 0 here; use the eight-argument form for folders with a known child count.
	 * Neither constructor sets csVersoin.
	 */
	public FileInfo(String csFileName, String csFilePath, String csFileExtension, String csFolderID, Date fileDate, long nFileSize, boolean isDir)
	{
		this.csFileName = csFileName;
		this.csFilePath = csFilePath;
		this.fileDate = fileDate;
		this.csFileExtension = csFileExtension;
		this.csFolderID = csFolderID;
		this.isDir = isDir;
		this.nFileSize = nFileSize;
	}

	public FileInfo(String csFileName, String csFilePath, String csFileExtension, String csFolderID, Date fileDate, long nFileSize, boolean isDir, int nChildCount)
	{
		this.csFileName = csFileName;
		this.csFilePath = csFilePath;
		this.fileDate = fileDate;
		this.csFileExtension = csFileExtension;
		this.csFolderID = csFolderID;
		this.isDir = isDir;
		this.nChildCount = nChildCount;
		this.nFileSize = nFileSize;
	}

}
