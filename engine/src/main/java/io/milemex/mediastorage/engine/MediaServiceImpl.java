/*
 * Implements the media service on top of a MediaOperations store: lookups by id or checksum,
 * uploads that reuse any stored item with the same checksum, image compression, and downloads to a
 * stream or a callback. Compression buffers the whole input in memory, checks its magic bytes,
 * builds a thumbnail, then stores either that thumbnail or a size-limited re-encode. Successful
 * uploads and downloads notify the single shared listener on a background task, so listener work
 * never delays or fails the caller.
 */
package io.milemex.mediastorage.engine;

import com.google.common.io.ByteStreams;

import io.atworkcommons.FileType;
import io.atworkcommons.FileTypeHelper;
import io.atworkcommons.logging.Loggers;
import io.milemex.mediastorage.api.ChecksumStatRequest;
import io.milemex.mediastorage.api.CompressRequest;
import io.milemex.mediastorage.api.CompressResult;
import io.milemex.mediastorage.api.DownloadCallback;
import io.milemex.mediastorage.api.DownloadRequest;
import io.milemex.mediastorage.api.MediaException;
import io.milemex.mediastorage.api.MediaNotFoundException;
import io.milemex.mediastorage.api.MediaService;
import io.milemex.mediastorage.api.MediaTypeNotSupportException;
import io.milemex.mediastorage.api.StatRequest;
import io.milemex.mediastorage.api.StatResult;
import io.milemex.mediastorage.api.UploadRequest;
import io.milemex.mediastorage.api.UploadResult;
import io.milemex.mediastorage.spi.MediaMeta;
import io.milemex.mediastorage.spi.MediaOperations;
import io.milemex.mediastorage.spi.MediaRecord;
import io.milemex.mediastorage.spi.event.MediaEvent;
import io.milemex.mediastorage.spi.event.MediaListener;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import javax.imageio.ImageIO;

import net.coobird.thumbnailator.Thumbnails;

import org.dayatang.utils.Assert;

public final class MediaServiceImpl implements MediaService {

	private static final float DEFAULT_QUALITY = 1.0f;
	private static final float QUALITY_STEP = 0.1f;

	private final MediaOperations mediaOps;
	/**
	 * Starts as a no-op listener, so events can be fired before setMediaListener is called without
	 * a null check.
	 */
	private MediaListener mediaListener;

	{
		this.mediaListener = evt -> {
		};

	}
	
	public MediaServiceImpl(MediaOperations mediaOps) {
		Assert.notNull(mediaOps, "mediaOps must not be null.");
		this.mediaOps = mediaOps;
	}
	
	/**
	 * Returns null rather than throwing when no media has the requested id.
	 */
	@Override
	public StatResult stat(StatRequest request) {
		Assert.notNull(request, "request must not be null.");
		Optional<MediaMeta> mediaOpt = mediaOps.ofMetaById(request.mediaId());
		return mediaOpt.isPresent() ? ofStatResult(mediaOpt.get()) : null;
	}

	private StatResult ofStatResult(MediaMeta metadata) {
		return StatResult.newBuilder()
				.mediaId(metadata.id())
				.name(metadata.name())
				.type(metadata.contentType())
				.checksum(metadata.checksum())
				.moreInfo(metadata.moreInfo())
				.size(metadata.size())
				.createAt(metadata.getCreateTime())
				.expireAt(metadata.expireTime())
				.build();

	}

	@Override
	public StatResult stat(ChecksumStatRequest request) {
		Assert.notNull(request, "request must not be null.");
		Optional<MediaMeta> mediaOpt = mediaOps.ofMetaByChecksum(request.checksum());
		return mediaOpt.isPresent() ? ofStatResult(mediaOpt.get()) : null;
	}

	@Override
	public UploadResult upload(UploadRequest request) {
		Assert.notNull(request, "request must not be null.");

		// Checksum deduplication: an existing match is returned as is, with nothing stored and no
		// UPLOADED event fired.
		Optional<MediaMeta> mediaOpt = mediaOps.ofMetaByChecksum(request.checksum());
		if (mediaOpt.isPresent()) return ofUploadResult(mediaOpt.get());

		try {
			MediaMeta metadata = MediaMeta.newBuilder()
					.name(request.name())
					.contentType(request.contentType())
					.moreInfo(request.moreInfo())
					.expireAfterMillis(request.expireMillis())
					.build();
			metadata = mediaOps.store(request.stream(), metadata);
			fire(mediaListener, anUploadedEventWith(metadata));
			return ofUploadResult(metadata);
		} catch (Exception e) {
			// Any failure from building the metadata, storing or firing is wrapped as error 21003.
			throw new MediaException("21003", e, "upload media error.");
		}
	}

	@Override
	public CompressResult compress(CompressRequest request) {
		Assert.notNull(request, "request must not be null.");
		// The source is fully buffered because it is decoded more than once: for the type check,
		// the thumbnail and the size-limited copy.
		ByteArrayOutputStream originalOutputStream = new ByteArrayOutputStream();
		try {
			ByteStreams.copy(request.stream(), originalOutputStream);
		} catch (IOException e) {
			throw new MediaException("21003", e, "upload media error.");
		}
		byte[] originalBytes = originalOutputStream.toByteArray();
		//不支持的格式
		if (!support(originalBytes)) throw new MediaTypeNotSupportException("21006");

		//压缩输出流
		byte[] compressBytes = compress(new ByteArrayInputStream(originalBytes), request);
		try {
			// Thumbnail dimensions in the result come from decoding the thumbnail bytes, not from
			// the request.
			BufferedImage compressedImage = ImageIO.read(new ByteArrayInputStream(compressBytes));

			InputStream stream =null;

			// Thumbnail requests store the thumbnail bytes; other requests store the original
			// re-encoded under the size limit, starting from full quality.
			if (request.isThumbnail()) {
				stream = new ByteArrayInputStream(compressBytes);
			} else {
				stream = new ByteArrayInputStream(compress(new ByteArrayInputStream(originalBytes), DEFAULT_QUALITY, request));
			}

			MediaMeta metadata = MediaMeta.newBuilder()
					.name(request.name())
					.contentType(request.contentType())
					.moreInfo(request.moreInfo())
					.expireAfterMillis(request.expireMillis())
					.thumbnail(request.isThumbnail())
					.build();

			metadata = mediaOps.store(stream, metadata);
			fire(mediaListener, anUploadedEventWith(metadata));

			// The thumbnail is stored as a second item with the main item's metadata, and its id
			// is returned alongside the main result.
			if (!request.isThumbnail() && request.isSaveThumbnail()) {
				MediaMeta thumbnailMeta = mediaOps.store(new ByteArrayInputStream(compressBytes), metadata);
				return ofCompressResult(thumbnailMeta.id(), compressedImage.getWidth(), compressedImage.getHeight(), compressBytes, metadata);
			}

			return ofCompressResult(compressedImage.getWidth(), compressedImage.getHeight(), compressBytes, metadata);

		} catch (Exception e) {
			throw new MediaException("21003", e, "upload media error.");
		}
	}

	/**
	 * Builds the thumbnail from the thumbnail settings; any decode or encode failure is logged and
	 * reported as an unsupported type.
	 */
	private byte[] compress(InputStream stream, CompressRequest request) {
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		try {
			// Both dimensions must be positive to resize; otherwise scale(1) keeps the original
			// size and only re-encodes with the thumbnail quality and format.
			if (request.thumbnailWidth() > 0 && request.thumbnailHeight() > 0) {
				Thumbnails.of(stream)
						.size(request.thumbnailWidth(), request.thumbnailHeight())
						.outputQuality(request.thumbnailQuality())
						.outputFormat(request.thumbnailFormat())
						.toOutputStream(outputStream);
			}else {
				Thumbnails.of(stream)
						.scale(1)
						.outputQuality(request.thumbnailQuality())
						.outputFormat(request.thumbnailFormat())
						.toOutputStream(outputStream);
			}

		} catch (Exception e) {
			Loggers.me().warn(getClass(), "compress image occur a error", e);
			throw new MediaTypeNotSupportException("21006");
		}
		return outputStream.toByteArray();
	}


	private byte[] compress(InputStream stream, float quality, CompressRequest request) throws IOException {
		return compress(0, stream, quality, request);
	}

	/**
	 * Entry point of the size-reduction loop; count is the number of encoding passes already made.
	 */
	private byte[] compress(int count, InputStream stream, float quality, CompressRequest request) throws IOException {
		// Without a positive size limit, width and height, the input bytes are returned unchanged.
		if (!accept(request)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ByteStreams.copy(stream, out);
			return out.toByteArray();
		}

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ByteStreams.copy(stream, out);

		// Input already within the byte limit is returned without re-encoding.
		if (out.size() <= request.size()) {
			return out.toByteArray();
		}

		return _compress(count, new ByteArrayInputStream(out.toByteArray()), quality, request);
	}

	/**
	 * Resizes within width by height at the given quality, then retries at a quality lower by
	 * QUALITY_STEP while the output exceeds the limit. Each pass works on the previous output, not
	 * the original.
	 */
	private byte[] _compress(int count, InputStream stream, float quality, CompressRequest request) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Thumbnails.of(stream)
				.size(request.width(), request.height())
				.outputQuality(quality)
				.toOutputStream(out);

		// Post-increment compares the old count: passes run with count 0 through 7, so at most
		// eight encodings, the last at quality 1.0 minus 7 times 0.1, about 0.3, returned even if
		// still over the limit.
		if (count ++ > 6) return out.toByteArray();

		if (out.size() > request.size()) {
			return compress(count, new ByteArrayInputStream(out.toByteArray()), quality - QUALITY_STEP, request);
		}

		return out.toByteArray();
	}

	/**
	 * True only when size, height and width are all positive.
	 */
	private boolean accept(CompressRequest request) {
		if (request.size() <= 0 || request.height() <= 0 || request.width() <= 0) {
			return false;
		}

		return true;
	}


	/**
	 * Detects the type from content bytes, not from the request's content type; only JPEG, PNG,
	 * GIF and BMP pass.
	 */
	private boolean support(byte[] bytes) {
		FileType type = FileTypeHelper.type(bytes);
		Loggers.me().info(getClass(), "compress source with type {}", type);
		if (type == FileType.UNKNOWN) {
			return false;
		}

		return type == FileType.JPEG || type == FileType.PNG || type == FileType.GIF || type == FileType.BMP;
	}

	private void fire(MediaListener mediaListener, MediaEvent event) {
		// Runs on the common fork-join pool; the returned future is discarded, so a listener
		// exception never reaches the caller.
		CompletableFuture.runAsync(() -> mediaListener.onEvent(event));
	}

	private MediaEvent anUploadedEventWith(MediaMeta metadata) {
		return MediaEvent.of(MediaEvent.Type.UPLOADED, metadata);
	}

	private UploadResult ofUploadResult(MediaMeta metadata) {
		return UploadResult.newBuilder()
				.mediaId(metadata.id())
				.name(metadata.name())
				.type(metadata.contentType())
				.checksum(metadata.checksum())
				.moreInfo(metadata.moreInfo())
				.size(metadata.size())
				.createAt(metadata.getCreateTime())
				.expireAt(metadata.expireTime())
				.build();
	}

	/**
	 * Variant for results with no separately stored thumbnail; thumbnailId is null.
	 */
	private CompressResult ofCompressResult(int width, int height, byte[] blob, MediaMeta metadata) {
		return ofCompressResult(null, width, height, blob, metadata);
	}

	/**
	 * Copies the stored metadata and attaches the thumbnail bytes and dimensions, which may differ
	 * from the stored item when a size-limited copy was saved.
	 */
	private CompressResult ofCompressResult(String thumbnailId, int width, int height, byte[] blob, MediaMeta metadata) {
		return CompressResult.newBuilder()
				.mediaId(metadata.id())
				.name(metadata.name())
				.type(metadata.contentType())
				.checksum(metadata.checksum())
				.moreInfo(metadata.moreInfo())
				.size(metadata.size())
				.createAt(metadata.getCreateTime())
				.expireAt(metadata.expireTime())
				.blob(blob)
				.thumbnailId(thumbnailId)
				.thumbnailWidth(width)
				.thumbnailHeight(height)
				.build();
	}

	@Override
	public void download(DownloadRequest request, OutputStream out) {
		Assert.notNull(request, "request must not be null.");
		Assert.notNull(out, "out must not be null.");

		try {
			// The store writes the content to out and returns its metadata; the DOWNLOADED event
			// fires only after a transfer without an exception.
			MediaMeta metadata = mediaOps.transfer(request.mediaId(), out);
			fire(mediaListener, aDownloadedEventWith(metadata));
		} catch (IOException e) {
			// Only IOException is wrapped as 21004; other runtime exceptions propagate unchanged.
			throw new MediaException("21004", e, "download media error.");
		}
	}

	@Override
	public void download(DownloadRequest request, DownloadCallback action) {
		Assert.notNull(request, "request must not be null.");
		Assert.notNull(action, "action must not be null.");

		Optional<MediaRecord> mediaOpt = mediaOps.ofId(request.mediaId());
		// A missing id is reported with MediaNotFoundException here, whereas stat returns null for
		// a missing id.
		if (!mediaOpt.isPresent()) throw new MediaNotFoundException();

		try {
			MediaRecord mediaRecord = mediaOpt.get();
			MediaMeta metadata = mediaRecord.metadata();
			// The callback receives the blob directly; if it throws IOException no event is fired
			// and the error becomes 21004.
			action.call(metadata.id(), metadata.contentType(), mediaRecord.blob(), metadata.moreInfo());
			fire(mediaListener, aDownloadedEventWith(metadata));
		} catch (IOException e) {
			throw new MediaException("21004", e, "download media error.");
		}
	}


	private MediaEvent aDownloadedEventWith(MediaMeta metadata) {
		return MediaEvent.of(MediaEvent.Type.DOWNLOADED, metadata);
	}

	@Override
	public void setMediaListener(MediaListener mediaListener) {
		// Rejects null so the no-op default is never replaced by a missing listener.
		Assert.notNull(mediaListener, "listener must not be null.");
		this.mediaListener = mediaListener;
	}

}
