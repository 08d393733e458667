/*
 * Installs the fact database from numbered asset chunks. SQLiteOpenHelper's callbacks only record
 * whether the file was just created or has an older version, and prepareDatabase acts on those
 * flags after opening. On creation the chunks are copied over the database file. On upgrade,
 * onUpgrade first saves the ids of bookmarked facts to the default SharedPreferences as a comma
 * list. prepareDatabase then copies the assets and marks those ids bookmarked in the new Facts
 * table. prepareDatabase has to run before the database is used, as the provider's onCreate does.
 */
package com.briravik.omgfacts.providers;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;
import android.util.Log;

import com.briravik.omgfacts.config.AppConfig;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SmsDatabaseHelper extends SQLiteOpenHelper {
	
	/**
	 * Static and shared; every constructor call overwrites it with the path of the file being
	 * built.
	 */
	public static String databasePath;
	
	public static String databaseName;
	
	public int version;
	
	/**
	 * Set inside the first getWritableDatabase call by the callbacks below and not cleared
	 * afterwards.
	 */
	private boolean created = false;
	private boolean upgraded = false;
	private final Context context;
	
	
	public SmsDatabaseHelper( Context context, String databaseName, Integer version) {
		super(context,databaseName,null,version);
		this.databaseName = databaseName;
		this.context = context;
		this.version = version;
		databasePath = this.context.getDatabasePath(this.databaseName).getAbsolutePath();
	}
	
	
	 public void prepareDatabase()
	 {
			 // Opening here is what runs onCreate or onUpgrade and sets the flags tested next.
			 getWritableDatabase();
		 if(this.created)
		 {	
			 if(AppConfig.debugEnabled){Log.w("SMSHelper", "Creating database first time");}
			 try
			 {
				 copyDatabaseFromAssets();
				
				 
			 }
			 catch(IOException e)
			 {
				 e.printStackTrace();
				 throw new Error("Error copying database");
			 }
		 }
		 else if(this.upgraded)
		 {
			 Log.d("SMSDatabaseHelper","Upgrading database to "+this.version);
			 try
			 {	
				 copyDatabaseFromAssets();
				 
				 SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
				 // Holds the list saved by onUpgrade, such as 3,8,15, which becomes UPDATE ...
				 // where _id IN (3,8,15).
				 String bookmarkArray = prefs.getString("bookmark", null);
				 if(bookmarkArray!=null){
					 try{
						 // Closes the old connection so the next open reads the newly copied file.
						 super.close(); 
					 }
					 catch(RuntimeException e){
						 Log.e("PiiDatabaseHelper","Caught RuntimeException() - Nothing to close");
					 }
						  
					 this.getWritableDatabase().execSQL("UPDATE Facts set Bookmark = 1 where _id IN ("+bookmarkArray+")");
					 // Putting null removes the key, so the restore runs only once.
					 PreferenceManager.getDefaultSharedPreferences(context).edit().putString("bookmark", null).commit();
					 this.getWritableDatabase().close();
				 }
			 }
			 catch(Exception e)
			 {
				 e.printStackTrace();
				 throw new Error("Error upgrading database");
			 }
		 }
	 }
	 
	/** 
	 *	Writes the asset files 1.db, 2.db, ... (at most up to 9.db, stopping at the first missing one) one after another into the database file.
	 */
	private void copyDatabaseFromAssets() throws IOException
	{
		try{
			 // The open connection must be closed before its file is overwritten.
			 super.close(); 
		}
		catch(RuntimeException e){
			Log.e("PiiDatabaseHelper","Caught RuntimeException() - Nothing to close");
		}
		AssetManager assets = this.context.getAssets();
		 
		// Opening the stream truncates the file, so the chunks replace rather than extend the old
		// contents.
		OutputStream output = new FileOutputStream(this.databasePath);
		
		byte[] buffer = new byte[1024];
		
		String[] assetNames = assets.list("");
		
		// binarySearch needs the sorted array. With assets 1.db, 2.db and 4.db, only 1.db and 2.db
		// are copied, because the loop stops at the missing 3.db.
		Arrays.sort(assetNames);
		
		
		
		for(int intCount=1;intCount<10;intCount++){
		
			String nextFile = String.format("%d.db", intCount);
			boolean fileExists = Arrays.binarySearch(assetNames, nextFile) >= 0;
			if(!fileExists) break;
			
			Log.e("SMSLIbrary", "creating file -"+nextFile);
			InputStream input = assets.open(nextFile);
			while(true)
			{
					// reads the next chunk of the asset into the buffer
					int bytesRead = input.read(buffer);
					if(bytesRead==-1)
					{
						break;
					}
					// Only bytesRead bytes are written, so a short final read adds no stale buffer
					// bytes.
					output.write(buffer,0,bytesRead);
			}
			input.close();
		}		
		// Close the stream
		output.close();
		
		  // Opening the copied file once more runs the helper's version check against it before
		  // closing.
		  this.getWritableDatabase().close();
		  
	}
	 
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// No schema is built; the file is replaced by the asset copy in prepareDatabase.
		this.created = true;
		
		
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		this.upgraded = true;
		
		try{
			 // Runs while the old file is still in place, so bookmarks are read before the copy
			 // replaces them. When none exist, nothing is saved.
			 Cursor bookmarks = db.rawQuery("select _id from Facts where Bookmark = 1", null);
			 
			 List<Integer> bookmarkedIds = new ArrayList<Integer>();
			 
			 if(bookmarks.moveToFirst()) {

		            do {
		            	
		                int facts_id = bookmarks.getInt(bookmarks.getColumnIndex("_id"));
		               
		                bookmarkedIds.add(facts_id);
		                
		                
		            } while(bookmarks.moveToNext());
			 }
			 
			 bookmarks.close();
			 
			 if(bookmarkedIds.size() > 0){
				 StringBuilder updateQueryBuilder = new StringBuilder();
				 
				 updateQueryBuilder.append(bookmarkedIds.get(0));
				 
				 if(bookmarkedIds.size() > 1){
					 for(int i = 1; i < bookmarkedIds.size(); i++){
						 updateQueryBuilder.append(",").append(bookmarkedIds.get(i));
					 }
				 }
				
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
			    SharedPreferences.Editor editor = prefs.edit();
				editor.putString("bookmark", updateQueryBuilder.toString());
				editor.commit();
				
			 }
			 
		}
		catch(Exception e)
		 {
			 e.printStackTrace();
			 throw new Error("Error upgrading database");
		 }
		
	    
	}
	
	@Override
	public void onOpen(SQLiteDatabase db)
	{

		super.onOpen(db);
	}
}
