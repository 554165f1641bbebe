/*
 * Callbacks a consumer implements for a subscription, each item, an error and completion.
 */
package reactive;

import org.reactivestreams.Subscription;

public interface Subscriber<T> {
    void onSubscribe(Subscription subscription);
    void onNext(T item);
    void onError(Throwable throwable);
    void onComplete();
}
