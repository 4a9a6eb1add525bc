/*
 * Keeps one process-wide SQLiteOpenHelper and writable database in static fields, and builds or
 * upgrades the schema from SQL text in the R.xml.sql resource. getSQLiteDatabaseInstance opens the
 * database on first use, which lets SQLiteOpenHelper call onCreate or onUpgrade. Both of these
 * first parse the XML into the two static lists through initSQL, run the statements they need,
 * then clear the lists. closeDatabase drops both statics so the next get opens the database
 * afresh.
 */
package com.lorrera.jianzhi.db;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lorrera.jianzhi.R;
import com.lorrera.jianzhi.entry.AppContext;
import com.lorrera.jianzhi.entry.UpgradeSQLInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

/**
 * 
 * <数据库版本管理实现类>
 */
public class DBHelper extends SQLiteOpenHelper {
	
    private static final String TAG = DBHelper.class.getName();
    private static final List<String> scp_sql_list = new ArrayList<String>();
    private static final List<UpgradeSQLInfo> upgrade_sql_list = new ArrayList<UpgradeSQLInfo>();
    private static DBHelper databaseHelper = null;
    private static SQLiteDatabase mySQLiteDatabase = null;
    private static final String DB_NAME = "huibojianzhi.db";
    /**
     * SQLiteOpenHelper calls onUpgrade on installed databases only when this number is raised;
     * while it is 1, only onCreate runs.
     */
    private static final int DB_VERSION = 1;

    /**
     * Synchronized together with closeDatabase so all threads share one connection; the helper and
     * the database are each created only while their field is null.
     */
    public synchronized static SQLiteDatabase getSQLiteDatabaseInstance() {
    	Context context = AppContext.getContext();
        if (databaseHelper == null) {
            databaseHelper = new DBHelper(context);
        }
        if (mySQLiteDatabase == null) {
            mySQLiteDatabase = databaseHelper.getWritableDatabase();
        }
        return mySQLiteDatabase;
    }

    /**
     * Close the database.
     */
    public synchronized static void closeDatabase() {
        if (mySQLiteDatabase != null && mySQLiteDatabase.isOpen()) {
            mySQLiteDatabase.close();
            mySQLiteDatabase = null;
        }
        if (databaseHelper != null) {
            databaseHelper.close();
            databaseHelper = null;
        }
    }

    public DBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * An upgrade_sql element must sit inside an upgrade_sql_info element, because its text is
     * added to the group that start tag opened. Missing version attributes default to 1.
     */
    @SuppressWarnings({ "unused", "null" })
	private void initSQL(Context context) throws XmlPullParserException, IOException {
    	scp_sql_list.clear();
    	upgrade_sql_list.clear();
        XmlResourceParser xrp = context.getResources().getXml(R.xml.sql);
        UpgradeSQLInfo upgradeSQLInfo = null;
        while (xrp.getEventType() != XmlResourceParser.END_DOCUMENT) {
            if (xrp.getEventType() == XmlResourceParser.START_TAG) {
                String tagName = xrp.getName();
                if ("scp_sql".equals(tagName)) {
                	// nextText reads the element's text and leaves the parser on its end tag,
                	// which the next() at the bottom of the loop steps past.
                	String sql = xrp.nextText();
                    scp_sql_list.add(sql);
                } else if ("upgrade_sql_info".equals(tagName)) {
                	int oldVersion = xrp.getAttributeIntValue(null, "oldVersion", 1);
                	int newVersion = xrp.getAttributeIntValue(null, "newVersion", 1);
                	upgradeSQLInfo = new UpgradeSQLInfo();
                	upgradeSQLInfo.setOldVersion(oldVersion);
                	upgradeSQLInfo.setNewVersion(newVersion);
                	upgrade_sql_list.add(upgradeSQLInfo);
                } else if ("upgrade_sql".equals(tagName)) {
                	String sql = xrp.nextText();
                	upgradeSQLInfo.getSqlList().add(sql);
                }
            } else if (xrp.getEventType() == XmlResourceParser.END_TAG) {
                String tagName = xrp.getName();
                if ("upgrade_sql_info".equals(tagName)) {
                	upgradeSQLInfo = null;
                }
            }
            xrp.next();
        }
    }

    @Override
	public void onCreate(SQLiteDatabase db) {
		// Parse errors are ignored here, so only the statements gathered before a failure are
		// executed.
		try {
			Context context = AppContext.getContext();
			this.initSQL(context);
		} catch (XmlPullParserException e) {
		} catch (IOException e) {
        }
        for (String sql: scp_sql_list) {
	        db.execSQL(sql);
        }
        scp_sql_list.clear();
        upgrade_sql_list.clear();
    }

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		try {
			Context context = AppContext.getContext();
			this.initSQL(context);
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
        }
		List<String> sqlList = scanUpgradeSql(oldVersion, newVersion);
		// Each statement runs on its own; one that throws is logged and skipped, and the rest
		// still run.
		for (String sql: sqlList) {
	    	try {
	        	db.execSQL(sql);
	        } catch (RuntimeException e) {
	        	e.printStackTrace();
	        }
        }
	    scp_sql_list.clear();
	    upgrade_sql_list.clear();
    }
	
	/**
	 * Collects, in XML order, the statements of every group whose version span lies within
	 * minVersion to maxVersion. For example, an upgrade from 1 to 3 takes the groups 1-to-2 and
	 * 2-to-3 but not 2-to-4, because 4 exceeds 3.
	 */
	private List<String> scanUpgradeSql(int minVersion, int maxVersion) {
		List<String> sqlList = new ArrayList<String>();
		for (UpgradeSQLInfo upgradeSQLInfo: upgrade_sql_list) {
			int oldVersion = upgradeSQLInfo.getOldVersion();
			int newVersion = upgradeSQLInfo.getNewVersion();
			if (oldVersion >= minVersion && newVersion <= maxVersion) {
				sqlList.addAll(upgradeSQLInfo.getSqlList());
			}
		}
		return sqlList;
	}
}
