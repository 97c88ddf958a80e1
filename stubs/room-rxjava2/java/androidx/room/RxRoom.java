/*
 * Stand-in for androidx.room:room-rxjava2 (not served): the helper that Room's generated DAO code
 * calls for a query returning an RxJava 2 Single.
 */
package androidx.room;

import io.reactivex.Single;

import java.util.concurrent.Callable;

public class RxRoom {
    /**
     * Runs the query when subscribed; a query that finds no row ends in EmptyResultSetException.
     */
    public static <T> Single<T> createSingle(final Callable<? extends T> callable) {
        return Single.fromCallable(callable);
    }
}
