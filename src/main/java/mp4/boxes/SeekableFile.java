package mp4.boxes;

import java.io.Closeable;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * A named file read and written through a channel, at a position that can be moved.
 */
public interface SeekableFile extends Closeable {

    void setChannel(FileChannel channel);

    String getFileName();

    boolean isOpen();

    long position() throws IOException;

    SeekableFile position(long newPos) throws IOException;

    int read(ByteBuffer buffer) throws IOException;

    int write(ByteBuffer writeBuffer) throws IOException;

    long size();
}
