package db;

/**
 * A program that bind arguments are applied to.
 */
public interface Binder {
    void close();
}
