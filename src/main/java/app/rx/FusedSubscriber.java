package app.rx;

import org.reactivestreams.Subscription;

/**
 * 支持融合的 Subscription。
 */
public interface FusedSubscriber<T> extends FusionSubscription<T>, Subscription {
}
