/*
 * Used by tests, which create one per class in @BeforeClass and call close in @AfterClass; the
 * template writes to database "media", as the example program does.
 */
package io.milemex.mediastorage.impl;

import com.mongodb.MongoClient;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

import java.net.InetSocketAddress;

import org.springframework.data.mongodb.MongoDbFactory;
import org.springframework.data.mongodb.core.SimpleMongoDbFactory;
import org.springframework.data.mongodb.core.convert.DefaultDbRefResolver;
import org.springframework.data.mongodb.core.convert.MappingMongoConverter;
import org.springframework.data.mongodb.core.mapping.MongoMappingContext;
import org.springframework.data.mongodb.gridfs.GridFsTemplate;

/**
 * mongo-java-server's in-memory MongoDB on a free loopback port, and a GridFsTemplate over it.
 */
final class InMemoryGridFs {

    final MongoServer server = new MongoServer(new MemoryBackend());
    final MongoClient client;
    final GridFsTemplate template;

    InMemoryGridFs() {
        // The free port is known only after binding, so the client is built from the returned
        // address.
        InetSocketAddress address = server.bind();
        client = new MongoClient(address.getHostString(), address.getPort());
        MongoDbFactory factory = new SimpleMongoDbFactory(client, "media");
        template = new GridFsTemplate(factory,
                new MappingMongoConverter(new DefaultDbRefResolver(factory), new MongoMappingContext()));
    }

    /**
     * The client is closed before the server stops; after this the template can no longer be used.
     */
    void close() {
        client.close();
        server.shutdownNow();
    }

}
