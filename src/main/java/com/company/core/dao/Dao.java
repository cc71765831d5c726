package com.company.core.dao;

import com.company.product.dao.data.DaoCriteria;

public interface Dao<T> {

  /**
   * The first row whose columns equal every non-null column of the example; null when none.
   */
  default T get(T example) {
    return get(example, null);
  }

  T get(T example, DaoCriteria criteria);
}
