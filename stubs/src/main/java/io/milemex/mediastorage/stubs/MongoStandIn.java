/*
 * Stand-in for a MongoDB server, which no registry here serves: mongo-java-server's in-memory
 * backend on 127.0.0.1, port from -Dmongo.port (default 27017), running until stopped.
 */
package io.milemex.mediastorage.stubs;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

public final class MongoStandIn {

    public static void main(String[] args) throws InterruptedException {
        int port = Integer.getInteger("mongo.port", 27017);
        MongoServer server = new MongoServer(new MemoryBackend());
        Runtime.getRuntime().addShutdownHook(new Thread(server::shutdownNow));
        server.bind("127.0.0.1", port);
        System.out.println("MongoDB stand-in listening on 127.0.0.1:" + port);
        Thread.currentThread().join();
    }

    private MongoStandIn() {
    }

}
