package androidx.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Stand-in for the androidx nullness marker the first commit's library pieces carry; it only
 * documents that a value may be null.
 */
@Retention(RetentionPolicy.CLASS)
public @interface RecentlyNullable {
}
