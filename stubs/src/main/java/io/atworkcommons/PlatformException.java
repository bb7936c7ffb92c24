/*
 * Stand-in for io.atworkcommons' PlatformException, which no registry here serves.
 * Only the constructors this project calls; the message is the error code.
 */
package io.atworkcommons;

import java.util.List;

public class PlatformException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public PlatformException(String errorCode) {
        super(errorCode);
    }

    public PlatformException(String errorCode, Throwable cause) {
        super(errorCode, cause);
    }

    public PlatformException(String errorCode, Object... params) {
        super(errorCode);
    }

    public PlatformException(String errorCode, List<Object> params) {
        super(errorCode);
    }

    public PlatformException(String errorCode, Throwable cause, Object... params) {
        super(errorCode, cause);
    }

    public PlatformException(String errorCode, Throwable cause, List<Object> params) {
        super(errorCode, cause);
    }

}
