package mp4.boxes;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EditListBoxTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void editListWrittenToFileReadsBackWithSameFields() throws Exception {
        EditListBox box = new EditListBox(Arrays.asList(
                new EditEntry(3000, -1, 1.0F),
                new EditEntry(1500, 600, 0.5F)));
        ByteBuffer out = ByteBuffer.allocate(64);
        box.writeBox(out);
        out.flip();

        File file = folder.newFile("edits.mp4");
        try (SeekableFile writer = new FileChannelData(
                FileChannel.open(file.toPath(), StandardOpenOption.WRITE), file.getName(), file.length())) {
            writer.write(out);
        }
        ByteBuffer in = ByteBuffer.allocate((int) file.length());
        try (SeekableFile reader = new FileChannelData(
                FileChannel.open(file.toPath(), StandardOpenOption.READ), file.getName(), file.length())) {
            reader.read(in);
        }
        in.flip();

        BoxHeader header = BoxHeader.read(in);
        assertEquals("elst", header.getType());
        assertEquals(8 + 4 + 4 + 2 * 12, header.getSize());
        assertEquals(file.length(), header.getSize());
        assertEquals("version 0, no flags", 0, in.getInt());
        assertEquals(2, in.getInt());
        assertEquals(3000, in.getInt());
        assertEquals(-1, in.getInt());
        assertEquals(65536, in.getInt());
        assertEquals(1500, in.getInt());
        assertEquals(600, in.getInt());
        assertEquals(32768, in.getInt());
        assertEquals(0, in.remaining());
    }

    @Test
    public void fieldBoxIsWrittenUnderItsOwnType() {
        ByteBuffer out = ByteBuffer.allocate(16);
        new FieldBox().writeBox(out);
        out.flip();

        BoxHeader header = BoxHeader.read(out);
        assertEquals("fiel", header.getType());
        assertEquals(8 + 2, header.getSize());
    }
}
