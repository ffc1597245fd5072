package com.huawei.ahdp.utils;

/**
 * List entry that holds only a display name. The dialog argument is not stored.
 */
final class FileDialogEntry
{
  public String name;
  
  public FileDialogEntry(FileDialog dialog, String name)
  {
    this.name = name;
  }
}
