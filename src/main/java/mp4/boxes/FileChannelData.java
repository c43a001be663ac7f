/*
 * Adapts a FileChannel to the SeekableFile interface, passing reads, writes, positioning, open
 * checks and close straight to the channel. The file name and size are fixed at construction. As a
 * result, size() reports the stored value rather than the channel's current length, even after
 * writes or setChannel.
 */
package mp4.boxes;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public class FileChannelData implements SeekableFile {
    private FileChannel channel;
    private String fileName;
    private long size;

    public FileChannelData(FileChannel channel, String fileName, long size) {
        this.channel = channel;
        this.fileName = fileName;
        this.size = size;
    }

    @Override
    public void setChannel(FileChannel channel) {
        this.channel = channel;
    }

    @Override
    public void close() throws IOException {
        this.channel.close();
    }

    @Override
    public String getFileName() {
        return this.fileName;
    }

    @Override
    public boolean isOpen() {
        return this.channel.isOpen();
    }

    @Override
    public long position() throws IOException {
        return this.channel.position();
    }

    @Override
    public int read(ByteBuffer buffer) throws IOException {
        return this.channel.read(buffer);
    }

    @Override
    public int write(ByteBuffer writeBuffer) throws IOException {
        return this.channel.write(writeBuffer);
    }

    @Override
    public long size() {
        return this.size;
    }

    @Override
    public SeekableFile position(long newPos) throws IOException {
        // Returns this so that a position call can be chained with a read or write.
        this.channel.position(newPos);
        return this;
    }
}
