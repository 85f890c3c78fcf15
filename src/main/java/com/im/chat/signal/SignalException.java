/*
 * Carries a numeric Signal error code, an optional message and an optional extra object out of the
 * encryption layer as a checked exception. The constants group client, Signal, transfer and
 * server-side failures. Callers read the public fields directly or through getErrorExtra.
 */
package com.im.chat.signal;

/**
 * Signal 异常，把Signal错误码带出去使用
 */
public class SignalException extends Exception {

    //成功
    public static final int SUCCESS = -1;
    //client error
    public static final int ERROR_GET_IPK_NOT_NET = 1;      //获取IPK的NET错误
    public static final int ERROR_NO_SESSION = 2;           // 没有可用的Session
    public static final int ERROR_NO_DIALOG_INFO = 3;       // 没有找到对应的dialogInfo
    public static final int ERROR_NO_MSG_KEY = 4;           // 没有找到本地对应的msgKey
    public static final int ERROR_NO_IPK = 5;               // 没有找到本地对应的IPK

    //signal error
    public static final int ERROR_OUTOFMEMERY = 6;          // 内存不足
    public static final int ERROR_NULL_SIGNATURE = 7;
    public static final int ERROR_BAD_PADDING = 8;
    public static final int ERROR_FORWARD_SIGN_INCORRECT = 9;
    public static final int ERROR_SIGN_INCORRECT = 10;      //签名错误
    //Transfter error
    public static final int ERROR_NET = 11;
    public static final int ERROR_PROTOCOLBUFFER = 12;
    public static final int ERROR_OTHER = 13;

    public static final int ERROR_INVALID_UID = 14;
    public static final int ERROR_FORBIDDEN = 15;
    public static final int ERROR_DATA_FORMAT = 16;         //数据格式错误
    public static final int ERROR_ITER_NOT_SAME = 17;       // 数据格式中的iter特殊错误
    public static final int ERROR_UPDATE_KEY_CONFLICT = 18; //更新key 冲突
    public static final int ERROR_DISTRIBUTION_NO_DEVICES = 19;
    public static final int ERROR_INVALIDE_IPK = 20;            //错误的IPK
    public static final int ERROR_MY_PRIVATE_KEY_NOT_FOUND = 21;       //本地找不到key
    public static final int ERROR_KEY_NOT_FOUND_IN_SERVER = 22; // 服务器找不到key
    public static final int ERROR_NO_FORWARD_IPK = 23;


    /**
     * Holds one of the codes above. Only the Throwable constructor picks a code itself, mapping to
     * ERROR_OTHER.
     */
    public int errorCode;
    public String errorMsg;
    public Object errorExtra;

    public Object getErrorExtra() {
        return errorExtra;
    }

    public SignalException(int errorCode, String errorMsg) {
        super(errorMsg);
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    /**
     * Wraps any other failure as ERROR_OTHER and copies its message into both the exception
     * message and errorMsg. The cause itself is not kept.
     */
    public SignalException(Throwable e){
        super(e.getMessage());
        this.errorCode = ERROR_OTHER;
        errorMsg = e.getMessage();
    }
    /**
     * The exception message becomes "UNKNOWN" and errorMsg stays null. The extra object is what
     * callers get from getErrorExtra.
     */
    public SignalException(int errorCode, Object errorExtra) {
        super("UNKNOWN");
        this.errorCode = errorCode;
        this.errorExtra = errorExtra;
    }

    /**
     * Code-only form: the message is "UNKNOWN", and both errorMsg and errorExtra stay null.
     */
    public SignalException(int errorCode) {
        super("UNKNOWN");
        this.errorCode = errorCode;
    }

    /**
     * Returns the message passed to super, so it matches errorMsg only for the first two
     * constructors.
     */
    @Override
    public String getMessage(){
        return super.getMessage();
    }
}
