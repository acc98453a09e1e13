package monitor.common;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/** Stand-in for the monitor library's utilities: closes the streams of a download session. */
public class CmonUtils {

  public static void closeResource(FileOutputStream fos, BufferedOutputStream bos, DataInputStream dis, DataOutputStream dos) {
    // the buffered stream first, so its bytes reach the file before the file is closed
    for (Closeable c : new Closeable[] {bos, fos, dis, dos}) {
      try {
        if (c != null)
          c.close();
      } catch (IOException e) {
        // already closed or broken: nothing left to release
      }
    }
  }
}
