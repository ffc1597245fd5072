package com.huawei.ahdp.utils;

/**
 * List entry that holds only a display name.
 */
final class FileDialogEntry
{
  public String name;
  
  public FileDialogEntry(String name)
  {
    this.name = name;
  }
}
