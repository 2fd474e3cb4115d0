package dbimpl;

import android.database.sqlite.SQLiteProgram;

import db.Binder;

/**
 * Wraps a framework program so a Query can bind its arguments onto it.
 */
public final class FrameworkBinder implements Binder {
    public final SQLiteProgram delegate;

    public FrameworkBinder(SQLiteProgram delegate) {
        this.delegate = delegate;
    }

    @Override
    public void close() {
        delegate.close();
    }
}
