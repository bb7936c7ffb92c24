/*
 * Declares the media store contract: lookups by id or checksum return Optional, while store and
 * transfer move bytes through streams and return the matching metadata.
 */
package io.milemex.mediastorage.spi;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Optional;

/**
 * Media operation interface.
 */
public interface MediaOperations {

	Optional<MediaRecord> ofId(String id);

	Optional<MediaMeta> ofMetaById(String id);

	Optional<MediaMeta> ofMetaByChecksum(String checksum);

	MediaMeta store(InputStream input, MediaMeta metadata)
			throws IOException;

	MediaMeta transfer(String mediaId, OutputStream output)
			throws IOException;

}
