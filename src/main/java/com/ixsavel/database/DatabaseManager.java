package com.ixsavel.database;

import android.content.Context;

/**
 * Holds the one DatabaseHelper of the process, so the app, the message services and the login
 * screens share one SQLite connection. Call init before getInstance; later init calls keep the
 * existing helper.
 */
public class DatabaseManager
{
	private static DatabaseManager instance = null;

	private DatabaseHelper databaseHelper;

	private DatabaseManager(Context context)
	{
		databaseHelper = new DatabaseHelper(context);
	}

	/**
	 * The helper keeps the application context, not the caller's activity or service.
	 */
	public static synchronized void init(Context context)
	{
		if (instance == null)
		{
			instance = new DatabaseManager(context.getApplicationContext());
		}
	}

	public static DatabaseManager getInstance()
	{
		return instance;
	}

	public DatabaseHelper getHelper()
	{
		return databaseHelper;
	}
}
