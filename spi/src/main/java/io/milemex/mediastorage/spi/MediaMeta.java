/*
 * Describes one stored media item: a Builder collects fields with defaults, and build() turns a
 * relative expiry into an absolute time before handing its values to the immutable MediaMeta.
 * Equality and hashing use the id alone, so two metas with the same id match even when their other
 * fields differ.
 */
package io.milemex.mediastorage.spi;

import com.google.common.base.Objects;

import io.atworkcommons.UUIDGenerator;

import java.io.Serializable;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.dayatang.utils.Assert;

public final class MediaMeta implements Serializable {

	private static final long serialVersionUID = -6392949116877427665L;

	private String id;

	private String name;

	private String contentType;

	private String checksum;

	private Map<String, String> moreInfo;

	private boolean thumbnail;

	private long size;

	private long createTime;

	private long expireTime;

	MediaMeta() {
		super();
	}

	MediaMeta(Builder builder) {
		super();
		this.id = builder.id;
		this.name = builder.name;
		this.contentType = builder.contentType;
		this.checksum = builder.checksum;
		this.moreInfo = builder.moreInfo;
		this.thumbnail = builder.thumbnail;
		this.size = builder.size;
		this.createTime = builder.createTime;
		this.expireTime = builder.expireTime;
	}

	public String id() {
		return id;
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

	public Map<String, String> moreInfo() {
		return moreInfo;
	}

	public boolean isThumbnail() {
		return thumbnail;
	}

	public long size() {
		return size;
	}

	public long getCreateTime() {
		return createTime;
	}

	public long expireTime() {
		return expireTime;
	}

	@Override
	public int hashCode() {
		// Hashes the id only, which keeps it consistent with equals.
		return Objects.hashCode(id());
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}

		if (null == obj || getClass() != obj.getClass()) {
			return false;
		}

		MediaMeta that = (MediaMeta) obj;

		// Other fields such as name, size and checksum are ignored, so a lookup by meta finds any
		// meta with the same id.
		return Objects.equal(this.id(), that.id());
	}

	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this);
	}

	public static Builder newBuilder() {
		return new Builder();
	}

	public static class Builder {
		/**
		 * Each new builder draws a fresh UUID, so callers need not supply an id unless they want a
		 * specific one.
		 */
		String id = UUIDGenerator.nextUUID();

		String name;

		String contentType;

		String checksum;

		/**
		 * Defaults to an empty map, and moreInfo(Map) rejects null, so moreInfo() is not null
		 * unless a subclass path sets it otherwise.
		 */
		Map<String, String> moreInfo = Collections.emptyMap();

		boolean thumbnail = false;

		long size;

		/**
		 * Captured when the builder is created, not when build() runs, unless createAt overrides
		 * it.
		 */
		long createTime = System.currentTimeMillis();

		/**
		 * Long.MAX_VALUE marks "never expires"; build() leaves it unchanged.
		 */
		long expireTime = Long.MAX_VALUE;

		Builder() {
			super();
		}

		public Builder id(String id) {
			this.id = id;
			return this;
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

		public Builder moreInfo(Map<String, String> moreInfo) {
			Assert.notNull(moreInfo, "metadata must not be null.");
			this.moreInfo = moreInfo;
			return this;
		}

		public Builder size(long size) {
			this.size = size;
			return this;
		}

		public Builder thumbnail(boolean thumbnail) {
			this.thumbnail = thumbnail;
			return this;
		}

		public Builder createAt(long createTime) {
			Assert.isTrue(createTime > 0, "createTime must great than 0.");
			this.createTime = createTime;
			return this;
		}

		/**
		 * TimeUnit.toMillis saturates on overflow, so a huge day count becomes Long.MAX_VALUE and
		 * then reads as never expiring after build().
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
		 * Until build() runs, expireTime holds a duration rather than a time, so createAt and the
		 * expireAfter calls may come in any order; zero or negative durations fail the assertion.
		 */
		public Builder expireAfterMillis(long millis) {
			Assert.isTrue(millis > 0, "time must great than 0.");
			this.expireTime = millis;
			return this;
		}

		public MediaMeta build() {
			// Long.MAX_VALUE means "never expires" and must not overflow
			if (this.expireTime != Long.MAX_VALUE) {
				this.expireTime += this.createTime;
			}
			return new MediaMeta(this);
		}
	}

}
