/*
 * Describes a plain upload: file name, content type, checksum, data stream, expiry duration and
 * extra info. Values are set on the nested Builder and copied once by the package-private
 * constructor that build() calls, so outside code creates requests only through newBuilder() and
 * build(). The builder starts with no expiry and an empty info map, and it checks only the stream,
 * the map and the expiry. Name, content type and checksum are stored unchecked.
 */
package io.milemex.mediastorage.api;

import java.io.InputStream;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;
import org.dayatang.utils.Assert;

/**
 * 上传媒体文档。
 */
public final class UploadRequest {

    private String name;
    private String contentType;
    private String checksum;
    private InputStream stream;
    /**
     * A duration in milliseconds, not a point in time; Long.MAX_VALUE when no expireAfter method
     * was called.
     */
    private long expireMillis;
    /**
     * The map given to the builder, held by reference.
     */
    private Map<String, String> moreInfo;

    /**
     * Copies each builder field by plain assignment; the stream and map objects are shared, not
     * copied.
     */
    UploadRequest(Builder builder) {
        this.name = builder.name;
        this.contentType = builder.contentType;
        this.checksum = builder.checksum;
        this.stream = builder.stream;
        this.expireMillis = builder.expireMillis;
        this.moreInfo = builder.moreInfo;
    }

    public String name() {
        return name;
    }

    public String contentType() {
        return contentType;
    }

    public String checksum() {
        return checksum;
    }

    public InputStream stream() {
        return stream;
    }

    public long expireMillis() {
        return expireMillis;
    }

    public Map<String, String> moreInfo() {
        return moreInfo;
    }

    @Override
    public String toString() {
        // Lists the fields by reflection, so the stream object itself is included in the text.
        return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {

        String name;
        String contentType;
        String checksum;
        InputStream stream;
        /**
         * Long.MAX_VALUE, "never expires", unless an expireAfter method is called.
         */
        long expireMillis = Long.MAX_VALUE;
        /**
         * An empty map instead of null; the setter asserts non-null as well.
         */
        Map<String,String> moreInfo = Collections.emptyMap();

        Builder() {
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder contentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        public Builder checksum(String checksum) {
            this.checksum = checksum;
            return this;
        }

        /**
         * An empty map passes; only null fails.
         */
        public Builder moreInfo(Map<String, String> moreInfo) {
            Assert.notNull(moreInfo,"metadata must not be null.");
            this.moreInfo = moreInfo;
            return this;
        }

        /**
         * Converts and delegates, so the positive check applies: expireAfterDays(1) stores
         * 86,400,000, while expireAfterDays(0) fails. TimeUnit saturates on overflow, so a huge
         * count stores Long.MAX_VALUE.
         */
        public Builder expireAfterDays(long days) {
            expireAfterMillis(TimeUnit.DAYS.toMillis(days));
            return this;
        }

        public Builder expireAfterHours(long hours) {
            expireAfterMillis(TimeUnit.HOURS.toMillis(hours));
            return this;
        }

        public Builder expireAfterMinutes(long minutes) {
            expireAfterMillis(TimeUnit.MINUTES.toMillis(minutes));
            return this;
        }

        public Builder expireAfterSeconds(long seconds) {
            expireAfterMillis(TimeUnit.SECONDS.toMillis(seconds));
            return this;
        }

        /**
         * Only positive values pass. If no expireAfter method is called, expireMillis stays
         * Long.MAX_VALUE.
         */
        public Builder expireAfterMillis(long millis) {
            // Zero and negatives fail here; for example, expireAfterSeconds(-1) arrives as -1000.
            Assert.isTrue(millis > 0,"time must great than 0.");
            this.expireMillis = millis;
            return this;
        }

        public Builder stream(InputStream stream) {
            // Null fails without a custom message; the stream is neither read nor wrapped.
            Assert.notNull(stream);
            this.stream = stream;
            return this;
        }

        /**
         * Requests built from one builder share its stream and map.
         */
        public UploadRequest build(){
            return new UploadRequest(this);
        }

    }

}
