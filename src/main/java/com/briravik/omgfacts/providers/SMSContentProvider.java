/*
 * Serves a SQLite fact library to other components through content URIs. A static UriMatcher turns
 * each path into an integer code, and query, getType, insert, bulkInsert, delete and update switch
 * on that code. The code picks a table, a raw SQL statement or a SQLiteQueryBuilder. onCreate must
 * run first: it builds the shared SmsDatabaseHelper, lets it prepare the database file, and opens
 * the connection that query and the search suggestions read through. The write methods ask the
 * helper for a writable database on each call, and delete and update notify observers on the URI
 * they were given.
 */
package com.briravik.omgfacts.providers;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;
import android.util.Log;

import com.briravik.omgfacts.config.AppConfig;

import java.util.Arrays;
import java.util.HashMap;

public class SMSContentProvider extends ContentProvider {

	// fields for my content provider
	private static final String provider_name = "com.briravik.omgfacts.providers.smscontentprovider";
	/**
	 * insert's default branch accepts this exact URI and notifies on it with the id 1 appended.
	 */
	public static final Uri contentUri = Uri.parse("content://" + provider_name + "/mdb");
	public static final String[] categoryProjection = new String[] {"_id", "Category", "quote_count", "Description", "CategoryId"};
	public static final String[] bookmarkProjection = new String[] {"_id", "Category", "Bookmark"};
	public static final String[] categoryCountProjection = new String[] {"CategoryId", "Category", "quote_count"};
	public static final String[] quoteProjection = new String[] {"_id", "Category", "Description", "Bookmark"};

	/**
	 * Static, so every instance of the provider shares it and each onCreate replaces it; the write
	 * methods all rely on it being set.
	 */
	private static SmsDatabaseHelper dbHelper;
	/**
	 * Opened in onCreate; query reopens it through the helper whenever it is null or closed.
	 */
	public SQLiteDatabase database;

	// search suggestions
	private final static String[] suggestProjection = new String[] {
			BaseColumns._ID,
			SearchManager.SUGGEST_COLUMN_TEXT_1,
			SearchManager.SUGGEST_COLUMN_TEXT_2,
			SearchManager.SUGGEST_COLUMN_INTENT_DATA,
			SearchManager.SUGGEST_COLUMN_INTENT_ACTION,
			SearchManager.SUGGEST_COLUMN_SHORTCUT_ID
	};


	// integer values used in content URI
	static final int CATEGORIES = 1;
	/**
	 * The values are not in declaration order; they only need to be distinct, since each is used
	 * as a switch label.
	 */
	static final int BOOKMARK = 16;
	static final int UPDATETIME = 15;
	static final int SEARCH = 9;
	static final int CATEGORY = 2;
	static final int LIMITCATEGORY = 12;
	static final int POST = 4;
	static final int CREATEPOST = 3;
	static final int CATEGORY_BOOKMARK = 5;
	static final int QUOTE = 6;
	static final int BOOKMARK_ID = 7;
	static final int BOOKMARK_ALL = 8;
	static final int QUOTE_OF_THE_MOMENT = 10;
	static final int WP_CATEGORIES = 11;
	static final int SEARCH_SUGGEST = 13;
	static final int SEARCH_SHORTCUT = 14;

	// maps content URI "patterns" to the integer values that were set above
	private static final UriMatcher uriMatcher;
	static{
		// A URI that matches no pattern gives NO_MATCH (-1). That reaches the throwing default
		// branches, except in bulkInsert, which then writes nothing.
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI(provider_name, "smscategory", CATEGORIES);
		// A # segment matches digits only, while * matches any single segment.
		uriMatcher.addURI(provider_name, "Bookmark/#", BOOKMARK);
		uriMatcher.addURI(provider_name, "smsupdatetime", UPDATETIME);
		uriMatcher.addURI(provider_name, "search", SEARCH);
		uriMatcher.addURI(provider_name, "smscategory/#", CATEGORY);
		uriMatcher.addURI(provider_name, "smscategory/#/limit/#", LIMITCATEGORY);
		uriMatcher.addURI(provider_name, "smscategory/#/post", CREATEPOST);
		uriMatcher.addURI(provider_name, "smscategory/#/post/#", POST);
		uriMatcher.addURI(provider_name, "books_category", CATEGORY_BOOKMARK);
		uriMatcher.addURI(provider_name, "smspost/#", QUOTE);
		uriMatcher.addURI(provider_name, "smsfav/#", BOOKMARK_ID);
		uriMatcher.addURI(provider_name, "smsfav/", BOOKMARK_ALL);
		// For example quote/7/0: segment 1 is the id text and segment 2 is the numeric flag read
		// in query.
		uriMatcher.addURI(provider_name, "quote/*/#", QUOTE_OF_THE_MOMENT);
		uriMatcher.addURI(provider_name, "wpcategries/#", WP_CATEGORIES);

		// Each search path is registered both bare and with one trailing segment, so both forms of
		// the suggestion URI reach the same code.
		uriMatcher.addURI(provider_name, SearchManager.SUGGEST_URI_PATH_QUERY, SEARCH_SUGGEST);
		uriMatcher.addURI(provider_name, SearchManager.SUGGEST_URI_PATH_SHORTCUT, SEARCH_SHORTCUT);

		uriMatcher.addURI(provider_name, SearchManager.SUGGEST_URI_PATH_QUERY + "/*", SEARCH_SUGGEST);
		uriMatcher.addURI(provider_name, SearchManager.SUGGEST_URI_PATH_SHORTCUT + "/*", SEARCH_SHORTCUT);
	}

	private static HashMap<String, String> projectionMap;
	static{
		// An identity map used by the POST and QUOTE queries; the builder resolves the caller's
		// requested columns through it.
		projectionMap = new HashMap<String, String>();
		projectionMap.put("_id", "_id");
		projectionMap.put("CategoryId", "CategoryId");
		projectionMap.put("Category", "Category");
		projectionMap.put("KJV", "KJV");
		projectionMap.put("Bookmark", "Bookmark");
	}

	@Override
	public boolean onCreate() {
		Context context = getContext();
		try{
			// The version number passed here decides whether the helper's upgrade path runs and
			// re-copies the assets.
			dbHelper = new SmsDatabaseHelper(context, "smslibrary.db", 6);
			// Must come before opening the connection, because preparing may overwrite the
			// database file and close the helper's own connection.
			dbHelper.prepareDatabase();
			database = dbHelper.getWritableDatabase();

			try {
				Thread.sleep(100L);
			} catch(InterruptedException ignored) {
			}
			return true;
		}
		catch(SQLiteException e){
			// Only a SQLiteException makes onCreate return false; the Error thrown when copying
			// fails is not caught here.
			Log.e("SMSContentProvider", "Exception in opening Database " + e.getMessage());
			e.getStackTrace();
		}
		return false;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
						String[] selectionArgs, String sortOrder) {

		Cursor c = null;
		// Facts is the default table; several cases set it again before querying.
		SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();
		sqLiteQueryBuilder.setTables("Facts");

		if (database == null || !database.isOpen()) {
			database = dbHelper.getWritableDatabase();
		}

		// Every case returns directly except POST and QUOTE, which break to the shared builder
		// query at the end.
		switch (uriMatcher.match(uri)) {
		case CATEGORIES:
			// The self-join of Facts on the same _id pairs each fact with itself, so
			// count(q2.Category) is the number of facts in each category name group; a category
			// with 3 facts gives quote_count 3. The _id and Description columns come from one row
			// of the group. CategoryId is aliased twice, first to the category id and then to the
			// fact's Category column.
			String categoriesQuery = "select c._id as CategoryId, q1._id as _id, q1.Description as Description, count(q2.Category) as quote_count, c.Category as Category, q1.Category as CategoryId from Facts q1 inner join Facts_Category c on (q1.Category = c._id) inner join Facts q2 on (q1._id = q2._id) group by c.Category ";

			c = database.rawQuery(categoriesQuery, null);
			 // register to watch a content URI for changes
			            c.setNotificationUri(getContext().getContentResolver(), uri);
			
			return c;
			
		case CATEGORY:
			// The numeric id in the path is not read. Facts are grouped by Category, and the left
			// join counts matching Quotes rows with Bookmark = 1, so a group without any gives
			// quote_count 0.
			String categoryQuery = "select q1._id as _id, q1.Category as Category, q1.Description as Description,count(q2.Category) as quote_count from Facts q1 left join Quotes q2 on q1._id = q2._id and q2.Bookmark = 1 group by q1.Category";

			 c = database.rawQuery(categoryQuery, null);
			 // register to watch a content URI for changes
			            c.setNotificationUri(getContext().getContentResolver(), uri);
			 
			return c;
		case CREATEPOST:
			// Uses the caller's projection and selection with no sort; the category id in the path
			// is not read.
			sqLiteQueryBuilder.setTables("Facts");
			return sqLiteQueryBuilder.query(database, projection, selection,
					selectionArgs, null, null, null);
		case POST:

			// Segment 1 is the number after smscategory, so smscategory/4/post/9 adds CategoryId=4
			// to the caller's selection; the post number is not read.
			sqLiteQueryBuilder.setProjectionMap(projectionMap);
			sqLiteQueryBuilder.appendWhere("CategoryId" + "="
					+ uri.getPathSegments().get(1));
			break;
		case CATEGORY_BOOKMARK:
			// One row per fact with its category name and bookmark flag, without grouping or
			// filtering.
			String categoryBookmarkQuery = "select  c._id as CategoryId, c.Category as Category, q1._id as _id, q1.Bookmark as Bookmark, q1.Description as Description from Facts q1 inner join Facts_Category c on (q1.Category = c._id)";
			
			c = database.rawQuery(categoryBookmarkQuery, null);
			 // register to watch a content URI for changes
			            c.setNotificationUri(getContext().getContentResolver(), uri);
			
			return c;
		case QUOTE:

			sqLiteQueryBuilder.setProjectionMap(projectionMap);
			// For example, smspost/12 adds Chapter=12 to the caller's selection.
			sqLiteQueryBuilder.appendWhere("Chapter"+ "="
					+ uri.getPathSegments().get(1));
			break;
		case BOOKMARK_ALL:
			sqLiteQueryBuilder.setTables("Facts");
			sqLiteQueryBuilder.setDistinct(true);
			return sqLiteQueryBuilder.query(database, projection, selection,
					selectionArgs, null, null, sortOrder);
		case BOOKMARK_ID:
			// The id in the path is not read; the caller's selection alone picks the rows.
			sqLiteQueryBuilder.setTables("Facts");
			return sqLiteQueryBuilder.query(database, projection, selection,
					selectionArgs, null, null, sortOrder);
		case SEARCH:

			sqLiteQueryBuilder.setDistinct(true);
			sqLiteQueryBuilder.setTables("Facts");
			
			if(AppConfig.debugEnabled)
            Log.w("biblequotes", "selction args = " + Arrays.toString(selectionArgs));

    			String searchTerm = "sms";
    			// selectionArgs must hold at least one element; a null first element falls back to
    			// the default term.
    			if(selectionArgs[0] != null)
    				searchTerm = selectionArgs[0];
    			
    			// The term is wrapped for a substring LIKE match, so a term of cat becomes %cat%.
    			// The second value binds the bookmark filter to 0.
    			String[] sqTokens = new String[]{"%"+searchTerm+"%",String.valueOf(0)};
    			
    			String searchQuery = "select * from smsbody s left join smscategory c on c.cat_id like s.cat_id where s.sms_body like ? and c.bookmark=?";
    			
    			return database.rawQuery(searchQuery, sqTokens);
		case QUOTE_OF_THE_MOMENT:
			sqLiteQueryBuilder.setTables("Facts");
			String id = uri.getPathSegments().get(1);
			// For quote/<id>/<flag>, a flag of 0 also limits rows to Category = id, bound as a value.
			// Any other number returns every row that matches the caller's selection.
			if (Integer.parseInt(uri.getPathSegments().get(2)) == 0) {
				// With a caller selection of Bookmark = 1 and id 7, this gives (Bookmark = 1) AND
				// (Category = ?) and appends 7 to the arguments. A null selection leaves only the
				// new clause.
				selection = DatabaseUtils.concatenateWhere(selection, "Category" + " = ?");
				selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] {id});
			}

			c = sqLiteQueryBuilder.query(database, projection, selection,
					selectionArgs, null, null, sortOrder);
			
			
			Log.w("biblequotes", "registering->"+uri);
			 // register to watch a content URI for changes
			            c.setNotificationUri(getContext().getContentResolver(), uri);
			return c;

		case LIMITCATEGORY:

			sqLiteQueryBuilder.setTables("Facts");

			// The ids and limit in the path are not read; the final null is the builder's limit
			// argument.
			return sqLiteQueryBuilder.query(database, projection, selection, selectionArgs,
					null, null, sortOrder, null);
		case SEARCH_SUGGEST:

			if(AppConfig.debugEnabled)
				Log.w("biblequotes", "searched term = " + selectionArgs[0]);
			// The typed text arrives as the first selection argument, so selectionArgs must not be
			// null or empty here.
			return searchSuggestions(selectionArgs[0]);
		case SEARCH_SHORTCUT:
			// c is still null at this point, so shortcut lookups get a null cursor.
			return c;
		case UPDATETIME:
			// Gives one row with one column, which holds NULL when smsbody has no rows.
			String updateTimeQuery = "select MAX(sms_update_time) from smsbody";
			return database.rawQuery(updateTimeQuery, null);
		case BOOKMARK:
			// The id in the path is not used; the query counts bookmarked facts per category across
			// all categories.
			String bookmarkQuery = "select c._id as CategoryId, q1._id as _id, c.Category as Category,count(q1._id) as quote_count, q1.Description as Description from Facts q1 inner join Facts_Category c on (q1.Category = c._id) where q1.Bookmark = 1 group by c.Category ";
			c = database.rawQuery(bookmarkQuery, null);
			 // register to watch a content URI for changes
			            c.setNotificationUri(getContext().getContentResolver(), uri);
			
			return c;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// Shared tail for POST and QUOTE: their appended conditions combine with the caller's
		// selection. The sortOrder argument is not passed on.
		sqLiteQueryBuilder.setTables("Facts");
		c = sqLiteQueryBuilder.query(database, projection, selection,
				selectionArgs, null, null, null);
		c.setNotificationUri(getContext().getContentResolver(), uri);

		return c;
	}

	private Cursor searchSuggestions(String query) {
		// Stays null for a null or too-short query, so such searches return no cursor at all
		// rather than an empty one.
		MatrixCursor cursor = null;

		// Only produce results if the search text is at least 3 characters.
		if (query != null && query.length() >= 3) {
			Cursor searchResult = null;

			try {
// Only rows whose category has bookmark = 0 match, newest update time first.
String suggestQuery = "select * from smsbody s left join smscategory c on c.cat_id like s.cat_id where s.sms_body like ? and c.bookmark = 0 ORDER BY s.sms_update_time DESC";
				searchResult = database.rawQuery(suggestQuery, new String[]{"%" + query + "%"});

				cursor = new MatrixCursor(suggestProjection);
				if (searchResult != null) {
					if (searchResult.moveToFirst()) {
						do {
							// Column positions are looked up by name for every row.
							int idColumn = searchResult.getColumnIndex("_id");
							String id = searchResult.getString(idColumn);
							int textColumn = searchResult.getColumnIndex("KJV");
							String kjv = searchResult.getString(textColumn);

							// SUGGEST_NEVER_MAKE_SHORTCUT keeps the search UI from storing these rows as
							// shortcuts. The typed query is used as both the title and the intent data.
							Object[] row = buildSuggestRow(id, query, kjv, query, Intent.ACTION_VIEW, SearchManager.SUGGEST_NEVER_MAKE_SHORTCUT);
							cursor.addRow(row);
						} while (searchResult.moveToNext());
					}
				}
			} finally {
				if (searchResult != null) {
					// The raw result closes even if building a row throws; the MatrixCursor handed
					// back stays open for the caller.
					searchResult.close();
				}
			}
		}

		return cursor;
	}

	private Object[] buildSuggestRow(String id, String title, String text, String data, String action, String shortcut) {
		// Values follow suggestProjection order: id, title, description text, intent data, action
		// and shortcut. The "" + id concatenation turns a null id into the text null.
		return new String[] { "" + id, title, AppConfig.stripHtml(text), data, action, shortcut };
	}

	@Override
	public String getType(Uri uri) {

		// Search paths return their SearchManager MIME types at once. Every other matched code
		// gets the same subtype, with the dir prefix for many rows and item for one. CREATEPOST,
		// QUOTE and unmatched URIs reach default and throw.
		String contentType;

		switch (uriMatcher.match(uri)) {
			case SEARCH_SUGGEST:
				return SearchManager.SUGGEST_MIME_TYPE;
			case SEARCH_SHORTCUT:
				return SearchManager.SHORTCUT_MIME_TYPE;
		case CATEGORIES:
			contentType = "vnd.android.cursor.dir/vnd.cliqs.event";
			break;
		case BOOKMARK:
			contentType = "vnd.android.cursor.dir/vnd.cliqs.event";
			break;
		case SEARCH:
			contentType = "vnd.android.cursor.dir/vnd.cliqs.event";
			break;
		case QUOTE_OF_THE_MOMENT:
			contentType = "vnd.android.cursor.dir/vnd.cliqs.event";
			break;
		case CATEGORY:
			contentType = "vnd.android.cursor.item/vnd.cliqs.event";
			break;

		case CATEGORY_BOOKMARK:
			contentType = "vnd.android.cursor.dir/vnd.cliqs.event";
			break;

		case POST:
			contentType = "vnd.android.cursor.item/vnd.cliqs.event";
			break;

		case BOOKMARK_ALL:
			contentType = "vnd.android.cursor.dir/vnd.cliqs.event";
			break;

		case BOOKMARK_ID:
			contentType = "vnd.android.cursor.item/vnd.cliqs.event";
			break;
		case WP_CATEGORIES:
			contentType = "vnd.android.cursor.item/vnd.cliqs.event";
			break;
		case LIMITCATEGORY:
			contentType = "vnd.android.cursor.item/vnd.cliqs.event";
			break;
		case UPDATETIME:
			contentType = "vnd.android.cursor.dir/vnd.cliqs.event";
			break;

		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		return contentType;
	}

	@Override
	public int bulkInsert(Uri inUri, ContentValues[] values){

		int numInserted = 0;
		String table;

		// Uses the helper's writable database rather than the database field.
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		switch (uriMatcher.match(inUri)) {
			case CATEGORIES:
				table = "smscategory";
				// All rows go into one transaction, so they land in a single commit. insert
				// reports a failure by returning -1 rather than throwing, so a failing row is
				// skipped, not counted, and the others still commit. URIs other than CATEGORIES
				// write nothing.
				db.beginTransaction();
				try {
					for (ContentValues cv : values) {
						if (db.insert(table, null, cv) != -1) {
							numInserted++;
						}
					}
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
				break;
			default:
				break;
		}
		// For example, 5 values with one failing insert return 4; other URIs return 0. No change
		// notification is sent.
		return numInserted;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {

		// CREATEPOST, QUOTE_OF_THE_MOMENT and CATEGORIES return the URI they were given unchanged;
		// only default builds a new one.
		Uri _uri = uri;
		switch (uriMatcher.match(uri)) {
		case CREATEPOST:
			try {
				// Any failure here, including parsing, is logged and swallowed, and the original
				// URI is still returned.
				int cat_id = Integer.parseInt(uri.getPathSegments().get(1));

				long rowID = dbHelper.getWritableDatabase().insert(
						 "Facts", null, values
				);

				if (rowID != -1) {
					
					// After a successful insert, the ContentValues instance passed in is
					// overwritten. For category 3 and new row 42 it then holds CategoryId=3 and
					// Chapter=42.
					values.clear();
					values.put("CategoryId", cat_id);
					values.put("Chapter", rowID);
				}
			} catch (Exception e) {
				Log.w("biblequotes", e.toString());
			}
			break;
		case QUOTE_OF_THE_MOMENT:
			
			try {

				// Writes to the cats table. A failed insert returns -1 without throwing, so only
				// thrown exceptions reach the log.
				dbHelper.getWritableDatabase().insert(
						"cats", null, values);
			} catch (Exception e) {
				Log.w("biblequotes", e.toString());
			} 
			
			
			break;
		case CATEGORIES:
			try {

				dbHelper.getWritableDatabase().insert(
						"smscategory", null,
						values);
			} catch (Exception e) {
				Log.w("biblequotes", e.toString());
			}
			break;

		default:
			// observers are notified on the content URI with an id appended
			if (uriMatcher.match(uri) != CATEGORY
					&& uriMatcher.match(uri) != POST
					&& (uri.compareTo(contentUri)) != 0)
				throw new IllegalArgumentException("Unknown URI " + uri + " = "
						+ (uri.compareTo(contentUri)));
			_uri = ContentUris.withAppendedId(contentUri, 1L);
			getContext().getContentResolver().notifyChange(_uri, null);
		}
		return _uri;
	}

	

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int count = 0;
		String id = "";

		switch (uriMatcher.match(uri)) {
		case CATEGORIES:
			// CATEGORIES and BOOKMARK both delete smscategory rows by the caller's selection; the
			// BOOKMARK path id is not read.
			count = db.delete("smscategory",
					selection, selectionArgs);
			break;
		case BOOKMARK:
			count = db.delete("smscategory",
					selection, selectionArgs);
			break;
		case CATEGORY:
			// The numeric id from the path is placed into both conditions. The count returned is
			// the number of Facts rows removed; the smscategory delete's count is dropped.
			String catId = uri.getPathSegments().get(1);
			db.delete("smscategory",
					"cat_id"+"=" + catId, selectionArgs);
			count = db.delete("Facts", "cat_id"+"="
					+ catId, null);
			break;

		case POST:
			// Segment 1 is the category id. The Facts rows deleted are chosen by the caller's
			// selection, not by the path.
			id = uri.getPathSegments().get(1);
			try {

				count = db.delete("Facts", selection, selectionArgs);

				// when the category has no posts left, its category row is removed
				if (count > 0) {

					SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
					queryBuilder
							.setTables("smscategory");
					// Looks up the category row to learn its name, which the next query matches
					// against Facts.Category.
					queryBuilder.appendWhere("CategoryId"+"=" + id);
					Cursor cursor = queryBuilder.query(db, null, null, null,
							null, null, null);
					// Without a category row there is no name to match, and the cursor still closes.
					String cat = cursor.moveToFirst() ? cursor.getString(cursor
							.getColumnIndex("Category")) : "";
					cursor.close();

					queryBuilder = new SQLiteQueryBuilder();
					queryBuilder.setTables("Facts");
					// Only facts of this very category keep the row; the name is bound as a value.
					cursor = queryBuilder.query(db,
							new String[] { "_id" }, "Category = ?", new String[] { cat }, null, null, null);

					// When no fact carries that category name any more, the category row with
					// cat_id equal to the path id is deleted.
					if (cursor.getCount() <= 0) {
						if(AppConfig.debugEnabled)
						Log.w("biblequotes", "deleting cat_name = "+cat+" number of posts = "+cursor.getCount());
						db.delete(
								"smscategory",
								"cat_id"+"=" + id, null);
					}

					cursor.close();

					Log.w("biblequotes",
							"notifying content resolver for catId = " + id);

					// For smscategory/4/post/9 this notifies smscategory/4, the URI that CATEGORY
					// cursors watch.
					Uri _uri = Uri
							.parse("content://com.briravik.omgfacts.providers.smscontentprovider/smscategory/"
									+ id);
					getContext().getContentResolver().notifyChange(_uri, null);
				}
			} catch (Exception e) {
				// Failures here are logged, and count still returns the Facts rows removed.
				Log.w("biblequotes", "exception + " + e.toString());
			}
			break;
		case QUOTE:
			// For example, smspost/12 deletes the fact whose _id is 12; the caller's selection is
			// not used.
			count = db.delete("Facts", "_id=" + uri.getPathSegments().get(1), null);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		// Observers on the requested URI are notified even when nothing was deleted.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
					  String[] selectionArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		int count = 0;
		// Only these three codes are accepted, and each uses just the caller's selection; path
		// segments are not read.
		switch (uriMatcher.match(uri)) {
		case CATEGORIES:
			count = db.update("smscategory", values,
					selection, selectionArgs);
			break;
		case BOOKMARK_ALL:
			count = db.update("Facts", values, selection,
					selectionArgs);
			break;

		case QUOTE_OF_THE_MOMENT:
			count = db.update("Facts", values, selection,
					selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		// An update on a quote/<id>/<flag> URI makes cursors that query registered on that same
		// URI requery.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

}
