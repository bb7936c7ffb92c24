/*
 * Implements media storage on Spring Data GridFS. Lookups by id or checksum run a findOne query
 * and convert the match through GridFsHelper, returning empty when there is none. store writes the
 * stream with a flattened metadata map and reads the metadata back from the saved file, and
 * transfer streams a file's content to the caller's output. Full records from ofId are cached in
 * "media" by id, and store evicts that id's entry so a re-stored id is not served stale.
 */
package io.milemex.mediastorage.impl;

import com.google.common.collect.Maps;
import com.mongodb.gridfs.GridFSDBFile;
import com.mongodb.gridfs.GridFSFile;

import io.milemex.mediastorage.api.MediaNotFoundException;
import io.milemex.mediastorage.spi.MediaMeta;
import io.milemex.mediastorage.spi.MediaOperations;
import io.milemex.mediastorage.spi.MediaRecord;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.dayatang.utils.Assert;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.cache.annotation.Caching;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.gridfs.GridFsOperations;

public final class GridFsMediaOperations implements MediaOperations {

    /**
     * adaptMetadata writes custom metadata under these keys and GridFsHelper reads it back; ID and
     * MD5 are field names of the GridFS file document used in queries.
     */
    final static String THUMBNAIL = "_thumbnail";
    final static String EXPIRE_TIME_META_NAME = "_expire_time";
    final static String ID = "_id";
    final static String MD5 = "md5";

    private final GridFsOperations gridFsOps;

    //----------------------------- Constructors START -------------------------------
    public GridFsMediaOperations(GridFsOperations gridFsOps) {
        Assert.notNull(gridFsOps, "gridFsOps must not be null.");
        this.gridFsOps = gridFsOps;
    }
    //----------------------------- Constructors END -------------------------------


    @Cacheable(value = "media", key = "#mediaId", condition = "#mediaId ne null")
    @Override
    public Optional<MediaRecord> ofId(String mediaId) {
        // Unlike the metadata lookups, a blank id still runs the query, only a null id skips the
        // cache, and the whole content is loaded into memory.
        GridFSDBFile gridFile = gridFsOps.findOne(forMediaIdQuery(mediaId));
        return Optional.ofNullable(GridFsHelper.toMediaObject(gridFile, EXPIRE_TIME_META_NAME));
    }

    @Override
    public Optional<MediaMeta> ofMetaById(String mediaId) {
        if (StringUtils.isBlank(mediaId)) {
            return Optional.empty();
        }
        GridFSDBFile gridFile = gridFsOps.findOne(forMediaIdQuery(mediaId));
        return Optional.ofNullable(GridFsHelper.toMediaMetadata(gridFile, EXPIRE_TIME_META_NAME));
    }

    private Query forMediaIdQuery(String mediaId) {
        return Query.query(Criteria.where(ID).is(mediaId));
    }

    @Override
    public Optional<MediaMeta> ofMetaByChecksum(String checksum) {
        if (StringUtils.isBlank(checksum)) {
            return Optional.empty();
        }
        // Several files can share a checksum, and findOne returns just one of them.
        GridFSDBFile gridFile = gridFsOps.findOne(forChecksumQuery(checksum));
        return Optional.ofNullable(GridFsHelper.toMediaMetadata(gridFile, EXPIRE_TIME_META_NAME));
    }

    private Query forChecksumQuery(String checksum) {
        return Query.query(Criteria.where(MD5).is(checksum));
    }


    @Caching(evict = {
            @CacheEvict(value = "media", key = "#metadata.id()", condition = "#metadata.id() ne null")
    })
    @Override
    public MediaMeta store(InputStream stream, MediaMeta metadata) throws IOException {
        final Map<String, String> metadataObj = adaptMetadata(metadata);
        GridFSFile gridFile = gridFsOps.store(stream, metadata.name(), metadata.contentType(), metadataObj);
        // The result is read from the saved file, so id, checksum, size and upload date are the
        // values GridFS assigned.
        return GridFsHelper.toMediaMetadata(gridFile, EXPIRE_TIME_META_NAME);
    }

    private Map<String, String> adaptMetadata(MediaMeta metadata) {
        // Copies moreInfo so the caller's map is left unchanged. Expiry is written as the absolute
        // expireTime(), which the helper later turns back into a duration. Any moreInfo entries
        // with the same keys are overwritten.
        final Map<String, String> result = Maps.newHashMap(metadata.moreInfo());
        result.put(EXPIRE_TIME_META_NAME, String.valueOf(metadata.expireTime()));
        result.put(THUMBNAIL, String.valueOf(metadata.isThumbnail()));
        return result;
    }


    @Override
    public MediaMeta transfer(String mediaId, OutputStream out) throws IOException {
        GridFSDBFile gridFile = gridFsOps.findOne(forMediaIdQuery(mediaId));
        if (null == gridFile) {
            // A missing id is an error here rather than an empty Optional, and nothing is written
            // to out.
            throw new MediaNotFoundException();
        }
        gridFile.writeTo(out);
        return GridFsHelper.toMediaMetadata(gridFile, EXPIRE_TIME_META_NAME);
    }
}
