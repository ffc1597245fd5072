/*
 * Orders File objects by path, ignoring case, so "/b" sorts before "/C". Non-File arguments throw
 * ClassCastException.
 */
package com.huawei.ahdp.utils;

import java.io.File;
import java.util.Comparator;

final class FilePathComparator implements Comparator
{
  @Override
  public final int compare(Object first, Object second)
  {
    File firstFile = (File)first;
    File secondFile = (File)second;
    return firstFile.getPath().compareToIgnoreCase(secondFile.getPath());
  }
}
