/*
 * Builds row instances and SQL fragments from Row metadata.
 */
package com.company.product.util;

import com.company.product.exception.CommonException;
import com.company.product.row.Row;

import java.util.Arrays;
import java.util.stream.Collectors;

public final class RowUtils {

  public static <T extends Row> T newRow(Class<T> clazz) {
    try {
      // Needs an accessible no-argument constructor; any reflection failure becomes a
      // CommonException.
      return clazz.getDeclaredConstructor().newInstance();
    } catch (ReflectiveOperationException ex) {
      throw CommonException.build(ex);
    }
  }

  public static String[] buildColumns(Row row, int... indexes) {
    return Arrays.stream(indexes).mapToObj(row::getColumnName).toArray(String[]::new);
  }

  public static String[] buildColumns(Class<? extends Row> clazz, int... indexes) {
    return buildColumns(newRow(clazz), indexes);
  }

  public static String quoteColumns(String[] columns) {
    // ["Id", "Name"] gives "Id", "Name".
    return "\"" + String.join("\", \"", columns) + "\"";
  }

  public static String createSelect(Row row, String table, String[] columns, String[] where) {
    var sql = String.format("SELECT %s FROM \"%s\"", quoteColumns(columns), table);
    if (where.length == 0) {
      return sql;
    }
    // Each where column c becomes "c" = :c joined by AND, so parameter names must equal column
    // names; [Id] ends the SQL with WHERE "Id" = :Id.
    return sql + " WHERE " + Arrays.stream(where).map(c -> "\"" + c + "\" = :" + c)
      .collect(Collectors.joining(" AND "));
  }
}
