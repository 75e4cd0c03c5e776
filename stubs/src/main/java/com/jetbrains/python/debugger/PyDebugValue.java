// Stand-in for the host Python plug-in's PyDebugValue: a value of the debugged process, with the frame it comes from.
package com.jetbrains.python.debugger;

public class PyDebugValue {
  private final String myName;
  private final String myType;
  private final String myTypeQualifier;
  private final String myValue;
  private final String myShape;
  private final PyFrameAccessor myFrameAccessor;

  public PyDebugValue(String name, String type, String typeQualifier, String value, String shape, PyFrameAccessor frameAccessor) {
    myName = name;
    myType = type;
    myTypeQualifier = typeQualifier;
    myValue = value;
    myShape = shape;
    myFrameAccessor = frameAccessor;
  }

  public String getName() { return myName; }

  public String getType() { return myType; }

  public String getTypeQualifier() { return myTypeQualifier; }

  public String getValue() { return myValue; }

  public String getShape() { return myShape; }

  public PyFrameAccessor getFrameAccessor() { return myFrameAccessor; }
}
