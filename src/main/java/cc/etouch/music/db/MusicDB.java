/*
 * Wraps a SQLite database with two tables: a download list of songs with size, progress and state,
 * and a category list of browse entries. open must be called before any other method, since they
 * use the db field it sets; close releases the helper's connection. Download rows are matched for
 * update by name and URL together. Their isDownloaded value sorts them: below 0 counts as in
 * progress, above 0 as finished, and 0 falls in neither list. Category rows are read and deleted
 * by CategoryType.
 */
package cc.etouch.music.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MusicDB {

	private final Context context; 

    private DatabaseHelper DBHelper;
    private SQLiteDatabase db;
    private static final String DATABASE_NAME = "MusicList.db";
    /**
     * Raising this number makes onUpgrade run, which drops and rebuilds both tables and loses all
     * stored rows.
     */
    private static final int DATABASE_VERSION = 2;
      
    /**
     * The order of columns fixes each field's cursor index in the download queries; for example,
     * index 6 is musicSize.
     */
    static class DownloadList{
    	public final static String Table_Name = "downloadList";
    	public final static String KEY_ROWId = "id";
    	public final static String KEY_musicName = "musicName";
    	public final static String KEY_musicAuther = "musicAuther";
    	public final static String KEY_type = "musicType";
    	public final static String KEY_musicPath = "musicPath";
    	public final static String KEY_musicUrl = "musicUrl";
    	public final static String KEY_musicSize = "musicSize";
    	public final static String KEY_musicDownload = "musicDownload";
    	public final static String KEY_isDownloaded = "isDownloaded";
    	public final static String[] columns = {
			KEY_ROWId ,
			KEY_musicName , 
			KEY_musicAuther , 
			KEY_type , 
			KEY_musicPath , 
			KEY_musicUrl , 
			KEY_musicSize , 	
			KEY_musicDownload ,
			KEY_isDownloaded
		};
    	
    	/**
    	 * isDownloaded defaults to -5, so a row inserted without that column counts as still
    	 * downloading.
    	 */
    	public static final String Create_Table ="create table downloadList("
    		+"id integer primary key autoincrement, "
    		+"musicName text not null, "
    		+"musicAuther text, "
    		+"musicType text not null,"
    		+"musicPath text not null, "
    		+"musicUrl text not null, "
    		+"musicSize Long default 1, "
    		+"musicDownload Long default 0,"
    		+"isDownloaded integer default -5 "
    	    +");";
    }
    
    static class CategoryList{
    	public final static String TableName = "categoryList";
    	public final static String KEY_ROWId = "id";
    	public final static String KEY_singer = "singer";
    	public final static String KEY_name = "name";
    	//path是用来打开下一层次的网络
    	public final static String KEY_path = "path";
    	//type用来区分是文件还是文件夹，文件夹打开网络点播，文件一键下载
    	public final static String KEY_type = "type";
    	//CategoryType是用来简单区分是listView的哪一项
    	public final static String KEY_CategoryType = "CategoryType";
    	public final static String KEY_updateTime = "updateTime";
    	
    	public final static String[] columns = {KEY_ROWId,KEY_singer,KEY_name,
    		KEY_path,KEY_type,KEY_CategoryType,KEY_updateTime
    	};
    	/**
    	 * name is UNIQUE, so a second category row with the same name cannot be inserted.
    	 */
    	public static final String Create_table ="create table categoryList("
    		+"id integer primary key autoincrement, "
    		+"singer text ,"
    		+"name text not null UNIQUE, "
    		+"path text,"
    		+"type text ,"
    		+"CategoryType text not null,"
    		+"updateTime text not null "
    		+");";
    }
    
	private static class DatabaseHelper extends SQLiteOpenHelper
    { 
       public DatabaseHelper(Context context) 
       { 
           super(context, DATABASE_NAME, null, DATABASE_VERSION); 
       } 

       /**
        * Runs only when the database file does not exist yet.
        */
       @Override
       public void onCreate(SQLiteDatabase db) 
       { 
           db.execSQL(DownloadList.Create_Table); 
           db.execSQL(CategoryList.Create_table);
        
       } 

       @Override
       public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
       { 
           // Drops a users table as well as both current tables, then rebuilds the schema; no data
           // is carried over.
           db.execSQL("DROP TABLE IF EXISTS users"); 
           db.execSQL("DROP TABLE IF EXISTS " + DownloadList.Table_Name); 
           db.execSQL("DROP TABLE IF EXISTS " + CategoryList.TableName); 
           onCreate(db); 
       } 
   } 
    
    public MusicDB(Context cx){  
        this.context = cx;  
        DBHelper = new DatabaseHelper(this.context);  
    }  
    public MusicDB open() throws SQLException  
    {  
        // Creates the file or runs onCreate or onUpgrade as needed, and throws if the database
        // cannot be opened.
        db = DBHelper.getWritableDatabase();
        return this;  
    }	  
	public void close()  
    {  
        DBHelper.close();  
    }  
	//没有就插入，有就更新
	public long insertToDownloadList(String musicName,String musicAuther,String type,String musicPath,String musicUrl,long musicSize,long musicDownload,int isDownloaded)
	{
		 ContentValues initialValues = new ContentValues();  
	        initialValues.put(DownloadList.KEY_musicName, musicName);
	        initialValues.put(DownloadList.KEY_musicAuther, musicAuther);
	        initialValues.put(DownloadList.KEY_type, type);
	        initialValues.put(DownloadList.KEY_musicPath, musicPath);
	        initialValues.put(DownloadList.KEY_musicUrl, musicUrl);
	        initialValues.put(DownloadList.KEY_musicSize, musicSize);
	        initialValues.put(DownloadList.KEY_musicDownload, musicDownload);
	        initialValues.put(DownloadList.KEY_isDownloaded, isDownloaded);
	        
	        // On a match, every row with this name and URL is overwritten and the number of
	        // changed rows is returned; otherwise the new row id is returned, or -1 if the insert
	        // failed.
	        Cursor cur = db.query(DownloadList.Table_Name, DownloadList.columns, DownloadList.KEY_musicName+"=? AND "+DownloadList.KEY_musicUrl+"=?", 
					new String[]{musicName , musicUrl},null, null, null);
	        if(cur.moveToFirst()){
	        	cur.close();
	        	return db.update(DownloadList.Table_Name, initialValues , DownloadList.KEY_musicName+"=? AND "+DownloadList.KEY_musicUrl+"=?",
		        		new String[]{musicName , musicUrl});
	        }else{
	        	cur.close();
	        	return db.insert(DownloadList.Table_Name, null, initialValues);
	        }  
	}
	//小于0就算下载动作没有完成
	public Cursor getDownloadingList(){
		// The bound 0 is text, but the column's integer affinity makes the comparison numeric, so
		// rows holding -5 match.
		Cursor mCursor =  
			 db.query(DownloadList.Table_Name, DownloadList.columns, DownloadList.KEY_isDownloaded +"< ? ",
				 new String[]{String.valueOf(0)}, null, null, null);  
        if (mCursor != null) {  
            // The cursor is left on its first row, so a caller that calls moveToNext before
            // reading skips that row; on an empty result there is no current row.
            mCursor.moveToFirst();  
        }
        return mCursor;
	}
	//大于0就是下载完成
	public Cursor getDownloadedList(){
		Cursor mCursor =  
			 db.query(DownloadList.Table_Name,DownloadList.columns, DownloadList.KEY_isDownloaded +"> ? ",
					 new String[]{String.valueOf(0)}, null,null, null);  
        if (mCursor != null) {  
            mCursor.moveToFirst();  
        }
        return mCursor;
	}
	public boolean deleteSong(String musicName,String musicPath,String musicUrl){
		// LIKE makes % and _ in the arguments act as wildcards, and ASCII letters match without
		// regard to case; returns true when at least one row was deleted.
		return db.delete(DownloadList.Table_Name,DownloadList.KEY_musicName +" LIKE ? AND "
        		+DownloadList.KEY_musicPath +" LIKE ? AND "
        		+DownloadList.KEY_musicUrl +" LIKE ?",
        		new String[]{musicName,musicPath,musicUrl}) > 0;
	}
	
	//删除已经完成的
	public boolean deleteDownloadedSong(){
		// Rows at 0 or below stay; returns false when there was no finished row to delete.
		return db.delete(DownloadList.Table_Name,DownloadList.KEY_isDownloaded +"> ?",
				new String[]{String.valueOf(0)}) > 0;
	}
	
	
	///////////////////category List///////////////////////
	public void insertToCategoryList(String singer,String name,String path,String type,String CategoryType,String updateTime){
		ContentValues cv = new ContentValues();
		cv.put(CategoryList.KEY_singer, singer);
		cv.put(CategoryList.KEY_name, name);
		cv.put(CategoryList.KEY_path, path);
		cv.put(CategoryList.KEY_type, type);
		cv.put(CategoryList.KEY_CategoryType, CategoryType);
		cv.put(CategoryList.KEY_updateTime, updateTime);
		
		
		
		// A duplicate name breaks the UNIQUE constraint; insert then returns -1, which is ignored
		// here, and the old row stays unchanged.
		db.insert(CategoryList.TableName,null, cv);
	}
	public Cursor getCategoryList(String CategoryType){
		// Unlike the download queries, this cursor is returned before its first row; the LIKE
		// match lets wildcards in CategoryType select several types.
		return db.query(CategoryList.TableName,CategoryList.columns, CategoryList.KEY_CategoryType+" LIKE ? ", 
				new String[]{CategoryType},null, null,null);
	}
	public void deleteCategoryList(String CategoryType){
		// Deletes every row whose CategoryType matches by LIKE and ignores the count of deleted
		// rows.
		db.delete(CategoryList.TableName,CategoryList.KEY_CategoryType+" LIKE ? ", 
				new String[]{CategoryType});
	}

}
