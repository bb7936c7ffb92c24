/*
 * Media error created with its own fixed code and the message "media not found.".
 */
package io.milemex.mediastorage.api;

/**
 * 找不到媒体异常。
 */
public class MediaNotFoundException extends MediaException {

    private static final long serialVersionUID = 1991809360058980479L;

    public MediaNotFoundException(){
        super("21002","media not found.");
    }

}
