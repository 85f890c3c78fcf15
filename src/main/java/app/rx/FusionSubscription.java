package app.rx;

/**
 * 功能描述：支持请求融合模式的接口。
 */
public interface FusionSubscription<T> extends io.reactivex.internal.fuseable.SimpleQueue<T> {
  /**
   * 没有融合。
   */
  int NONE = 0;
  /**
   * 同步模式。
   */
  int SYNC = 1;
  /**
   * 异步模式。
   */
  int ASYNC = 2;
  /**
   * 同步或异步模式。
   */
  int ANY = SYNC | ASYNC;
  /**
   * 边界标志。
   */
  int BOUNDARY = 4;

  /**
   * 请求融合模式。
   *
   * @param requestedMode 请求的模式
   * @return 融合模式
   */
  int requestFusion(int requestedMode);
}
