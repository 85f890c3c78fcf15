/*
 * Turns a response packet into the protobuf message named by the subclass's type argument, so
 * subclasses need no hand-written parseFromPB. parseFromPB reads the first type argument of the
 * runtime class's generic superclass. parseMessage then looks up that class's static
 * parseFrom(byte[]) once, keeps it in a cache shared by all instances, and invokes it on the
 * packet content. Any failure reaches the caller as InvalidProtocolBufferException, which the base
 * class turns into an exception callback.
 */
package com.im.common.network.tcp;

import android.app.Activity;

import com.zenlenix.utils.LogUtils;
import com.google.protobuf.InvalidProtocolBufferException;
import com.im.common.pbManageCenter.Packet;

import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 利用反射，将PB自动解析为指定JAVA对象的观察者类
 */
public abstract class ProtoTcpReqObserver2<T> extends TcpReqObserver<T> {

    private final static String TAG = "TcpReqObserverWrapper";
    /**
     * Keyed by message class and concurrent, so parses on different background tasks can fill it
     * without locking; a race only looks up the same Method twice.
     */
    private static final ConcurrentHashMap<Class, Method> parseMethodCache = new ConcurrentHashMap<>();

    private <T> T parseMessage(Class<T> type, Packet resp) {
        // Any reflection or parse failure is logged and rethrown to the caller as an exception.
        Exception failure = null;
        try {
            // A Void type argument gives a null result, which the base class hands to onSuccess as
            // null.
            if (type == null || type == Void.class) { //void类型直接返回null
                return null;
            }

            Method parseFromMthod = parseMethodCache.get(type);
            if (parseFromMthod == null) {
                parseFromMthod = type.getMethod("parseFrom", new Class[]{byte[].class});
                parseMethodCache.put(type, parseFromMthod);
            }
            if (parseFromMthod == null) {
                return null;
            }
            return type.cast(parseFromMthod.invoke(null, resp.getContent()));
        } catch (Exception e) {
            LogUtils.logException(e);
            failure = e;
        }
        throw new IllegalStateException(failure);
    }

    public ProtoTcpReqObserver2() {
        super(false);
    }

    public ProtoTcpReqObserver2(boolean isShowLoadDialog, Object... extraDataArray) {
        super(isShowLoadDialog, extraDataArray);
    }

    public ProtoTcpReqObserver2(Activity activity, boolean isShowLoadDialog, Object... extraDataArray) {
        super(activity, isShowLoadDialog, extraDataArray);
    }

    //在非主线程中解析PB
    @Override
    public T parseFromPB(Packet resp) throws InvalidProtocolBufferException {
        //获取得到T类
        Type genType = this.getClass().getGenericSuperclass(); //子类在使用时，必须在继承后加上<类名>,否则取不到类型
        // If the runtime class extends another subclass that has no type arguments of its own,
        // genType is a plain Class and null is returned.
        if (genType == null || !(genType instanceof ParameterizedType)) {
            return null;
        }
        // 返回表示此类型实际类型参数的 Type 对象的数组。
        Type[] p = ((ParameterizedType) genType).getActualTypeArguments();
        if (p.length == 0) {
            return null;
        }
        // For an anonymous new ProtoTcpReqObserver2<Foo>(){...}, p[0] is Foo.
        Class<T> reqMsgType = (Class<T>) p[0];
        try {
            return parseMessage(reqMsgType, resp);
        } catch (IllegalStateException e) {
            // Rewrapped because parseFromPB may only throw InvalidProtocolBufferException; the
            // original reflection or parse error is kept as both message and cause.
            InvalidProtocolBufferException ex = new InvalidProtocolBufferException(String.valueOf(e.getCause()));
            ex.initCause(e.getCause());
            throw ex;
        }
    }


}
