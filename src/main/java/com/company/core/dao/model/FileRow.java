/*
 * Row type for the File table, keyed by FileId, with a Content column and no index definitions;
 * me() returns one shared instance.
 */
package com.company.core.dao.model;

import com.company.product.row.Row;

import java.util.Map;

public class FileRow extends Row {

  private static final FileRow ME = new FileRow();

  public FileRow() {
    super("File", new String[] {"FileId", "Content"}, new int[] {0}, Map.of());
  }

  public static FileRow me() {
    return ME;
  }
}
