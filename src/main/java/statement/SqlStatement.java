/*
 * Holds SQL text and typed bind values for reuse through a shared pool. obtain takes a pooled
 * instance whose capacity covers the bind count, or builds a new one. The set methods record a
 * type code and a value per 1-based index, and bindTo replays them onto the binder's delegate.
 * recycle puts the instance back into the pool and trims the pool when it grows large.
 */
package statement;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import db.Binder;
import db.Query;
import dbimpl.FrameworkBinder;

public class SqlStatement implements Query,Binder {
    // Bind argument type codes stored in types[]
    private static final int CURSOR_TYPE_NULL = 1;
    private static final int CURSOR_TYPE_INTEGER = 2;
    private static final int CURSOR_TYPE_FLOAT = 3;
    private static final int CURSOR_TYPE_STRING = 4;
    private static final int CURSOR_TYPE_BLOB = 5;

    /**
     * Keyed by capacity, so only one statement per capacity is pooled, and putting an existing key
     * replaces the earlier instance.
     */
    public static final TreeMap<Integer, SqlStatement> pool = new TreeMap<>();

    public volatile String sql;
    public int bindCount;

    public final int capacity;
    public final int[] types;
    public final long[] longs;
    public final double[] doubles;
    public final String[] strings;
    public final byte[][] blobs;

    public static SqlStatement obtain(String sql,int bindCount) {
        Map.Entry<Integer, SqlStatement> entry = null;
        synchronized (pool) {
            // ceilingEntry picks the smallest capacity at or above bindCount. With keys {2, 5, 9}
            // and bindCount 4, the capacity-5 statement is taken and removed from the pool.
            entry = pool.ceilingEntry(bindCount);
            if (entry != null) {
                pool.remove(entry.getKey());
                SqlStatement statement = entry.getValue();
                statement.sql=sql;
                statement.bindCount=bindCount;
                return statement;
            }
        }
        SqlStatement statement = new SqlStatement(bindCount);
        statement.sql=sql;
        statement.bindCount=bindCount;
        return statement;
    }

    public SqlStatement(int capacity) {
        this.capacity = capacity;
        // Each array has capacity+1 slots because indexes start at 1, matching SQLite bind
        // positions, and slot 0 is never used.
        this.types = new int[capacity + 1];
        this.longs = new long[capacity + 1];
        this.doubles = new double[capacity + 1];
        this.strings = new String[capacity + 1];
        this.blobs = new byte[capacity + 1][];
    }

    @Override
    public void bindTo(Binder binder) {
        // A slot whose type code is still 0 matches no case and is skipped. A binder that is not a
        // FrameworkBinder makes the cast throw.
        for (int i = 1; i <= bindCount; i++) {
            switch (types[i]) {
                case CURSOR_TYPE_NULL:
                    ((FrameworkBinder) binder).delegate.bindNull(i);
                    break;
                case CURSOR_TYPE_INTEGER:
                    ((FrameworkBinder) binder).delegate.bindLong(i, longs[i]);
                    break;
                case CURSOR_TYPE_FLOAT:
                    ((FrameworkBinder) binder).delegate.bindDouble(i, doubles[i]);
                    break;
                case CURSOR_TYPE_STRING:
                    ((FrameworkBinder) binder).delegate.bindString(i, strings[i]);
                    break;
                case CURSOR_TYPE_BLOB:
                    ((FrameworkBinder) binder).delegate.bindBlob(i, blobs[i]);
                    break;
            }
        }
    }

    @Override
    public String getSql() {
        return this.sql;
    }

    @Override
    public void close() {

    }

    public void recycle() {
        synchronized (pool) {
            pool.put(capacity, this);
            // Past 15 entries the pool is cut to 10, dropping the largest capacities first. With
            // 16 entries, the 6 biggest are removed.
            if (pool.size() > 15) {
                int keepNum = 10;
                int remove = pool.size() - keepNum;
                Iterator<Integer> it = pool.descendingKeySet().iterator();
                while (remove-- > 0) {
                    it.next();
                    it.remove();
                }
            }
        }
    }

    /**
     * col must lie from 1 to capacity, or the array write throws.
     */
    public void setLong(int col, long value) {
        types[col] = CURSOR_TYPE_INTEGER;
        longs[col] = value;
    }
    public void setString(int col, String value) {
        types[col] = CURSOR_TYPE_STRING;
        strings[col] = value;
    }

    public void setNull(int col) {
        // Only the type changes; bindTo then ignores any value left in that slot.
        types[col] = CURSOR_TYPE_NULL;
    }
}
