/*
 * Holds the one shared writable database for the app. getInstance creates the manager on first use
 * and opens it through DatabaseHelper, which may create or upgrade the schema, then returns that
 * same instance. DAOs read getDatabase in their constructors, so they must be built after open.
 * createStatements and dropStatements are built from DAOs with a null manager and list the same
 * six tables in the same order.
 */
package com.veltavo.phoneusage.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class DatabaseManager {
    /**
     * Set by getInstance and again by open; package-private so other classes in this package can
     * read it.
     */
    static DatabaseManager instance;

    /**
     * Order: PhoneCall, TextMessage, DataUsage, AppDataUsage, ExcludeNumber, ErrorLog; onCreate
     * runs them in this order.
     */
    static final String[] createStatements = {
            new PhoneCallDao(null).getCreateSql(),
            new TextMessageDao(null).getCreateSql(),
            new DataUsageDao(null).getCreateSql(),
            new AppDataUsageDao(null).getCreateSql(),
            new ExcludeNumberDao(null).getCreateSql(),
            new ErrorLogDao(null).getCreateSql(),
    };

    /**
     * Holds table names only; DatabaseHelper prefixes each with DROP TABLE IF EXISTS.
     */
    static final String[] dropStatements = {
            new PhoneCallDao(null).getTableName(),
            new TextMessageDao(null).getTableName(),
            new DataUsageDao(null).getTableName(),
            new AppDataUsageDao(null).getTableName(),
            new ExcludeNumberDao(null).getTableName(),
            new ErrorLogDao(null).getTableName(),
    };

    /**
     * This a reference to the Database object
     */
    private SQLiteDatabase database;

    /**
     * This the Context of the application
     */
    private final Context context;

    private DatabaseHelper helper;

    /**
     * Gets or creates the one instance of this class.
     */
    public static DatabaseManager getInstance(Context inContext) {
        // Only the first call's Context is used; later calls ignore the argument and return the
        // existing instance.
        if (instance == null) {
            instance = new DatabaseManager(inContext);
            instance.open();
        }
        return instance;
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    Context getContext() {
        return context;
    }

    /**
     * Private constructor to prevent instance creation
     */
    private DatabaseManager(Context inContext) {
        this.context = inContext;
        this.helper = new DatabaseHelper(this.context);
    }

    /**
     * This opens the database and prepares for reading/writing
     */
    public DatabaseManager open() {
        // getWritableDatabase may run DatabaseHelper's onCreate or onUpgrade before returning.
        this.database = helper.getWritableDatabase();
        DatabaseManager.instance = this;
        return this;
    }

}
