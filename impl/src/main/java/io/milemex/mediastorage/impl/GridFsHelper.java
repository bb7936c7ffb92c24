/*
 * Converts GridFS files into the storage model. toMediaObject buffers the whole file content in
 * memory and pairs it with the metadata that toMediaMetadata builds from the file's fields and its
 * custom metadata map. Expiry is stored as an absolute time under the given key and is turned back
 * into a duration measured from the upload date.
 */
package io.milemex.mediastorage.impl;

import com.mongodb.gridfs.GridFSDBFile;
import com.mongodb.gridfs.GridFSFile;

import io.milemex.mediastorage.api.MediaException;
import io.milemex.mediastorage.spi.MediaMeta;
import io.milemex.mediastorage.spi.MediaRecord;

import java.io.ByteArrayOutputStream;
import java.util.Map;

final class GridFsHelper {

    static MediaRecord toMediaObject(GridFSDBFile gridFile, String expireTimeMetaName) {
        if (null == gridFile) {
            return null;
        }
        // Any failure while copying the content or building the metadata, including a missing or
        // non-numeric expiry value, comes out as MediaException.
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            gridFile.writeTo(out);
            MediaMeta metadata = toMediaMetadata(gridFile, expireTimeMetaName);
            return MediaRecord.newBuilder()
                    .blob(out.toByteArray())
                    .metadata(metadata)
                    .build();
        } catch (Exception e) {
            throw new MediaException("copy blob occurs error.", e);
        }
    }

    static MediaMeta toMediaMetadata(GridFSFile gridFile, String expireTimeMetaName) {
        if (null == gridFile) {
            return null;
        }
        final Map<String, String> moreInfo = gridFile.getMetaData().toMap();
        moreInfo.remove("_class");

        final long createTime = gridFile.getUploadDate().getTime();
        // Removing the expiry key keeps it out of moreInfo, while the thumbnail key stays in.
        final long expireTime = Long.parseLong(moreInfo.remove(expireTimeMetaName));
        return MediaMeta.newBuilder()
                .id(gridFile.getId().toString())
                .name(gridFile.getFilename())
                .contentType(gridFile.getContentType())
                .checksum(gridFile.getMD5())
                .moreInfo(moreInfo)
                .size(gridFile.getLength())
                .createAt(createTime)
                .thumbnail(Boolean.valueOf(moreInfo.get(GridFsMediaOperations.THUMBNAIL)))
                .expireAfterMillis(expireTime - createTime)
                .build();
    }

    private GridFsHelper() {
    }

}
