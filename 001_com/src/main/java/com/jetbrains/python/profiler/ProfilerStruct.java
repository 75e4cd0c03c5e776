/*
 * Base of the profiler's Thrift structs. write brackets a subclass's writeFields between the
 * struct header and a stop marker; read loops over incoming fields until the stop marker and hands
 * each one to readField. The static helpers write one field each by id and type, leaving out null
 * values, and read lists and nested structs.
 */
package com.jetbrains.python.profiler;

import org.apache.thrift.TBase;
import org.apache.thrift.TException;
import org.apache.thrift.TFieldIdEnum;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TList;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

import java.util.ArrayList;
import java.util.List;

/**
 * A struct of the profiler's wire format (src/main/thrift/profiler.thrift), in Thrift's binary protocol: each
 * struct writes its set fields and reads the fields it knows, skipping others. The generic field access of
 * {@link TBase} is not used by the profiler.
 */
abstract class ProfilerStruct<T extends ProfilerStruct<T>> implements TBase<T, TFieldIdEnum> {
  /**
   * Called by write between the struct header and the stop marker.
   */
  protected abstract void writeFields(TProtocol out) throws TException;

  /** Reads the value of the field just begun; false when the field is not one of this struct's. */
  protected abstract boolean readField(TProtocol in, TField field) throws TException;

  @Override
  public void write(TProtocol out) throws TException {
    out.writeStructBegin(new TStruct(getClass().getSimpleName()));
    writeFields(out);
    // The stop marker ends the struct; the read loop below stops on it.
    out.writeFieldStop();
    out.writeStructEnd();
  }

  @Override
  public void read(TProtocol in) throws TException {
    in.readStructBegin();
    while (true) {
      TField field = in.readFieldBegin();
      if (field.type == TType.STOP) break;
      // An unknown field is skipped by its declared type, so the fields after it are still read
      // from the right position.
      if (!readField(in, field)) TProtocolUtil.skip(in, field.type);
      in.readFieldEnd();
    }
    in.readStructEnd();
  }

  protected static void writeI32(TProtocol out, int id, int value) throws TException {
    out.writeFieldBegin(new TField("", TType.I32, (short)id));
    out.writeI32(value);
    out.writeFieldEnd();
  }

  protected static void writeDouble(TProtocol out, int id, double value) throws TException {
    out.writeFieldBegin(new TField("", TType.DOUBLE, (short)id));
    out.writeDouble(value);
    out.writeFieldEnd();
  }

  protected static void writeString(TProtocol out, int id, String value) throws TException {
    // A null value writes nothing, so a reader leaves that field at its default.
    if (value == null) return;
    out.writeFieldBegin(new TField("", TType.STRING, (short)id));
    out.writeString(value);
    out.writeFieldEnd();
  }

  protected static void writeStruct(TProtocol out, int id, ProfilerStruct<?> value) throws TException {
    if (value == null) return;
    out.writeFieldBegin(new TField("", TType.STRUCT, (short)id));
    value.write(out);
    out.writeFieldEnd();
  }

  protected static void writeStructList(TProtocol out, int id, List<? extends ProfilerStruct<?>> values) throws TException {
    if (values == null) return;
    out.writeFieldBegin(new TField("", TType.LIST, (short)id));
    // The list header gives the element type and count ahead of the elements.
    out.writeListBegin(new TList(TType.STRUCT, values.size()));
    for (ProfilerStruct<?> value : values) value.write(out);
    out.writeListEnd();
    out.writeFieldEnd();
  }

  protected static void writeI32List(TProtocol out, int id, List<Integer> values) throws TException {
    if (values == null) return;
    out.writeFieldBegin(new TField("", TType.LIST, (short)id));
    out.writeListBegin(new TList(TType.I32, values.size()));
    // Each element is unboxed, so a null entry in the list throws a NullPointerException.
    for (int value : values) out.writeI32(value);
    out.writeListEnd();
    out.writeFieldEnd();
  }

  protected interface ElementReader<E> {
    E read(TProtocol in) throws TException;
  }

  protected static <E> List<E> readList(TProtocol in, ElementReader<E> reader) throws TException {
    TList list = in.readListBegin();
    // Pre-sized to the count in the list header.
    List<E> result = new ArrayList<>(list.size);
    for (int i = 0; i < list.size; i++) result.add(reader.read(in));
    in.readListEnd();
    return result;
  }

  /**
   * Fills the given instance and returns it, so a caller can write readStruct(in, new Stats()) in
   * one expression.
   */
  protected static <S extends ProfilerStruct<S>> S readStruct(TProtocol in, S struct) throws TException {
    struct.read(in);
    return struct;
  }

  @Override public TFieldIdEnum fieldForId(int fieldId) { return null; }

  @Override public boolean isSet(TFieldIdEnum field) { throw new UnsupportedOperationException(); }

  @Override public Object getFieldValue(TFieldIdEnum field) { throw new UnsupportedOperationException(); }

  @Override public void setFieldValue(TFieldIdEnum field, Object value) { throw new UnsupportedOperationException(); }

  @Override public T deepCopy() { throw new UnsupportedOperationException(); }

  @Override public void clear() { throw new UnsupportedOperationException(); }

  /**
   * Because this throws, these structs cannot be sorted or kept in sorted collections.
   */
  @Override public int compareTo(T other) { throw new UnsupportedOperationException(); }
}
