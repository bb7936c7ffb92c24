/*
 * Carries what an upload returns: the new media id, name, type, checksum, extra info, size and two
 * time values. The nested Builder gathers the values, and build() calls the package-private
 * constructor, which copies them once. Outside code obtains a builder through newBuilder(). The
 * result offers getters only. The builder applies no defaults or checks, so unset fields stay null
 * or zero, and the class is Serializable.
 */
package io.milemex.mediastorage.api;

import java.io.Serializable;
import java.util.Map;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * 上传请求的返回值。
 */
public final class UploadResult implements Serializable {

    private static final long serialVersionUID = 8551050132421548498L;

    private String mediaId;

    private String name;

    private String type;

    private String checksum;

    /**
     * May be null, since this builder does not start with an empty map.
     */
    private Map<String,String> moreInfo;

    private long size;

    /**
     * Set through createAt and expireAt; this class fixes no unit for either value.
     */
    private long createTime;

    private long expireTime;

    /**
     * Copies by plain assignment, so the moreInfo map is shared with the builder.
     */
    UploadResult(Builder builder) {
        this.mediaId = builder.mediaId;
        this.name = builder.name;
        this.type = builder.type;
        this.checksum = builder.checksum;
        this.moreInfo = builder.moreInfo;
        this.size = builder.size;
        this.createTime = builder.createTime;
        this.expireTime = builder.expireTime;
    }

    public String mediaId() {
        return mediaId;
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

    @Override
    public String toString() {
        // Lists the fields by reflection, so new fields appear without edits here.
        return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
    }

    public static Builder newBuilder(){
        return new Builder();
    }

    /**
     * Fluent setters that each return this; a repeated call overwrites the earlier value.
     */
    public static class Builder {

        String mediaId;
        String name;
        String type;
        String checksum;
        Map<String,String> moreInfo;
        long size;
        long createTime;
        long expireTime;

        Builder() {
        }

        public Builder mediaId(String mediaId) {
            this.mediaId = mediaId;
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
         * Named createAt and expireAt, while the getters are createTime and expireTime.
         */
        public Builder createAt(long createTime) {
            this.createTime = createTime;
            return this;
        }

        public Builder expireAt(long expireTime) {
            this.expireTime = expireTime;
            return this;
        }

        /**
         * Each call makes a new result from the builder's current state.
         */
        public UploadResult build(){
            return new UploadResult(this);
        }

    }

}
