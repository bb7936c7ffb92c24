/*
 * Reports an unsupported media type as a PlatformException, not a MediaException, so a catch for
 * MediaException does not catch it. Each constructor hands its arguments straight to the matching
 * superclass constructor.
 */
package io.milemex.mediastorage.api;

import io.atworkcommons.PlatformException;

import java.util.List;

/**
 * 媒体不支持异常。
 */
public class MediaTypeNotSupportException extends PlatformException{

    private static final long serialVersionUID = 1672076284051979289L;

    public MediaTypeNotSupportException(String errorCode) {
        super(errorCode);
    }

    public MediaTypeNotSupportException(String errorCode, Throwable cause) {
        super(errorCode, cause);
    }

    /**
     * Unlike MediaException, the params go up as given, spread rather than nested with a message.
     */
    public MediaTypeNotSupportException(String errorCode, Object... params) {
        super(errorCode, params);
    }

    public MediaTypeNotSupportException(String errorCode, List<Object> params) {
        super(errorCode, params);
    }

    public MediaTypeNotSupportException(String errorCode, Throwable cause, Object... params) {
        super(errorCode, cause, params);
    }

    public MediaTypeNotSupportException(String errorCode, Throwable cause, List<Object> params) {
        super(errorCode, cause, params);
    }
}
