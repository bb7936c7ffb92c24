/*
 * Builds an upload request that also carries thumbnail options. The caller sets values on the
 * nested Builder, and build() hands the Builder to the constructor, which copies each field once;
 * the request then offers getters only. The builder starts from defaults (no expiry, an empty info
 * map, quality 1.0, no thumbnail, JPG format). It checks only the stream, the info map and the
 * expiry. The stream and map are kept by reference, so a request shares them with its builder and
 * with any other request built from the same builder.
 */
package io.milemex.mediastorage.api;

import java.io.InputStream;
import java.io.Serializable;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.dayatang.utils.Assert;

/**
 * 上传媒体文档并缩略文件。
 */
public final class CompressRequest implements Serializable {

    private static final long serialVersionUID = 7395225734784954691L;

    /**
     * Format names for thumbnailFormat: JPG is the builder default, and PNG is set by png().
     */
    private static final String JPG = "jpg";
    private static final String PNG = "png";

    private String name;
    private String contentType;
    private String checksum;
    /**
     * Held as the reference passed to the builder; the request itself never reads or buffers it.
     */
    private InputStream stream;
    /**
     * A duration in milliseconds, not a point in time; Long.MAX_VALUE when no expireAfter method
     * was called.
     */
    private long expireMillis;
    private Map<String, String> moreInfo;

    /**
     * is thumbnail ?
     */
    private boolean thumbnail;

    /**
     * is save thumbnail ?
     */
    private boolean saveThumbnail;

    /**
     * Boxed, so null is possible: the builder default is 1.0f, but thumbnailQuality(null) is
     * accepted without a check.
     */
    private Float thumbnailQuality;

    /**
     * 缩图图宽度。
     */
    private int thumbnailWidth;

    /**
     * 缩图图高度。
     */
    private int thumbnailHeight;

    /**
     * 原始图宽度。
     */
    private int width;

    /**
     * 原始图高度。
     */
    private int height;

    /**
     * Set only through Builder.size; nothing ties it to the real length of the stream.
     */
    private int size;

    /**
     * A free-form format name: "jpg" by default, "png" after png(), or any string given to
     * thumbnailFormat(String).
     */
    private String thumbnailFormat;

    /**
     * Leaves every field at its Java default (null, 0, false), which bypasses the builder defaults
     * such as the never-expire value and the empty map.
     */
    CompressRequest() {
    }

    /**
     * Copies each builder field by plain assignment. Later builder calls therefore do not change
     * this request, but the map and stream objects are shared.
     */
    public CompressRequest(Builder builder) {
        this.name = builder.name;
        this.contentType = builder.contentType;
        this.checksum = builder.checksum;
        this.stream = builder.stream;
        this.expireMillis = builder.expireMillis;
        this.moreInfo = builder.moreInfo;
        this.thumbnailQuality = builder.thumbnailQuality;
        this.thumbnail = builder.thumbnail;
        this.saveThumbnail = builder.saveThumbnail;
        this.thumbnailWidth = builder.thumbnailWidth;
        this.thumbnailHeight = builder.thumbnailHeight;
        this.thumbnailFormat = builder.thumbnailFormat;
        this.size = builder.size;
        this.width = builder.width;
        this.height = builder.height;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public int width() {
        return width;
    }

    public int height() {
        return height;
    }

    public int size() {
        return size;
    }

    /**
     * get the thumbnail width
     * @return thumbnail width
     */
    public int thumbnailWidth() {
        return thumbnailWidth;
    }

    /**
     * get the thumbnail height
     * @return thumbnail height
     */
    public int thumbnailHeight() {
        return thumbnailHeight;
    }

    public boolean isThumbnail() {
        return thumbnail;
    }

    /**
     * whether to save the thumbnail.
     * @return true if the thumbnail is saved
     */
    public boolean isSaveThumbnail() {
        return saveThumbnail;
    }

    public Float thumbnailQuality() {
        return thumbnailQuality;
    }

    public String thumbnailFormat() {
        return thumbnailFormat;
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

    /**
     * Each setter returns this, so calls chain in any order; calling the same setter again
     * overwrites the earlier value.
     */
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
         * Starts as an empty map rather than null, and the setter asserts non-null, so a request
         * built here does not carry a null map.
         */
        Map<String,String> moreInfo = Collections.emptyMap();
        /**
         * Quality used when thumbnailQuality is never called.
         */
        Float thumbnailQuality = 1.0f;
        boolean thumbnail = false;
        /**
         * Falls to false by Java default, like thumbnail, until saveThumbnail is called.
         */
        boolean saveThumbnail;
        int thumbnailWidth;
        int thumbnailHeight;
        int size;
        int width;
        int height;

        /**
         * JPG unless thumbnailFormat or png() is called; whichever of those runs last wins.
         */
        String thumbnailFormat =JPG;

        Builder() {
        }

        /**
         * set file name
         * @param name is file name .
         * @return builder
         */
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
         * An empty map passes; only null fails, with the message "metadata must not be null.".
         */
        public Builder moreInfo(Map<String, String> moreInfo) {
            Assert.notNull(moreInfo,"metadata must not be null.");
            this.moreInfo = moreInfo;
            return this;
        }

        /**
         * Converts to milliseconds and delegates, so the positive check still applies:
         * expireAfterDays(2) stores 172,800,000. TimeUnit saturates on overflow, so a huge count
         * stores Long.MAX_VALUE.
         */
        public Builder expireAfterDays(long days) {
            expireAfterMillis(TimeUnit.DAYS.toMillis(days));
            return this;
        }

        /**
         * For example, expireAfterHours(3) stores 10,800,000.
         */
        public Builder expireAfterHours(long hours) {
            expireAfterMillis(TimeUnit.HOURS.toMillis(hours));
            return this;
        }

        /**
         * expireAfterMinutes(0) converts to 0 and fails the positive check.
         */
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
            // Zero and negatives fail here; for example, expireAfterSeconds(-5) arrives as -5000.
            Assert.isTrue(millis > 0,"time must great than 0.");
            this.expireMillis = millis;
            return this;
        }

        public Builder stream(InputStream stream) {
            // Rejects null without a custom message; the stream is neither read nor wrapped.
            Assert.notNull(stream);
            this.stream = stream;
            return this;
        }

        public Builder width(int width) {
            this.width = width;
            return this;
        }

        public Builder height(int height) {
            this.height = height;
            return this;
        }

        public Builder size(int size) {
            this.size = size;
            return this;
        }

        /**
         * set thumbnail quality
         * @param quality thumbnail quality
         * @return builder
         */
        public Builder thumbnailQuality(Float quality) {
            // No range or null check; the value is stored as given.
            this.thumbnailQuality = quality;
            return this;
        }

        /**
         * whether a thumbnail is wanted.
         * @param generate true to request a thumbnail
         * @return builder
         */
        public Builder thumbnail(boolean generate) {
            this.thumbnail = generate;
            return this;
        }

        /**
         * whether to save the thumbnail.
         * @param save true to save the thumbnail
         * @return builder
         */
        public Builder saveThumbnail(boolean save) {
            this.saveThumbnail = save;
            return this;
        }

        /**
         * Neither thumbnail dimension is checked; each stays 0 if never set.
         */
        public Builder thumbnailWidth(int width) {
            this.thumbnailWidth = width;
            return this;
        }

        public Builder thumbnailHeight(int height) {
            this.thumbnailHeight = height;
            return this;
        }

        /**
         * Accepts any string, including null, and replaces the JPG default or an earlier png()
         * call.
         */
        public Builder thumbnailFormat(String format) {
            this.thumbnailFormat = format;
            return this;
        }

        /**
         * Same effect as thumbnailFormat("png").
         */
        public Builder png() {
            this.thumbnailFormat = PNG;
            return this;
        }

        /**
         * Each call makes a new request from the builder's current state.
         */
        public CompressRequest build(){
            return new CompressRequest(this);
        }

    }

}
