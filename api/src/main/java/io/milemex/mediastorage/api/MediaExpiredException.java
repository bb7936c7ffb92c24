/*
 * Media error created with its own fixed code and the message "media expired.".
 */
package io.milemex.mediastorage.api;

/**
 * 媒体过期异常。
 */
public class MediaExpiredException extends MediaException {

    private static final long serialVersionUID = 4192625184784807899L;

    public MediaExpiredException(){
        super("21001","media expired.");
    }

}
