// Stand-in for the IntelliJ Platform (com.intellij.openapi.fileTypes): file types known by name.
package com.intellij.openapi.fileTypes

interface FileType {
  val name: String
}

open class LanguageFileType(override val name: String) : FileType {
  override fun toString() = name
}

object FileTypes {
  @JvmField
  val PLAIN_TEXT: LanguageFileType = LanguageFileType("PLAIN_TEXT")
}

class FileTypeManager private constructor() {
  /**
   * Only PLAIN_TEXT and the types passed to registerFileType are found, unlike the platform, which
   * also knows the file types plugins declare.
   */
  private val registered = java.util.concurrent.ConcurrentHashMap<String, FileType>(mapOf(FileTypes.PLAIN_TEXT.name to FileTypes.PLAIN_TEXT))

  fun registerFileType(fileType: FileType) {
    registered[fileType.name] = fileType
  }

  fun findFileTypeByName(name: String): FileType? = registered[name]

  companion object {
    private val instance = FileTypeManager()

    @JvmStatic
    fun getInstance() = instance
  }
}
