// Stand-in for the IDE host's DataInputOutputUtil: ints in index data (plain four bytes here).
package com.intellij.util.io;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class DataInputOutputUtil {
  public static void writeINT(DataOutput out, int value) throws IOException {
    out.writeInt(value);
  }

  public static int readINT(DataInput in) throws IOException {
    return in.readInt();
  }
}
