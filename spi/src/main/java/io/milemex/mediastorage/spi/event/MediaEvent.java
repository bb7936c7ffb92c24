/*
 * An event about one media item that says whether it was uploaded or downloaded. Instances come
 * from of(), which rejects a null type or metadata. Equality combines the type, the metadata and
 * occurredTime inherited from PlatformEvent.
 */
package io.milemex.mediastorage.spi.event;

import com.google.common.base.Objects;

import io.atworkcommons.PlatformEvent;
import io.milemex.mediastorage.spi.MediaMeta;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;
import org.dayatang.utils.Assert;

public final class MediaEvent extends PlatformEvent {

	private static final long serialVersionUID = -6907430860031990487L;

	public static enum Type {
		UPLOADED, DOWNLOADED;
	}

	private Type type;

	private MediaMeta metadata;

	MediaEvent() {
		super();
	}

	MediaEvent(Type type, MediaMeta metadata) {
		super();
		this.type = type;
		this.metadata = metadata;
	}

	public Type type() {
		return type;
	}

	public MediaMeta metadata() {
		return metadata;
	}

	@Override
	public int hashCode() {
		// Uses the same three values as equals. MediaMeta hashes by id, so events for the same id,
		// type and time are equal.
		return Objects.hashCode(type(), metadata(), occurredTime());
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}

		if (null == obj || getClass() != obj.getClass()) {
			return false;
		}

		MediaEvent that = (MediaEvent) obj;

		// The metadata comparison checks ids only, through MediaMeta.equals.
		return Objects.equal(this.type(), that.type())
				&& Objects.equal(this.metadata(), that.metadata())
				&& Objects.equal(this.occurredTime(), that.occurredTime());
	}

	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this,
				ToStringStyle.SHORT_PREFIX_STYLE);
	}

	/**
	 * Only public way to create an event, because both constructors are package-private.
	 */
	public static MediaEvent of(Type type, MediaMeta metadata) {
		Assert.notNull(type, "type must not be null.");
		Assert.notNull(metadata, "metadata must not be null.");
		return new MediaEvent(type, metadata);
	}

}
