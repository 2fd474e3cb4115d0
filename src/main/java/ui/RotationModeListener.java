/*
 * Reacts to a row's rotation view changing mode by saving the new mode on the AppInfo at the
 * captured position. When the provider's shared database is open, it also upserts that package's
 * mode into the RotationMode table. It then logs every row of that table.
 */
package ui;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.fenvoto.apps.rlbubble.views.RotationModeImageView;

import model.AppInfo;
import provider.RotationListProvider;

public final class RotationModeListener implements RotationModeImageView.OnRotationModeChangedListener {
    public final int position;
    public final AppAdapter adapter;

    public RotationModeListener(AppAdapter appAdapter, int position) {
        this.adapter = appAdapter;
        this.position = position;
    }

    @Override
    public final void onRotationModeChanged(RotationModeImageView view) {
        // The position was captured at bind time, so it indexes items as they stood when the row
        // was bound.
        adapter.items.get(position).rotationMode = view.getCurrentRotationMode();

        AppInfo app = adapter.items.get(position);

        // When no database is open, only the in-memory AppInfo changes.
        if (RotationListProvider.RotationListSource.database != null) {
            ContentValues values = new ContentValues();
            values.put("packageName", app.packageName);
            values.put("rotationMode", app.rotationMode.value);

// Insert an appInfo or update an existing one based on the packageName

            RotationListProvider.RotationListSource.database.insertWithOnConflict("RotationMode", null, values, SQLiteDatabase.CONFLICT_REPLACE);

            // Builds "column: value" lines for each row, with a blank line between rows, for the
            // log.
            String data = "";
            Cursor result = RotationListProvider.RotationListSource.database.rawQuery("SELECT * FROM RotationMode", null);
            if(result.moveToFirst()) {
                String[] param = result.getColumnNames();
                do {
                    for(String column : param ) {
                        String val = result.getString(result.getColumnIndex(column));
                        data += String.format("%s: %s\n", column, val);
                    }
                    data += "\n";
                } while(result. moveToNext());
            }
            // The cursor is closed after reading, including when the table is empty.
            result.close();

            Log.i("DatabaseHelper", "insertOrUpdateRotationMode: " + data);
        }
    }
}
