/*
 * Thrift struct for one function of a deterministic profile, with fields 1 to 7 in declaration
 * order. createCallStatsList wraps each FuncStat in a FunctionStatData and links callers through
 * the indexes in callers.
 */
package com.jetbrains.python.profiler;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;

import java.util.List;

/** One profiled function, times in seconds; callers are indexes into {@link Stats#func_stats}. */
public class FuncStat extends ProfilerStruct<FuncStat> {
  public String file;
  public int line;
  public String func_name;
  public int calls_count;
  public double total_time;
  public double own_time;
  /**
   * With callers [0, 2], the entries func_stats[0] and func_stats[2] are linked as callers of this
   * function.
   */
  public List<Integer> callers;

  public FuncStat() {
  }

  public FuncStat(String file, int line, String func_name, int calls_count, double total_time, double own_time, List<Integer> callers) {
    this.file = file;
    this.line = line;
    this.func_name = func_name;
    this.calls_count = calls_count;
    this.total_time = total_time;
    this.own_time = own_time;
    this.callers = callers;
  }

  @Override
  protected void writeFields(TProtocol out) throws TException {
    // Null strings and a null callers list are not written; the ints and doubles are always
    // written, zero included.
    writeString(out, 1, file);
    writeI32(out, 2, line);
    writeString(out, 3, func_name);
    writeI32(out, 4, calls_count);
    writeDouble(out, 5, total_time);
    writeDouble(out, 6, own_time);
    writeI32List(out, 7, callers);
  }

  @Override
  protected boolean readField(TProtocol in, TField field) throws TException {
    switch (field.id) {
      case 1 -> file = in.readString();
      case 2 -> line = in.readI32();
      case 3 -> func_name = in.readString();
      case 4 -> calls_count = in.readI32();
      case 5 -> total_time = in.readDouble();
      case 6 -> own_time = in.readDouble();
      // Each caller index is read as a bare i32 through TProtocol::readI32.
      case 7 -> callers = readList(in, TProtocol::readI32);
      default -> {
        return false;
      }
    }
    return true;
  }
}
