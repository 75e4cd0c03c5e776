package com.jetbrains.python.profiler;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;

/** Asks the profiler to save what it has so far; filepath is the snapshot's path without extension. */
public class SaveSnapshot_Req extends ProfilerStruct<SaveSnapshot_Req> {
  public String filepath;

  /**
   * The no-argument form is for reading, where readField fills filepath.
   */
  public SaveSnapshot_Req() {
  }

  public SaveSnapshot_Req(String filepath) {
    this.filepath = filepath;
  }

  @Override
  protected void writeFields(TProtocol out) throws TException {
    writeString(out, 1, filepath);
  }

  @Override
  protected boolean readField(TProtocol in, TField field) throws TException {
    // Field ID 1 must match the helper's definition. Returning false reports any other field as
    // not handled here.
    if (field.id != 1) return false;
    filepath = in.readString();
    return true;
  }
}
