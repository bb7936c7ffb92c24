/*
 * Carries the outcome of an upload with a thumbnail: the ids of the stored media and thumbnail,
 * file details, time values, raw bytes and thumbnail size. Values are set on the nested Builder
 * and copied once by the package-private constructor that build() calls, so code outside the
 * package gets an instance only through newBuilder() and build(). The builder has no defaults and
 * no checks, so any field never set stays null or zero.
 */
package io.milemex.mediastorage.api;

import java.io.Serializable;
import java.util.Map;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * 上传并缩略请求的返回值。
 */
public final class CompressResult implements Serializable {

    private static final long serialVersionUID = -3594092277632373554L;

    private String mediaId;

    /**
     * A separate id from mediaId; null if the builder never set it.
     */
    private String thumbnailId;

    private String name;

    private String type;

    private String checksum;

    private Map<String,String> moreInfo;

    /**
     * A long here, while the request's size is an int.
     */
    private long size;

    /**
     * Set through createAt and expireAt; this class fixes no unit for either value.
     */
    private long createTime;

    private long expireTime;

    /**
     * The very array handed to the builder, not a copy.
     */
    private byte[] blob;

    private int thumbnailWidth;
    private int thumbnailHeight;

    CompressResult(Builder builder) {
        this.mediaId = builder.mediaId;
        this.thumbnailId = builder.thumbnailId;
        this.name = builder.name;
        this.type = builder.type;
        this.checksum = builder.checksum;
        this.moreInfo = builder.moreInfo;
        this.size = builder.size;
        this.createTime = builder.createTime;
        this.expireTime = builder.expireTime;
        this.blob = builder.blob;
        this.thumbnailWidth = builder.thumbnailWidth;
        this.thumbnailHeight = builder.thumbnailHeight;
    }

    public String mediaId() {
        return mediaId;
    }

    public String thumbnailId() {
        return thumbnailId;
    }

    public String name() {
        return name;
    }

    public String type() {
        return type;
    }

    public String checksum() {
        return checksum;
    }

    public Map<String, String> moreInfo() {
        return moreInfo;
    }

    public long size() {
        return size;
    }

    public long createTime() {
        return createTime;
    }

    public long expireTime() {
        return expireTime;
    }

    /**
     * Returns the stored array directly, so changes a caller makes to it show through later calls.
     */
    public byte[] blob() {
        return blob;
    }

    public int thumbnailWidth() {
        return thumbnailWidth;
    }

    public int thumbnailHeight() {
        return thumbnailHeight;
    }

    @Override
    public String toString() {
        // Builds the text by reflection over the fields, so a newly added field appears without
        // editing this method.
        return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
    }

    public static Builder newBuilder(){
        return new Builder();
    }

    /**
     * Plain holder with fluent setters; nothing is validated before build().
     */
    public static class Builder {

        String mediaId;
        String thumbnailId;
        String name;
        String type;
        String checksum;
        Map<String,String> moreInfo;
        long size;
        long createTime;
        long expireTime;
        byte[] blob;
        int thumbnailWidth;
        int thumbnailHeight;

        Builder() {
        }

        public Builder mediaId(String mediaId) {
            this.mediaId = mediaId;
            return this;
        }

        public Builder thumbnailId(String thumbnailId) {
            this.thumbnailId = thumbnailId;
            return this;
        }

        public Builder blob(byte[] blob) {
            this.blob = blob;
            return this;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder type(String type) {
            this.type = type;
            return this;
        }

        public Builder checksum(String checksum) {
            this.checksum = checksum;
            return this;
        }

        public Builder moreInfo(Map<String, String> moreInfo) {
            this.moreInfo = moreInfo;
            return this;
        }

        public Builder size(long size) {
            this.size = size;
            return this;
        }

        /**
         * The createAt and expireAt names differ from the getters createTime and expireTime.
         */
        public Builder createAt(long createTime) {
            this.createTime = createTime;
            return this;
        }

        public Builder expireAt(long expireTime) {
            this.expireTime = expireTime;
            return this;
        }

        public Builder thumbnailWidth(int thumbnailWidth) {
            this.thumbnailWidth = thumbnailWidth;
            return this;
        }

        public Builder thumbnailHeight(int thumbnailHeight) {
            this.thumbnailHeight = thumbnailHeight;
            return this;
        }

        /**
         * Each call makes a new result, but the moreInfo map and the blob array are shared with
         * the builder.
         */
        public CompressResult build(){
            return new CompressResult(this);
        }

    }

}
