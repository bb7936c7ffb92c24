/*
 * For each path in args it uploads the file with a seven-day expiry, reads the stored facts back
 * by id and by checksum, downloads the media twice (into a byte buffer and into a callback), then
 * compresses a second read of the same file into a 100x100 thumbnail that is also saved. The
 * printing listener is installed before the loop, so every job's events are printed. The process
 * waits for the common pool to go idle before closing the client, so late events still get
 * printed.
 */
package io.milemex.mediastorage.example;

import com.mongodb.MongoClient;
import com.mongodb.MongoClientURI;

import io.milemex.mediastorage.api.ChecksumStatRequest;
import io.milemex.mediastorage.api.CompressRequest;
import io.milemex.mediastorage.api.DownloadRequest;
import io.milemex.mediastorage.api.MediaService;
import io.milemex.mediastorage.api.MediaTypeNotSupportException;
import io.milemex.mediastorage.api.StatRequest;
import io.milemex.mediastorage.api.UploadRequest;
import io.milemex.mediastorage.api.UploadResult;
import io.milemex.mediastorage.engine.MediaServiceImpl;
import io.milemex.mediastorage.impl.GridFsMediaOperations;
import io.milemex.mediastorage.spi.event.MediaListener;
import io.milemex.mediastorage.spi.event.MediaListenerStream;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.util.Collections;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;

import org.springframework.data.mongodb.MongoDbFactory;
import org.springframework.data.mongodb.core.SimpleMongoDbFactory;
import org.springframework.data.mongodb.core.convert.DefaultDbRefResolver;
import org.springframework.data.mongodb.core.convert.MappingMongoConverter;
import org.springframework.data.mongodb.core.mapping.MongoMappingContext;
import org.springframework.data.mongodb.gridfs.GridFsTemplate;

/**
 * Wires MediaServiceImpl over GridFsMediaOperations over GridFS, then runs every job on the files
 * named on the command line. MongoDB's address is the system property mongo.uri.
 */
public final class MediaStorageExample {

    public static void main(String[] args) throws IOException {
        // Without -Dmongo.uri the client connects to localhost:27017, the same port MongoStandIn
        // binds by default.
        MongoClient client = new MongoClient(new MongoClientURI(System.getProperty("mongo.uri", "mongodb://localhost:27017")));
        MongoDbFactory factory = new SimpleMongoDbFactory(client, "media");
        GridFsTemplate gridFsTemplate = new GridFsTemplate(factory,
                new MappingMongoConverter(new DefaultDbRefResolver(factory), new MongoMappingContext()));
        MediaService mediaService = new MediaServiceImpl(new GridFsMediaOperations(gridFsTemplate));
        MediaListener printer = event -> System.out.println("event: " + event);
        // The single printer is wrapped in a MediaListenerStream and set before any job runs, so
        // the first upload's event is already delivered.
        mediaService.setMediaListener(new MediaListenerStream(Collections.singletonList(printer)));

        for (String fileName : args) {
            File file = new File(fileName);
            // The JDK gives null for an extension it does not map, and that null goes unchanged
            // into both the upload and the compress request.
            String contentType = URLConnection.guessContentTypeFromName(file.getName());
            System.out.println("== " + file + " (" + contentType + ")");

            UploadResult uploaded;
            // try-with-resources closes the file once upload has consumed it; the upload result is
            // the only thing carried out of the block.
            try (InputStream in = new FileInputStream(file)) {
                uploaded = mediaService.upload(UploadRequest.newBuilder()
                        .name(file.getName()).contentType(contentType).stream(in).expireAfterDays(7).build());
            }
            System.out.println("upload: " + uploaded);
            // The two stat calls show both lookups finding the same stored media; for an unknown
            // key stat returns null, which would print as "null".
            System.out.println("stat by id: " + mediaService.stat(new StatRequest(uploaded.mediaId())));
            System.out.println("stat by checksum: " + mediaService.stat(new ChecksumStatRequest(uploaded.checksum())));

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            mediaService.download(new DownloadRequest(uploaded.mediaId()), out);
            System.out.println("download to a stream: " + out.size() + " bytes");
            mediaService.download(new DownloadRequest(uploaded.mediaId()), (mediaId, type, blob, moreInfo) ->
                    System.out.println("download to a callback: " + mediaId + " " + type + " " + blob.length + " bytes " + moreInfo));

            // A fresh FileInputStream is opened because the first one was consumed and closed by
            // the upload.
            try (InputStream in = new FileInputStream(file)) {
                System.out.println("compress: " + mediaService.compress(CompressRequest.newBuilder()
                        .name(file.getName()).contentType(contentType).stream(in).expireAfterDays(7)
                        .thumbnailWidth(100).thumbnailHeight(100).saveThumbnail(true).build()));
            } catch (MediaTypeNotSupportException e) {
                // Compress refuses content that is not an image with this exception, so non-image
                // files still go through the other jobs and the loop moves on; an IOException,
                // such as a missing file, ends main instead.
                System.out.println("compress: " + e);
            }
        }

        // Events arrive asynchronously, on the common pool where it has threads: let them arrive first.
        ForkJoinPool.commonPool().awaitQuiescence(10, TimeUnit.SECONDS);
        // Closed only after the wait above, so events still being handled can reach the database.
        client.close();
    }

    /**
     * Only the static main is used; the class is never instantiated.
     */
    private MediaStorageExample() {
    }

}
