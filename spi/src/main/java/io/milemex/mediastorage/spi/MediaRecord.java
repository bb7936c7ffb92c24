/*
 * Pairs the raw bytes of a media item with its MediaMeta, built through a Builder whose setters
 * reject null. The byte array is kept as given.
 */
package io.milemex.mediastorage.spi;

import java.io.Serializable;

import org.dayatang.utils.Assert;

public final class MediaRecord implements Serializable {

	private static final long serialVersionUID = -8882956273080849703L;

	private byte[] blob;

	private MediaMeta metadata;

	MediaRecord() {
		super();
	}

	MediaRecord(Builder builder) {
		super();
		this.blob = builder.blob;
		this.metadata = builder.metadata;
	}

	public byte[] blob() {
		return blob;
	}

	public MediaMeta metadata() {
		return metadata;
	}

	public static Builder newBuilder() {
		return new Builder();
	}

	public static class Builder {

		byte[] blob;

		MediaMeta metadata;

		Builder() {
			super();
		}

		public Builder metadata(MediaMeta metadata) {
			Assert.notNull(metadata, "metadata must not be null.");
			this.metadata = metadata;
			return this;
		}

		public Builder blob(byte[] blob) {
			Assert.notNull(blob, "blob must not be null.");
			this.blob = blob;
			return this;
		}

		/**
		 * Builds without checking that both fields were set, so a setter that was skipped leaves
		 * that field null in the record.
		 */
		public MediaRecord build() {
			return new MediaRecord(this);
		}
	}

}
