/*
 * Tests SqlStatement's static pool of recycled statements, keyed by capacity. setUp clears the
 * pool, so the tests don't see each other's statements.
 */
package statement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.Arrays;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;

public class SqlStatementTest {

    @Before
    public void setUp() {
        SqlStatement.pool.clear();
    }

    @Test
    public void obtainTakesSmallestFittingCapacity() {
        new SqlStatement(2).recycle();
        SqlStatement eight = new SqlStatement(8);
        eight.recycle();
        new SqlStatement(12).recycle();
        // Three binds rule out capacity 2. Of 8 and 12, the smaller is taken and leaves the pool.
        SqlStatement taken = SqlStatement.obtain("SELECT ?", 3);
        assertSame(eight, taken);
        assertEquals("SELECT ?", taken.getSql());
        assertEquals(3, taken.bindCount);
        assertEquals(Arrays.asList(2, 12), new ArrayList<>(SqlStatement.pool.keySet()));
        // No pooled statement fits 13 binds, so a new one with capacity 13 is made.
        assertEquals(13, SqlStatement.obtain("SELECT ?", 13).capacity);
    }

    @Test
    public void recycleTrimsPastFifteenToTenSmallest() {
        for (int capacity = 16; capacity > 1; capacity--) {
            new SqlStatement(capacity).recycle();
        }
        assertEquals(15, SqlStatement.pool.size());
        new SqlStatement(1).recycle();
        // Adding a sixteenth entry (capacities 1 to 16) trims the pool to the ten smallest, 1 to
        // 10.
        assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8, 9, 10), new ArrayList<>(SqlStatement.pool.keySet()));
    }
}
