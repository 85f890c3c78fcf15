package app.function;

import io.reactivex.annotations.NonNull;

/**
 * 功能描述：返回布尔值for两个参数的谓词，并且可能抛出。
 */
public interface ThrowingBiPredicate<T1, T2> {
    /**
     * 评估给定参数的谓词。
     *
     * @param t1 t1
     * @param t2 t2
     * @return 谓词的结果
     * @throws Exception 如果谓词不能产生结果
     */
    boolean test(@NonNull T1 t1, @NonNull T2 t2) throws Exception;
}
