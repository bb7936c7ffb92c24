package io.milemex.mediastorage.api;

import io.milemex.mediastorage.spi.event.MediaListener;

import java.io.OutputStream;

/**
 * 媒体服务接口。
 * 媒体存储服务提供媒体文件的查询、上传和下载。
 */
public interface MediaService {

    /**
     * 查询文档信息。
     *
     * @param query whose mediaId must be set.
     * @return info
     * @see StatRequest
     */
    StatResult stat(StatRequest query);

    /**
     * 根据文档校验码查询文档信息。
     *
     * @param query whose checksum must be set.
     * @return info
     * @see ChecksumStatRequest
     */
    StatResult stat(ChecksumStatRequest query);

    /**
     * 上传媒体文档。
     *
     * @param request media request
     * @return media result.
     * @see UploadRequest
     * @see UploadResult
     */
    UploadResult upload(UploadRequest request);

    /**
     * 上传媒体文档并缩略文件。
     *
     * @param request media compress request
     * @return media result.
     * @see CompressRequest
     * @see CompressResult
     */
    CompressResult compress(CompressRequest request);

    /**
     * 下载媒体文档，写入给定的输出流。
     *
     * @param request 下载媒体文档的请求
     * @param outputStream 接收媒体数据的输出流
     * @see DownloadRequest
     */
    void download(DownloadRequest request, OutputStream outputStream);

    /**
     * 下载媒体文档，数据交给回调函数处理。
     *
     * @param request  下载媒体文档的请求
     * @param callback 下载数据之后的回调函数
     * @see DownloadRequest
     */
    void download(DownloadRequest request, DownloadCallback callback);

    /**
     * 设置媒体事件监听器，接收上传和下载事件。
     *
     * @param mediaListener 媒体事件监听器
     * @see MediaListener
     */
    void setMediaListener(MediaListener mediaListener);

}
