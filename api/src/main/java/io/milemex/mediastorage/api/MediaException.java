/*
 * Media error type built on PlatformException. Each constructor passes an error code, and
 * optionally a cause and a message with parameters, up to the superclass.
 */
package io.milemex.mediastorage.api;

import io.atworkcommons.PlatformException;

import java.util.List;

/**
 * 媒体中心异常。
 */
public class MediaException extends PlatformException{

    private static final long serialVersionUID = 5677540230390255707L;

    /**
     * The no-argument form uses the fixed code "21000".
     */
    public MediaException(){
        super("21000");
    }

    public MediaException(String errorCode, Throwable cause) {
        super(errorCode, cause);
    }

    /**
     * The message and the params array are packed into one two-element array, so params reach the
     * superclass nested as the second element rather than spread.
     */
    public MediaException(String errorCode, String message, Object... params) {
        super(errorCode,new Object[]{ message , params });
    }

    public MediaException(String errorCode, String message, List<Object> params) {
        super(errorCode,new Object[]{message,params});
    }

    public MediaException(String errorCode, Throwable cause, String message, Object... params) {
        super(errorCode, cause,new Object[]{message,params});
    }

    public MediaException(String errorCode, Throwable cause, String message, List<Object> params) {
        super(errorCode, cause,new Object[]{message,params});
    }

}
