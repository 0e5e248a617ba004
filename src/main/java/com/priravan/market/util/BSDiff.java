package com.priravan.market.util;

import org.apache.commons.compress.compressors.bzip2.BZip2CompressorInputStream;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * Applies the incremental updates that the server sends as bsdiff patches (format BSDIFF40): a
 * 32-byte header, then three bzip2 blocks of controls, diff bytes and extra bytes. The patcher is
 * written in Java, so it is always available.
 */
public class BSDiff {

    private static final String MAGIC = "BSDIFF40";

    /** True: the patcher can apply delta updates. */
    public static boolean isLoaded() {
        return true;
    }

    public static boolean isNativeLoaded() {
        return isLoaded();
    }

    public static boolean isLoadLibrarySucc() {
        return isLoaded();
    }

    /**
     * Writes to newPath the file that the patch at patchPath makes of the file at oldPath.
     *
     * @throws IOException when a file cannot be read or written, or the patch is corrupt
     */
    public static void applyPatch(String oldPath, String newPath, String patchPath) throws IOException {
        byte[] patch = readAll(new File(patchPath));
        if (patch.length < 32 || !MAGIC.equals(new String(patch, 0, 8, "US-ASCII"))) {
            throw new IOException("Corrupt patch " + patchPath);
        }
        long ctrlLength = offtin(patch, 8);
        long diffLength = offtin(patch, 16);
        long newSize = offtin(patch, 24);
        if (ctrlLength < 0 || diffLength < 0 || newSize < 0 || 32 + ctrlLength + diffLength > patch.length) {
            throw new IOException("Corrupt patch " + patchPath);
        }
        byte[] oldData = readAll(new File(oldPath));
        byte[] newData = new byte[(int) newSize];

        DataInputStream ctrl = block(patch, 32, (int) ctrlLength);
        InputStream diff = block(patch, 32 + (int) ctrlLength, (int) diffLength);
        int extraStart = 32 + (int) ctrlLength + (int) diffLength;
        InputStream extra = block(patch, extraStart, patch.length - extraStart);
        try {
            byte[] number = new byte[8];
            int oldPos = 0;
            int newPos = 0;
            while (newPos < newSize) {
                long[] control = new long[3];
                for (int i = 0; i < 3; i++) {
                    ctrl.readFully(number);
                    control[i] = offtin(number, 0);
                }
                // Adds old bytes to the diff bytes
                if (control[0] < 0 || newPos + control[0] > newSize) {
                    throw new IOException("Corrupt patch " + patchPath);
                }
                readFully(diff, newData, newPos, (int) control[0]);
                for (int i = 0; i < control[0]; i++) {
                    if (oldPos + i >= 0 && oldPos + i < oldData.length) {
                        newData[newPos + i] += oldData[oldPos + i];
                    }
                }
                newPos += control[0];
                oldPos += control[0];
                // Copies the extra bytes
                if (control[1] < 0 || newPos + control[1] > newSize) {
                    throw new IOException("Corrupt patch " + patchPath);
                }
                readFully(extra, newData, newPos, (int) control[1]);
                newPos += control[1];
                oldPos += control[2];
            }
        } finally {
            ctrl.close();
            diff.close();
            extra.close();
        }
        OutputStream out = new FileOutputStream(newPath);
        try {
            out.write(newData);
        } finally {
            out.close();
        }
    }

    /** Reads the sign-magnitude 64-bit little-endian number of the format. */
    private static long offtin(byte[] buf, int offset) {
        long y = buf[offset + 7] & 0x7F;
        for (int i = 6; i >= 0; i--) {
            y = (y << 8) | (buf[offset + i] & 0xFF);
        }
        return (buf[offset + 7] & 0x80) != 0 ? -y : y;
    }

    private static DataInputStream block(byte[] patch, int offset, int length) throws IOException {
        return new DataInputStream(new BZip2CompressorInputStream(new ByteArrayInputStream(patch, offset, length)));
    }

    private static void readFully(InputStream in, byte[] buf, int offset, int length) throws IOException {
        while (length > 0) {
            int n = in.read(buf, offset, length);
            if (n < 0) {
                throw new IOException("Patch ended early");
            }
            offset += n;
            length -= n;
        }
    }

    private static byte[] readAll(File file) throws IOException {
        RandomAccessFile raf = new RandomAccessFile(file, "r");
        try {
            byte[] data = new byte[(int) raf.length()];
            raf.readFully(data);
            return data;
        } finally {
            raf.close();
        }
    }
}
