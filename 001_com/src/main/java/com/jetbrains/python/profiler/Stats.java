/*
 * Carries the per-function records in the profiler's Thrift encoding. writeFields writes the list
 * as field 1, and readField reads it back from field 1. Any other field id makes readField return
 * false without reading anything.
 */
package com.jetbrains.python.profiler;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;

import java.util.List;

/** The deterministic profile: a record per function. */
public class Stats extends ProfilerStruct<Stats> {
  public List<FuncStat> func_stats;

  public Stats() {
  }

  public Stats(List<FuncStat> func_stats) {
    this.func_stats = func_stats;
  }

  @Override
  protected void writeFields(TProtocol out) throws TException {
    writeStructList(out, 1, func_stats);
  }

  @Override
  protected boolean readField(TProtocol in, TField field) throws TException {
    if (field.id != 1) return false;
    func_stats = readList(in, p -> readStruct(p, new FuncStat()));
    return true;
  }
}
