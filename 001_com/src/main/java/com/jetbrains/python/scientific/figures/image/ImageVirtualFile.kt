package com.jetbrains.python.scientific.figures.image

import com.intellij.openapi.vfs.VirtualFile
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO

/**
 * An in-memory PNG file of a plot. The image stays in memory until [clearImage]; [content] holds the PNG bytes.
 */
class ImageVirtualFile(private val fileName: String, image: BufferedImage) : VirtualFile() {
  var image: BufferedImage? = image
    private set

  /**
   * Encoded once, at construction, so the bytes stay available after clearImage and the file can
   * still be read or saved.
   */
  val content: ByteArray = ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()

  fun clearImage() {
    // Only the decoded image is dropped; content and contentsToByteArray are unaffected.
    image = null
  }

  override fun getName(): String = fileName

  override fun getPath(): String = "/$fileName"

  override fun isDirectory(): Boolean = false

  override fun getParent(): VirtualFile? = null

  override fun getChildren(): Array<VirtualFile> = EMPTY_ARRAY

  override fun contentsToByteArray(): ByteArray = content
}
