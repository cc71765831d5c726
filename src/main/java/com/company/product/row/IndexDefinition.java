/*
 * Keys naming which column of a Row holds an internal or external id.
 */
package com.company.product.row;

public enum IndexDefinition {
  EXTERNAL_ID, INTERNAL_ID
}
