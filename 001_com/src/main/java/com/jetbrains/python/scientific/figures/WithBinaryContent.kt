package com.jetbrains.python.scientific.figures

/**
 * A figure part whose content can be saved as bytes (the PNG image of a plot).
 */
interface WithBinaryContent {
  /**
   * The whole content as one array, in the format the part holds (PNG for a plot).
   */
  fun getBytes(): ByteArray
}
