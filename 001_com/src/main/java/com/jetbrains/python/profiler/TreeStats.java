/*
 * Carries the call tree and its sampling interval in the profiler's Thrift encoding, with the tree
 * as field 1 and the interval as a double in field 2.
 */
package com.jetbrains.python.profiler;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;

/** The call tree and the sampling interval (seconds) its counts are in. */
public class TreeStats extends ProfilerStruct<TreeStats> {
  public CallTreeStat call_tree;
  public double sampling_interval;

  public TreeStats() {
  }

  public TreeStats(CallTreeStat call_tree, double sampling_interval) {
    this.call_tree = call_tree;
    this.sampling_interval = sampling_interval;
  }

  @Override
  protected void writeFields(TProtocol out) throws TException {
    writeStruct(out, 1, call_tree);
    writeDouble(out, 2, sampling_interval);
  }

  @Override
  protected boolean readField(TProtocol in, TField field) throws TException {
    // These ids must match writeFields. A known id returns true after its value is read, and an
    // unknown id returns false with nothing read.
    switch (field.id) {
      case 1 -> call_tree = readStruct(in, new CallTreeStat());
      case 2 -> sampling_interval = in.readDouble();
      default -> {
        return false;
      }
    }
    return true;
  }
}
