package org.a;

/**
 * Callback with one value method, one error method, one method taking a Subscription and a completion method.
 */
public interface b_2<T> {
    void c(T value);
    void a(Throwable e);
    void a(org.reactivestreams.Subscription d);

    void t_();
}
