// Stand-in for the IDE host's local file: a VirtualFile over a path on disk. Its modification stamp grows with
// each write through its output stream; its children are the entries that exist (a link to nothing is left out).
package com.intellij.openapi.vfs.local;

import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.newvfs.NewVirtualFile;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Stream;

public class CoreLocalVirtualFile extends com.intellij.openapi.vfs.newvfs.impl.VirtualFileSystemEntry {
  private static final AtomicInteger ourIds = new AtomicInteger();
  private static final AtomicLong ourStamps = new AtomicLong();
  private final Path myPath;
  private final int myId = ourIds.incrementAndGet();
  private volatile long myModificationStamp = ourStamps.incrementAndGet();

  public CoreLocalVirtualFile(Path path) {
    myPath = path;
  }

  @Override public String getName() { return myPath.getFileName() == null ? myPath.toString() : myPath.getFileName().toString(); }

  @Override public String getPath() { return myPath.toString().replace('\\', '/'); }

  @Override public boolean isDirectory() { return Files.isDirectory(myPath); }

  /**
   * Asks the disk on every call, whereas a file of the IDE stays valid until a refresh notices it
   * is gone.
   */
  @Override public boolean isValid() { return Files.exists(myPath); }

  @Override public boolean isWritable() { return Files.isWritable(myPath); }

  @Override public Path toNioPath() { return myPath; }

  @Override public int getId() { return myId; }

  @Override public long getModificationStamp() { return myModificationStamp; }

  @Override
  public long getTimeStamp() {
    try {
      return Files.getLastModifiedTime(myPath).toMillis();
    }
    catch (IOException e) {
      return 0;
    }
  }

  @Override
  public void setTimeStamp(long time) throws IOException {
    Files.setLastModifiedTime(myPath, FileTime.fromMillis(time));
  }

  @Override
  public long getLength() {
    try {
      return Files.size(myPath);
    }
    catch (IOException e) {
      return 0;
    }
  }

  @Override
  public VirtualFile getParent() {
    Path parent = myPath.getParent();
    return parent == null ? null : LocalFileSystem.getInstance().findFileByNioFile(parent);
  }

  @Override
  public VirtualFile[] getChildren() {
    if (!isDirectory()) return EMPTY_ARRAY;
    try (Stream<Path> children = Files.list(myPath)) {
      return children.sorted().map(p -> LocalFileSystem.getInstance().findFileByNioFile(p)).filter(Objects::nonNull)
        .toArray(VirtualFile[]::new);
    }
    catch (IOException e) {
      return EMPTY_ARRAY;
    }
  }

  @Override
  public byte[] contentsToByteArray() throws IOException {
    return Files.readAllBytes(myPath);
  }

  @Override
  public InputStream getInputStream() throws IOException {
    return Files.newInputStream(myPath);
  }

  @Override
  public OutputStream getOutputStream(Object requestor, long newModificationStamp, long newTimeStamp) throws IOException {
    return new FilterOutputStream(Files.newOutputStream(myPath)) {
      @Override
      public void write(byte[] b, int off, int len) throws IOException {
        out.write(b, off, len);
      }

      @Override
      public void close() throws IOException {
        super.close();
        // The stamp moves only when the stream is closed, and no change event is sent, while the
        // IDE also tells its listeners of the new content.
        myModificationStamp = newModificationStamp > 0 ? newModificationStamp : ourStamps.incrementAndGet();
        if (newTimeStamp > 0) setTimeStamp(newTimeStamp);
      }
    };
  }

  @Override
  public com.intellij.openapi.vfs.VirtualFileSystem getFileSystem() {
    return LocalVirtualFileSystem.INSTANCE;
  }
}
