// Stand-in for the host Python plug-in's CreateSdkInterrupted: the user stopped making an interpreter.
package com.jetbrains.python.sdk.add;

public class CreateSdkInterrupted extends RuntimeException {
}
