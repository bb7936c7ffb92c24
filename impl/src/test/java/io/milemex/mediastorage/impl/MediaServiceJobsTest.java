/*
 * Runs each MediaService job end to end against MediaServiceImpl on GridFsMediaOperations, over
 * one in-memory GridFS shared by the whole class, so media uploaded by one test stay stored for
 * the others. The helpers upload, download and compressOf build the common requests. image makes
 * noisy pictures so that compression has bytes to remove, and md5 recomputes the checksum the
 * service is expected to report. The events test swaps the service's listener and puts a no-op
 * back in finally, so tests that run after it use the no-op.
 */
package io.milemex.mediastorage.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.common.hash.Hashing;

import io.milemex.mediastorage.api.ChecksumStatRequest;
import io.milemex.mediastorage.api.CompressRequest;
import io.milemex.mediastorage.api.CompressResult;
import io.milemex.mediastorage.api.DownloadRequest;
import io.milemex.mediastorage.api.MediaNotFoundException;
import io.milemex.mediastorage.api.MediaService;
import io.milemex.mediastorage.api.MediaTypeNotSupportException;
import io.milemex.mediastorage.api.StatRequest;
import io.milemex.mediastorage.api.StatResult;
import io.milemex.mediastorage.api.UploadRequest;
import io.milemex.mediastorage.api.UploadResult;
import io.milemex.mediastorage.engine.MediaServiceImpl;
import io.milemex.mediastorage.spi.event.MediaEvent;
import io.milemex.mediastorage.spi.event.MediaListener;
import io.milemex.mediastorage.spi.event.MediaListenerStream;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.bson.types.ObjectId;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The jobs of MediaService, run through MediaServiceImpl over GridFsMediaOperations over GridFS.
 */
public class MediaServiceJobsTest {

    /**
     * Content with no image signature; it serves both as ordinary upload data and as the input
     * compress must refuse.
     */
    private static final byte[] TEXT = "plain text, not an image".getBytes(StandardCharsets.UTF_8);

    private static InMemoryGridFs gridFs;
    private static MediaService service;

    @BeforeClass
    public static void start() {
        gridFs = new InMemoryGridFs();
        service = new MediaServiceImpl(new GridFsMediaOperations(gridFs.template));
    }

    @AfterClass
    public static void stop() {
        gridFs.close();
    }

    @Test
    public void uploadStoresTheStreamWithItsFacts() {
        Map<String, String> moreInfo = Collections.singletonMap("owner", "alice");
        UploadResult result = service.upload(UploadRequest.newBuilder()
                .name("notes.txt").contentType("text/plain").moreInfo(moreInfo)
                .stream(new ByteArrayInputStream(TEXT)).expireAfterDays(2).build());

        assertNotNull(result.mediaId());
        assertEquals("notes.txt", result.name());
        assertEquals("text/plain", result.type());
        assertEquals(md5(TEXT), result.checksum());
        assertEquals(TEXT.length, result.size());
        assertEquals("alice", result.moreInfo().get("owner"));
        // Both times are epoch milliseconds. Two days is 172,800,000 ms, so lived must fall in
        // (172,790,000, 172,800,000], allowing up to 10 s between taking createTime and deriving
        // the expiry.
        long lived = result.expireTime() - result.createTime();
        assertTrue("expireTime is createTime plus 2 days, was " + lived,
                lived <= TimeUnit.DAYS.toMillis(2) && lived > TimeUnit.DAYS.toMillis(2) - 10_000);
    }

    @Test
    public void uploadOfAStoredChecksumReturnsTheStoredMediaWithoutReadingTheStream() {
        UploadResult first = upload("first.txt", "stored once".getBytes(StandardCharsets.UTF_8));
        // The request carries first's checksum and a stream whose read(byte[], int, int) fails the
        // test. The service must therefore match the checksum before reading, and it returns the
        // stored media: first's id and the name "first.txt", not "again.txt".
        UploadResult again = service.upload(UploadRequest.newBuilder()
                .name("again.txt").checksum(first.checksum())
                .stream(new ByteArrayInputStream(new byte[0]) {
                    @Override
                    public synchronized int read(byte[] b, int off, int len) {
                        throw new AssertionError("the stream must not be read");
                    }
                }).build());

        assertEquals(first.mediaId(), again.mediaId());
        assertEquals("first.txt", again.name());
    }

    @Test
    public void expiryIsNeverWithoutADurationAndMustBePositive() {
        // When no expireAfter* setter is called, expireTime is Long.MAX_VALUE.
        assertEquals(Long.MAX_VALUE, upload("forever.txt", "forever".getBytes(StandardCharsets.UTF_8)).expireTime());
        try {
            // Both builders refuse a non-positive duration in the setter itself, before build is
            // ever called.
            UploadRequest.newBuilder().expireAfterSeconds(0);
            fail("a zero expiry must be refused");
        } catch (IllegalArgumentException expected) {
        }
        try {
            CompressRequest.newBuilder().expireAfterMillis(-1);
            fail("a negative expiry must be refused");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void statByIdGivesTheStoredFactsAndNullForAnUnknownId() {
        UploadResult uploaded = upload("by-id.txt", "by id".getBytes(StandardCharsets.UTF_8));

        StatResult stat = service.stat(new StatRequest(uploaded.mediaId()));
        assertEquals(uploaded.mediaId(), stat.mediaId());
        assertEquals("by-id.txt", stat.name());
        assertEquals(uploaded.checksum(), stat.checksum());
        assertEquals(uploaded.size(), stat.size());
        assertEquals(uploaded.expireTime(), stat.expireTime());

        // A fresh ObjectId is well-formed but never stored, so stat returns null instead of
        // throwing.
        assertNull(service.stat(new StatRequest(new ObjectId().toHexString())));
        try {
            // The StatRequest constructor refuses a blank id, unlike ChecksumStatRequest below,
            // where a blank checksum only makes stat return null.
            new StatRequest(" ");
            fail("a blank id must be refused");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void statByChecksumFindsTheMediaAndNullForAnUnknownOrBlankChecksum() {
        UploadResult uploaded = upload("by-md5.txt", "by checksum".getBytes(StandardCharsets.UTF_8));

        StatResult stat = service.stat(new ChecksumStatRequest(uploaded.checksum()));
        assertEquals(uploaded.mediaId(), stat.mediaId());
        assertEquals("by-md5.txt", stat.name());

        assertNull(service.stat(new ChecksumStatRequest(md5("never stored".getBytes(StandardCharsets.UTF_8)))));
        assertNull(service.stat(new ChecksumStatRequest(" ")));
    }

    @Test
    public void downloadToAStreamWritesTheStoredBytes() {
        UploadResult uploaded = upload("stream.txt", TEXT);
        assertArrayEquals(TEXT, download(uploaded.mediaId()));
    }

    @Test
    public void downloadToACallbackGivesTheIdTypeBytesAndMoreInfo() {
        UploadResult uploaded = service.upload(UploadRequest.newBuilder()
                .name("callback.txt").contentType("text/plain")
                .moreInfo(Collections.singletonMap("owner", "bob"))
                .stream(new ByteArrayInputStream(TEXT)).build());
        Map<String, Object> got = new HashMap<>();

        // The lambda cannot assign locals, so it records what it receives in the map for the
        // assertions below.
        service.download(new DownloadRequest(uploaded.mediaId()), (mediaId, type, blob, moreInfo) -> {
            got.put("id", mediaId);
            got.put("type", type);
            got.put("blob", blob);
            got.put("owner", moreInfo.get("owner"));
        });

        assertEquals(uploaded.mediaId(), got.get("id"));
        assertEquals("text/plain", got.get("type"));
        assertArrayEquals(TEXT, (byte[]) got.get("blob"));
        assertEquals("bob", got.get("owner"));
    }

    @Test
    public void downloadOfAnUnknownIdThrowsMediaNotFoundInBothForms() {
        DownloadRequest unknown = new DownloadRequest(new ObjectId().toHexString());
        try {
            service.download(unknown, new ByteArrayOutputStream());
            fail("an unknown id must throw");
        } catch (MediaNotFoundException e) {
            // The exception message is the error code alone.
            assertEquals("21002", e.getMessage());
        }
        try {
            // The callback form must throw the same code without calling the callback at all.
            service.download(unknown, (mediaId, type, blob, moreInfo) -> fail("no callback for an unknown id"));
            fail("an unknown id must throw");
        } catch (MediaNotFoundException e) {
            assertEquals("21002", e.getMessage());
        }
    }

    @Test
    public void compressGivesAThumbnailStoresTheOriginalAndSavesTheThumbnail() throws IOException {
        // A 400x200 picture fitted into a 100x100 box keeps its aspect ratio: the scale is
        // min(100/400, 100/200) = 0.25, giving 100x50. The result reports that real size, not the
        // requested 100x100.
        byte[] png = image(400, 200, "png");
        CompressResult result = service.compress(compressOf(png)
                .thumbnailWidth(100).thumbnailHeight(100).saveThumbnail(true).build());

        BufferedImage thumbnail = read(result.blob());
        assertEquals(100, thumbnail.getWidth());
        assertEquals(50, thumbnail.getHeight());
        assertEquals(100, result.thumbnailWidth());
        assertEquals(50, result.thumbnailHeight());
        // 0xFF is the first byte of the JPEG signature, so the thumbnail is JPEG by default even
        // though the source is PNG.
        assertEquals(0xFF, result.blob()[0] & 0xFF); // jpg by default
        // The stored media is the original upload, byte for byte; the thumbnail is saved
        // separately under thumbnailId.
        assertArrayEquals(png, download(result.mediaId()));
        assertNotNull(result.thumbnailId());
        assertArrayEquals(result.blob(), download(result.thumbnailId()));
    }

    @Test
    public void compressWithThumbnailStoresTheThumbnailItself() throws IOException {
        // With thumbnail(true) the thumbnail itself becomes the stored media, and png() makes it
        // PNG, whose signature starts with 0x89. No separate thumbnail is saved, so thumbnailId is
        // null.
        CompressResult result = service.compress(compressOf(image(300, 300, "jpg"))
                .thumbnail(true).thumbnailWidth(60).thumbnailHeight(60).png().build());

        assertEquals(0x89, result.blob()[0] & 0xFF);
        assertArrayEquals(result.blob(), download(result.mediaId()));
        assertEquals(60, read(download(result.mediaId())).getWidth());
        assertNull(result.thumbnailId());
    }

    @Test
    public void compressShrinksTheStoredCopyTowardsSizeWithinWidthAndHeight() throws IOException {
        byte[] png = image(400, 200, "png");
        // The target is a quarter of the PNG's byte count, and the dimensions are bounded to
        // 100x100. The stored copy must meet both limits, so the 400x200 picture must shrink to at
        // most 100 pixels on each side.
        CompressResult result = service.compress(compressOf(png)
                .size(png.length / 4).width(100).height(100).build());

        byte[] stored = download(result.mediaId());
        assertTrue(stored.length <= png.length / 4);
        BufferedImage image = read(stored);
        assertTrue(image.getWidth() <= 100 && image.getHeight() <= 100);
    }

    @Test
    public void compressOfContentThatIsNoImageIsNotSupported() {
        try {
            // compressOf declares image/png, so the refusal proves the check goes by the bytes
            // themselves, not by the declared type.
            service.compress(compressOf(TEXT).build());
            fail("text must not be compressed");
        } catch (MediaTypeNotSupportException e) {
            assertEquals("21006", e.getMessage());
        }
    }

    @Test
    public void eventsReachEveryListenerEvenAfterOneThrows() throws InterruptedException {
        BlockingQueue<MediaEvent> events = new LinkedBlockingQueue<>();
        MediaListener throwing = event -> {
            throw new IllegalStateException("a failing listener");
        };
        // The throwing listener comes first; the queue must still get each event. poll waits up to
        // 10 s because delivery can happen on another thread after the job returns.
        service.setMediaListener(new MediaListenerStream(Arrays.asList(throwing, events::add)));
        try {
            UploadResult uploaded = upload("events.txt", "events".getBytes(StandardCharsets.UTF_8));
            MediaEvent uploadedEvent = events.poll(10, TimeUnit.SECONDS);
            assertEquals(MediaEvent.Type.UPLOADED, uploadedEvent.type());
            assertEquals(uploaded.mediaId(), uploadedEvent.metadata().id());

            download(uploaded.mediaId());
            MediaEvent downloadedEvent = events.poll(10, TimeUnit.SECONDS);
            assertEquals(MediaEvent.Type.DOWNLOADED, downloadedEvent.type());
            assertEquals("events.txt", downloadedEvent.metadata().name());
        } finally {
            // Restores a no-op listener so this queue stops collecting events from tests that run
            // later.
            service.setMediaListener(event -> {
            });
        }
    }

    private static UploadResult upload(String name, byte[] bytes) {
        return service.upload(UploadRequest.newBuilder()
                .name(name).contentType("text/plain").stream(new ByteArrayInputStream(bytes)).build());
    }

    private static byte[] download(String mediaId) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        service.download(new DownloadRequest(mediaId), out);
        return out.toByteArray();
    }

    /**
     * Always declares image/png and the name "picture", whatever the bytes are; tests add the size
     * and thumbnail options.
     */
    private static CompressRequest.Builder compressOf(byte[] bytes) {
        return CompressRequest.newBuilder().name("picture").contentType("image/png")
                .stream(new ByteArrayInputStream(bytes));
    }

    /**
     * A noisy picture, so that encoding it gives many bytes.
     */
    private static byte[] image(int width, int height, String format) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        // The fixed seed gives the same picture on every run. Random pixels keep PNG and JPEG from
        // encoding it small, so the size target has something to cut.
        Random random = new Random(7);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                image.setRGB(x, y, random.nextInt(0xFFFFFF));
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, format, out);
        return out.toByteArray();
    }

    /**
     * Guava deprecates Hashing.md5; its lowercase hex string is what the tests compare against the
     * service's checksum.
     */
    @SuppressWarnings("deprecation")
    private static String md5(byte[] bytes) {
        return Hashing.md5().hashBytes(bytes).toString();
    }

    private static BufferedImage read(byte[] bytes) throws IOException {
        // ImageIO.read returns null when no installed reader recognises the bytes.
        return ImageIO.read(new ByteArrayInputStream(bytes));
    }

}
