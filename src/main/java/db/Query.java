package db;

/**
 * An SQL string together with the arguments it binds onto a program.
 */
public interface Query {
    String getSql();

    void bindTo(Binder binder);
}
