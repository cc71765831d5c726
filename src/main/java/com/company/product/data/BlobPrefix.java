/*
 * Blob prefixes, each carrying its text, read through getPrefix.
 */
package com.company.product.data;

public enum BlobPrefix {
  OFFICE365_LIST_ITEM_IMAGE_SHORT("img_");

  private final String prefix;

  BlobPrefix(String prefix) {
    this.prefix = prefix;
  }

  public String getPrefix() {
    return prefix;
  }
}
