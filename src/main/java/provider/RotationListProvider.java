/*
 * Opens rlbubble.db, creating the RotationMode table on first use, and turns it into lists of
 * package names, one list per rotation mode. Building a provider stores its writable database in
 * the static RotationListSource.database, and Lists reads only that field. Until some provider has
 * been constructed, every list therefore comes back empty. Each query binds the mode value through
 * a SqlStatement and a cursor factory instead of passing selection arguments.
 */
package provider;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQuery;

import com.fenvoto.apps.rlbubble.views.RotationModeImageView;

import java.util.ArrayList;
import java.util.List;

import dbimpl.FrameworkBinder;
import statement.SqlStatement;

/**
 * Opens the app's database, whose RotationMode table holds the mode stored for each package.
 */
public class RotationListProvider extends SQLiteOpenHelper {

    public static RotationListProvider instance;

    /**
     * The context must not be null; only its application context is kept by the helper.
     */
    public RotationListProvider(Context context) {
        // The application context keeps the static instance from holding on to an Activity.
        super(context.getApplicationContext(), "rlbubble.db", null, 1);
        // getWritableDatabase opens or creates the file at once, running onCreate on first use,
        // and throws an SQLiteException if the database cannot be opened.
        RotationListSource.database = getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // packageName is the primary key, so each package holds at most one mode; inserting a
        // second row for the same package fails.
        db.execSQL("CREATE TABLE RotationMode(packageName TEXT PRIMARY KEY, rotationMode INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Static and overwritten by each new provider, so the most recently constructed provider's
     * database is the one Lists reads.
     */
    public static class RotationListSource {
        public static SQLiteDatabase database;
    }

    /**
     * Package names stored under each mode; empty while no database is open.
     */
    public static class Lists {

        public static List<String> getNoRotationApps() {
            return getApps(RotationModeImageView.RotationMode.NO_ROTATION);
        }

        public static List<String> getLandscapeApps() {
            return getApps(RotationModeImageView.RotationMode.LANDSCAPE);
        }

        public static List<String> getAutoRotationApps() {
            return getApps(RotationModeImageView.RotationMode.AUTOMATIC_ROTATION);
        }

        public static List<String> getUnspecifiedApps() {
            return getApps(RotationModeImageView.RotationMode.UNSPECIFIED);
        }

        /**
         * Returns a new list on each call; packages appear in whatever order SQLite returns the
         * rows.
         */
        private static List<String> getApps(RotationModeImageView.RotationMode mode) {
            List<String> apps = new ArrayList<>();
            if (RotationListSource.database == null) {
                return apps;
            }

            SqlStatement statement = SqlStatement.obtain("SELECT packageName FROM RotationMode WHERE rotationMode = ?", 1);
            // Bind indexes start at 1, matching the single ? placeholder in the SQL above.
            statement.setLong(1, mode.value);
            // The factory gets the framework query before it runs and binds the statement's
            // arguments onto it.
            SQLiteDatabase.CursorFactory factory = new SQLiteDatabase.CursorFactory() {
                @Override
                public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
                    statement.bindTo(new FrameworkBinder(query));
                    return new SQLiteCursor(driver, editTable, query);
                }
            };
            // Selection arguments and edit table are null; the mode value reaches the query only
            // through the factory's bindTo call.
            Cursor cursor = RotationListSource.database.rawQueryWithFactory(factory, statement.getSql(), null, null);
            try {
                while (cursor.moveToNext()) {
                    apps.add(cursor.getString(0));
                }
            } finally {
                // Runs even when reading throws, so the cursor is closed and the statement
                // obtained above is recycled on every path after the query opens.
                cursor.close();
                statement.recycle();
            }
            return apps;
        }
    }
}
