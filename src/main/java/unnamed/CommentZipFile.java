package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public class CommentZipFile extends ZipFile {
    private RandomAccessFile file;
    static long LOCAL_FILE_HEADER_SIG = 0x04034b50L;// 50 4B 03 04
    static long DATA_DESCRIPTOR_SIG = 0x08074b50L;// 50 4B 07 08
    static long CENTRAL_FILE_HEADER_SIG = 0x02014b50L;
    static long END_OF_CENTRAL_DIR_SIG = 0x06054b50L;
    
	public CommentZipFile(File file, int mode) throws IOException {
		super(file, mode);
	}

	public CommentZipFile(File file) throws ZipException, IOException {
		this(file, OPEN_READ);
	}

	public CommentZipFile(String name) throws IOException {
		this(new File(name), OPEN_READ);
	}

	public String readComment() {
		try {
			file = new RandomAccessFile(getName(), "r");
			// 22 bytes is the smallest End of Central Directory record: a 4-byte signature plus 18
			// fixed bytes, with no comment.
			long endPos = file.length() - 22;

			// decide whether this file is a ZIP at all
			if (endPos < 0) {
				throw new ZipException("File too short to be a zip file: " + file.length());
			}
			file.seek(0);
			// readInt reads big-endian but ZIP fields are little-endian, hence the byte swap.
			int fileHeaderSignature = Integer.reverseBytes(file.readInt());
			if (fileHeaderSignature == END_OF_CENTRAL_DIR_SIG) {
				throw new ZipException("Empty zip archive not supported");
			}
			if (fileHeaderSignature != LOCAL_FILE_HEADER_SIG) {
				throw new ZipException("Not a zip archive");
			}

			// find the "End of Central Directory Record", and extract the interesting
			// bits of data from it.
			long stopPos = Math.max(endPos - 65536, 0);
			do {
				file.seek(endPos);
				long sig = Integer.reverseBytes(file.readInt());
				if (sig == END_OF_CENTRAL_DIR_SIG) {
					byte[] buffer = new byte[18];
					file.readFully(buffer);
					ByteBuffer eocd = ByteBuffer.wrap(buffer);
					eocd.order(ByteOrder.LITTLE_ENDIAN);
					// get number of this disk
					int diskNumber = eocd.getShort(0) & 0xffff;
					// no of disk with Central Directory Start
					int centralDirDisk = eocd.getShort(2) & 0xffff;
					// num of central entries in this volume
					int volEntries = eocd.getShort(4) & 0xffff;
					// num of entries in all volumes
					int totalEntries = eocd.getShort(6) & 0xffff;
					// ZIP file comment length
					int commentLen = eocd.getShort(16) & 0xffff;


					if (volEntries != totalEntries || diskNumber != 0 || centralDirDisk != 0)
						throw new ZipException("Spanned archives not supported");

					if (commentLen > 0) {
						byte[] bytes = new byte[commentLen];
						// The comment directly follows the record. Null is returned when there is
						// none or any step fails.
						file.readFully(bytes);
						return new String(bytes, "UTF-8");
					} else {
						return null;
					}
				}
			} while (--endPos >= stopPos);

			throw new ZipException("End Of Central Directory signature not found");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (file != null) {
				try {
					file.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}
}
