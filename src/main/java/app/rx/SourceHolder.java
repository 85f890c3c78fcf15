/*
 * Gives access to a Reactive Streams Publisher emitting values of type T.
 */
package app.rx;

/**
 * 功能描述：提供数据源的接口。
 */
public interface SourceHolder<T> {
  org.reactivestreams.Publisher<T> source();
}
