/*
 * Criteria for AbstractDao.get, which appends them as ORDER BY <columns> <order> LIMIT <limit>.
 * The setters return this for chaining, build returns the same mutable object, and limit defaults
 * to 0.
 */
package com.company.product.dao.data;

import com.company.product.data.Ordering;

/**
 * Order and limit of a query.
 */
public class DaoCriteria {

  private String[] orderColumns;
  private Ordering order;
  private int limit;

  public static DaoCriteria newBuilder() {
    return new DaoCriteria();
  }

  public DaoCriteria setOrderColumns(String[] orderColumns) {
    this.orderColumns = orderColumns;
    return this;
  }

  public DaoCriteria setOrder(Ordering order) {
    this.order = order;
    return this;
  }

  public DaoCriteria setLimit(int limit) {
    this.limit = limit;
    return this;
  }

  public DaoCriteria build() {
    return this;
  }

  public String[] getOrderColumns() {
    return orderColumns;
  }

  public Ordering getOrder() {
    return order;
  }

  public int getLimit() {
    return limit;
  }
}
