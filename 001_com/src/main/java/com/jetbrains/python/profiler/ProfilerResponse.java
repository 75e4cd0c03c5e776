/*
 * Thrift struct for the profiled process's reply: id, then whichever of the deterministic stats,
 * call-tree stats and snapshot path are set. openProfile builds its data from the two stats
 * fields, and createCallStatsList uses the call tree only when the deterministic stats are absent.
 */
package com.jetbrains.python.profiler;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;

/** A message from the profiled process: the path of a saved snapshot, or the statistics themselves. */
public class ProfilerResponse extends ProfilerStruct<ProfilerResponse> {
  public int id;
  public Stats ystats;
  public TreeStats tree_stats;
  public String snapshot_filepath;

  @Override
  protected void writeFields(TProtocol out) throws TException {
    writeI32(out, 1, id);
    // Null stats and a null path are left out of the output.
    writeStruct(out, 2, ystats);
    writeStruct(out, 3, tree_stats);
    writeString(out, 4, snapshot_filepath);
  }

  @Override
  protected boolean readField(TProtocol in, TField field) throws TException {
    switch (field.id) {
      case 1 -> id = in.readI32();
      case 2 -> ystats = readStruct(in, new Stats());
      case 3 -> tree_stats = readStruct(in, new TreeStats());
      case 4 -> snapshot_filepath = in.readString();
      default -> {
        return false;
      }
    }
    return true;
  }
}
