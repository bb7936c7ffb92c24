/*
 * Stand-in for io.atworkcommons' FileTypeHelper, which no registry here serves.
 * Tells the FileType of content by its leading bytes.
 */
package io.atworkcommons;

public final class FileTypeHelper {

    private static final int[] JPEG = {0xFF, 0xD8, 0xFF};
    private static final int[] PNG = {0x89, 'P', 'N', 'G', 0x0D, 0x0A, 0x1A, 0x0A};
    private static final int[] GIF = {'G', 'I', 'F', '8'};
    private static final int[] BMP = {'B', 'M'};

    public static FileType type(byte[] bytes) {
        if (startsWith(bytes, JPEG)) return FileType.JPEG;
        if (startsWith(bytes, PNG)) return FileType.PNG;
        if (startsWith(bytes, GIF)) return FileType.GIF;
        if (startsWith(bytes, BMP)) return FileType.BMP;
        return FileType.UNKNOWN;
    }

    private static boolean startsWith(byte[] bytes, int[] magic) {
        if (bytes == null || bytes.length < magic.length) return false;
        for (int i = 0; i < magic.length; i++) {
            if ((bytes[i] & 0xFF) != magic[i]) return false;
        }
        return true;
    }

    private FileTypeHelper() {
    }

}
