/*
 * Thrift struct for one node of the sampled call tree. Name, count and children are fields 1, 2
 * and 3, and children nest recursively as further CallTreeStat structs.
 */
package com.jetbrains.python.profiler;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;

import java.util.List;

/** A call-tree node: name "py:&lt;function&gt;:&lt;line&gt;:&lt;file&gt;", count in sampling intervals. */
public class CallTreeStat extends ProfilerStruct<CallTreeStat> {
  public String name;
  public int count;
  public List<CallTreeStat> children;

  public CallTreeStat() {
  }

  public CallTreeStat(String name, int count, List<CallTreeStat> children) {
    this.name = name;
    this.count = count;
    this.children = children;
  }

  @Override
  protected void writeFields(TProtocol out) throws TException {
    // A null name or null children list is left out of the output; count is always written.
    writeString(out, 1, name);
    writeI32(out, 2, count);
    writeStructList(out, 3, children);
  }

  @Override
  protected boolean readField(TProtocol in, TField field) throws TException {
    switch (field.id) {
      case 1 -> name = in.readString();
      case 2 -> count = in.readI32();
      // Each child is read into a new CallTreeStat, which in turn reads its own children.
      case 3 -> children = readList(in, p -> readStruct(p, new CallTreeStat()));
      // Returning false lets ProfilerStruct.read skip the unknown field.
      default -> {
        return false;
      }
    }
    return true;
  }
}
