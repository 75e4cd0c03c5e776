/*
 * Thrift struct for a request to the profiled process: id as field 1 and an optional snapshot
 * request as field 2.
 */
package com.jetbrains.python.profiler;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;

/** A request to the profiled process; its answer carries the same id. */
public class ProfilerRequest extends ProfilerStruct<ProfilerRequest> {
  public int id;
  public SaveSnapshot_Req save_snapshot;

  public ProfilerRequest() {
  }

  public ProfilerRequest(int id) {
    this.id = id;
  }

  /**
   * Returns this, so a request can be built in one expression: new
   * ProfilerRequest(id).setSave_snapshot(request).
   */
  public ProfilerRequest setSave_snapshot(SaveSnapshot_Req save_snapshot) {
    this.save_snapshot = save_snapshot;
    return this;
  }

  @Override
  protected void writeFields(TProtocol out) throws TException {
    writeI32(out, 1, id);
    // Field 2 is written only when a snapshot request was set.
    writeStruct(out, 2, save_snapshot);
  }

  @Override
  protected boolean readField(TProtocol in, TField field) throws TException {
    switch (field.id) {
      case 1 -> id = in.readI32();
      case 2 -> save_snapshot = readStruct(in, new SaveSnapshot_Req());
      default -> {
        return false;
      }
    }
    return true;
  }
}
