package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The self-update request reads the APK's zip comment (channel and MD5 lines) through CommentZipFile. */
public class CommentZipFileTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File zip(String comment) throws Exception {
        File f = folder.newFile();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(f))) {
            out.putNextEntry(new ZipEntry("classes.dex"));
            out.write(new byte[] {1, 2, 3});
            out.closeEntry();
            if (comment != null) {
                out.setComment(comment);
            }
        }
        return f;
    }

    @Test
    public void readsTheCommentOrNullWhenThereIsNone() throws Exception {
        assertEquals("channel1\nabc", new CommentZipFile(zip("channel1\nabc")).readComment());
        assertNull(new CommentZipFile(zip(null)).readComment());
    }
}
