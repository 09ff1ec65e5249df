/*
 * Opens the app's SQLite database through ORMLite, creates six entity tables on first use, adds
 * columns when the stored schema version is older, and hands out cached DAOs for each entity.
 * Android's open-helper machinery runs onCreate or onUpgrade before DAO calls reach the database.
 * The reset methods empty tables in place without dropping them. All DAOs and clear calls share
 * the inherited connectionSource, so they act on the same database file.
 */
package com.ixsavel.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.ixsavel.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper
{
	private static final String DATABASE_NAME   			= "WorkApp.sqlite";
	/**
	 * Raising this number makes onUpgrade run on existing installs with the stored version as
	 * oldVersion, so each raise needs a matching case appended to its switch; fresh installs go
	 * straight to onCreate.
	 */
	private static final int DATABASE_VERSION    			= 4;

	
	// the DAO object we use to access the tables
	private Dao<WA_MessageThreads, Integer> waThreadDao 				= null;
	private Dao<WA_Thread_Group_Info, Integer> waThreadGroupDao 		= null;
	private Dao<WA_Thread_Users, Integer> waThreadUsersDao 				= null;
	private Dao<WA_Users, Integer> waUsersDao 							= null;
	private Dao<WA_Messages, Integer> waMessagesDao 					= null;
	private Dao<WA_Message_State, Integer> waMessageStatus 				= null;



	// constructor
	public DatabaseHelper(Context context) 
	{
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}


	/**
	 * Runs only when the database has no schema yet. A java.sql.SQLException from any createTable
	 * skips the remaining creates and is printed rather than rethrown, while
	 * android.database.SQLException is logged and rethrown as RuntimeException.
	 */
	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) 
	{
		try
		{
			Logger.errorLog("DatabaseHelper", "onCreate Called = ");
			
			TableUtils.createTable(connectionSource, WA_MessageThreads.class);
			TableUtils.createTable(connectionSource, WA_Thread_Group_Info.class);
			TableUtils.createTable(connectionSource, WA_Thread_Users.class);
			TableUtils.createTable(connectionSource, WA_Messages.class);
			TableUtils.createTable(connectionSource, WA_Users.class);
			TableUtils.createTable(connectionSource, WA_Message_State.class);
		}
		catch (android.database.SQLException sqlException)
		{
			Logger.errorLog(DatabaseHelper.class.getName() + "Can't create database = " + sqlException);
			throw new RuntimeException(sqlException);
		} 
		catch (java.sql.SQLException exception) 
		{
			exception.printStackTrace();
		}
	}

	// alter the table for supporting new requirement(added new fields)
	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) 
	{
		Logger.errorLog("DatabaseHelper", "Database Version Old = " + oldVersion);
		Logger.errorLog("DatabaseHelper", "Database Version New  = " + newVersion);

		try 
		{
			// Statements are gathered first and run afterwards in list order, so each ALTER
			// precedes the UPDATE that fills its column. Example: oldVersion 2 skips case 1 and
			// collects two statements from case 2 plus five from case 3, seven in all; oldVersion
			// 1 collects eight; a version with no case, such as 4, collects none.
			List<String> allSql = new ArrayList<String>();
			
			// cases fall through so an older schema also gets every later change
			switch(oldVersion) 
			{
				case 1:
				{
					allSql.add("alter table WA_Users add column phone_number VARCHAR");
				}
				
				case 2:
				{
					allSql.add("alter table WA_Users add column jabbered_id VARCHAR");
					allSql.add("alter table WA_Users add column modified_date INTEGER");
				}

				case 3:
				{
					allSql.add("alter table WA_MessageThreads add column thread_state INTEGER");
					allSql.add("alter table WA_MessageThreads add column thread_mode INTEGER");
					allSql.add("alter table WA_MessageThreads add column thread_name VARCHAR");
					
					// ALTER leaves the new columns NULL in existing rows; these UPDATEs give every
					// old thread state 0 and mode 0, while thread_name stays NULL.
					allSql.add("UPDATE WA_MessageThreads SET thread_state = 0");
					allSql.add("UPDATE WA_MessageThreads SET thread_mode = 0");
				}
				
			}
			for (String sql : allSql) 
			{
				database.execSQL(sql);
			}

		} 
		catch (Exception exception)
		{
			Logger.errorLog(DatabaseHelper.class.getName() + "exception during onUpgrade = " + exception.getMessage());
			// The first failing statement ends the loop and surfaces as a RuntimeException, so
			// statements after it in the list are not run.
			throw new RuntimeException(exception);
		}
	}
	
	/**
	 * Clears five tables in this order, deleting rows but keeping the schema; each reset catches
	 * its own SQLException, so one failed clear does not stop the ones after it.
	 */
	public void resetDB()
	{
		resetMsgThread();
		resetThreadGroupInfo();
		resetThreadUsers();
		resetUsers();
		resetMessages();
	}
	
	public void resetMsgThread()
	{
		try
		{
			TableUtils.clearTable(connectionSource, WA_MessageThreads.class);
		}
		catch (java.sql.SQLException e)
		{
			e.printStackTrace();
		}
	}
	
	public void resetThreadGroupInfo()
	{
		try
		{
			TableUtils.clearTable(connectionSource, WA_Thread_Group_Info.class);
		}
		catch (java.sql.SQLException e)
		{
			e.printStackTrace();
		}
	}
	
	public void resetThreadUsers()
	{
		try
		{
			TableUtils.clearTable(connectionSource, WA_Thread_Users.class);
		}
		catch (java.sql.SQLException e)
		{
			e.printStackTrace();
		}
	}
	
	public void resetUsers()
	{
		try
		{
			TableUtils.clearTable(connectionSource, WA_Users.class);
		}
		catch (java.sql.SQLException e)
		{
			e.printStackTrace();
		}
	}
	
	public void resetMessages()
	{
		try
		{
			TableUtils.clearTable(connectionSource, WA_Messages.class);
		}
		catch (java.sql.SQLException e)
		{
			e.printStackTrace();
		}
	}




	/**
	 * Returns the Database Dao object
	 */
	public Dao<WA_MessageThreads, Integer> getThreadDao() throws java.sql.SQLException
	{
		// The first call builds the DAO through ORMLite's getDao and keeps it; later calls return
		// the kept instance. If getDao throws, the field stays null and the next call tries again.
		// The getters below follow the same pattern for their entity.
		if (waThreadDao == null)
		{
			waThreadDao = getDao(WA_MessageThreads.class);
		}
		return waThreadDao;
	}
	
	public Dao<WA_Thread_Group_Info, Integer> getWAThreadGroupDao() throws java.sql.SQLException
	{
		if(waThreadGroupDao == null)
		{
			waThreadGroupDao = getDao(WA_Thread_Group_Info.class);
		}
		return waThreadGroupDao;
	}
	
	public Dao<WA_Thread_Users, Integer> getWAThreadUsersDao() throws java.sql.SQLException
	{
		if(waThreadUsersDao == null)
		{
			waThreadUsersDao = getDao(WA_Thread_Users.class);
		}
		return waThreadUsersDao;
	}
	
	public Dao<WA_Users, Integer> getWAUsersDao() throws java.sql.SQLException
	{
		if(waUsersDao == null)
		{
			waUsersDao = getDao(WA_Users.class);
		}
		return waUsersDao;
	}
	
	public Dao<WA_Messages, Integer> getWAMessagesDao() throws java.sql.SQLException
	{
		if(waMessagesDao == null)
		{
			waMessagesDao = getDao(WA_Messages.class);
		}
		return waMessagesDao;
	}
	
	public Dao<WA_Message_State, Integer> getWAMessageStatusDao() throws java.sql.SQLException
	{
		if(waMessageStatus == null)
		{
			waMessageStatus = getDao(WA_Message_State.class);
		}
		return waMessageStatus;
	}
	
}
