package app.rx;

import io.reactivex.Flowable;

/**
 * 提供一个响应式数据源。
 */
public interface FlowableProvider<T> {
    /**
     * @return 提供的数据源
     */
    Flowable<T> provide();
}
