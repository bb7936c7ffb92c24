/*
 * Holds the checksum for a lookup by checksum, stored as given with no null or blank check.
 */
package io.milemex.mediastorage.api;

/**
 * 根据文档校验码查询文档信息的请求。
 */
public class ChecksumStatRequest {

    private String checksum;

    public ChecksumStatRequest(String checksum) {
        this.checksum = checksum;
    }

    public String checksum() {
        return checksum;
    }

}
