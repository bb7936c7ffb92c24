/*
 * Holds the media id for a lookup by id. The constructor asserts it is not blank, and with no
 * setter the id stays fixed after creation.
 */
package io.milemex.mediastorage.api;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;
import org.dayatang.utils.Assert;

/**
 * 通过媒体ID查询媒体信息的请求。
 */
public class StatRequest {

    private String mediaId;

    public StatRequest(String mediaId) {
        Assert.notBlank(mediaId,"mediaId must not be null or empty.");
        this.mediaId = mediaId;
    }

    public String mediaId() {
        return mediaId;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
    }
}
