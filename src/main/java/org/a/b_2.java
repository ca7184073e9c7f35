package org.a;

/**
 * Callback with one value method, one error method, one method taking c_2 and a completion method.
 */
public interface b_2<T> {
    void c(T value);
    void a(Throwable e);
    void a(c_2 d);

    void t_();
}
