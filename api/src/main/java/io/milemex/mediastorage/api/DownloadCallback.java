package io.milemex.mediastorage.api;

import java.io.IOException;
import java.util.Map;

/**
 * 下载操作的回调函数。
 */
public interface DownloadCallback {

    /**
     * 回调。
     * 处理媒体数据的函数。
     *
     * @param mediaId 媒体文件ID
     * @param type 媒体类型
     * @param blob 媒体字节数组
     * @param moreInfo 媒体其他属性
     * @throws IOException 处理数据时发生I/O异常
     */
    void call(String mediaId, String type, byte[] blob, Map<String, String> moreInfo) throws IOException;
}
