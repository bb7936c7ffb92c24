/*
 * Checks that GridFsMediaOperations, taken from a Spring context with @EnableCaching and a
 * ConcurrentMapCacheManager that knows only the cache "media", serves repeated ofId calls from
 * that cache and drops the entry when the same id is stored again. One in-memory GridFS and one
 * context serve the whole class. The context must be built after the GridFS exists, because the
 * mediaOperations bean reads the static gridFs field when it is created.
 */
package io.milemex.mediastorage.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import io.milemex.mediastorage.spi.MediaMeta;
import io.milemex.mediastorage.spi.MediaOperations;
import io.milemex.mediastorage.spi.MediaRecord;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.cache.CacheManager;
import org.springframework.cache.annotation.EnableCaching;
import org.springframework.cache.concurrent.ConcurrentMapCacheManager;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * GridFsMediaOperations behind Spring's caching proxy, on the cache "media".
 */
public class GridFsMediaOperationsCachingTest {

    private static InMemoryGridFs gridFs;
    private static AnnotationConfigApplicationContext context;

    @Configuration
    @EnableCaching
    static class CachingConfig {

        @Bean
        CacheManager cacheManager() {
            return new ConcurrentMapCacheManager("media");
        }

        @Bean
        GridFsMediaOperations mediaOperations() {
            // Reads the static gridFs field, so start must assign it before the context is
            // created.
            return new GridFsMediaOperations(gridFs.template);
        }

    }

    @BeforeClass
    public static void start() {
        gridFs = new InMemoryGridFs();
        // Runs after gridFs is set; built in the other order, the bean factory method would meet a
        // null gridFs.
        context = new AnnotationConfigApplicationContext(CachingConfig.class);
    }

    @AfterClass
    public static void stop() {
        // The context is closed first, then the client and in-memory server.
        context.close();
        gridFs.close();
    }

    @Test
    public void ofIdIsCachedByIdAndStoreEvictsByTheMetadataId() throws IOException {
        // Looked up by the MediaOperations interface, so calls go through the proxy Spring built
        // around the bean and not straight to the object.
        MediaOperations mediaOps = context.getBean(MediaOperations.class);
        MediaMeta stored = mediaOps.store(new ByteArrayInputStream(new byte[] {1, 2, 3}),
                MediaMeta.newBuilder().name("cached.bin").build());

        MediaRecord first = mediaOps.ofId(stored.id()).get();
        assertEquals(3, first.blob().length);
        // assertSame passes only if the second ofId returned the cached instance instead of
        // reading GridFS again.
        assertSame(first, mediaOps.ofId(stored.id()).get());

        // Storing again with the same MediaMeta reuses stored.id(), so the next ofId must miss the
        // cache and build a new record.
        mediaOps.store(new ByteArrayInputStream(new byte[] {4}), stored);
        assertNotSame(first, mediaOps.ofId(stored.id()).get());
    }

}
