/*
 * Tests id generation for object rows. An id is 10 base-36 digits followed by "O". next() checks
 * that shape and parses the digits back into a long so tests compare ids by number. store()
 * inserts ids built the same way into the Object table in one unnest insert.
 */
package com.company.core.dao.impl;

import static org.junit.jupiter.api.Assertions.*;

import com.company.core.ApplicationContextProvider;
import com.company.core.RepositoryProvider.RepositoryType;
import com.company.core.Sessions;
import com.company.core.Start;
import com.company.core.dao.IdDao;
import com.company.core.dao.model.ObjectRow;
import com.company.core.dao.model.PointAttributeRow;
import com.company.core.data.SessionFactory;
import com.company.product.exception.CommonException;

import java.util.stream.Collectors;
import java.util.stream.LongStream;

import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;

class IdDaoImplTest {

  private final SessionFactory<?, ?> session = Sessions.saas();
  private final IdDao idDao = ApplicationContextProvider.getBean(IdDao.class);

  private long next(SessionFactory<?, ?> sessionFactory) {
    var id = idDao.get(new ObjectRow(), sessionFactory);
    assertTrue(id.matches("[0-9A-Z]{10}O"), id);
    // For example "000000000AO" parses as "000000000A" in base 36, giving 10.
    return Long.parseLong(id.substring(0, 10), 36);
  }

  private void store(LongStream values) {
    var ids = values.mapToObj(value -> Long.toString(value, 36).toUpperCase() + "O").collect(Collectors.toList());
    session.getDaoFactory().getSystemDao().update("INSERT INTO \"Object\" (\"Id\") SELECT unnest(ARRAY[:ids])",
      new MapSqlParameterSource("ids", ids));
  }

  @Test
  void generatesIncreasingIdsAboveTableMaximum() {
    // Adds a clock-based offset below 2^40 to the minimum, so the inserted id varies between runs.
    store(LongStream.of(IdDaoImpl.MIN_IDENTIFIER_VALUE + System.nanoTime() % (1L << 40)));
    var max = Long.parseLong(session.getDaoFactory().getSystemDao().getMaxId("Object", "Id").substring(0, 10), 36);
    var first = next(session);
    // A new id must exceed the table maximum by 1 to 999.
    assertTrue(first > max && first <= max + 999);
    assertTrue(next(session) > first);
    // Id generation is refused for point attribute rows.
    assertThrows(CommonException.class, () -> idDao.get(new PointAttributeRow(), session));
  }

  @Test
  void streamCountsApartForEachBackup() {
    var first = Sessions.create(RepositoryType.STREAM, null, "B1", null);
    var last = 0L;
    for (int i = 0; i < 1000; i++) {
      last = next(first);
    }
    // A second session on the same repository for backup B2 counts separately, so its first id is
    // below the 1000th id of B1.
    var second = Start.session(first.getRepositoryPath(), RepositoryType.STREAM, null, "B2", null);
    assertTrue(next(second) < last);
  }

  @Test
  void skipsIdThatStandsInTableWhenChecked() {
    var first = next(session);
    // Every id that the next random step can reach.
    store(LongStream.rangeClosed(first + 1, first + 999));
    // With the check on, generation must step past the taken range; the finally clears the
    // property even when the assertion fails.
    System.setProperty("checkGeneratedId", "true");
    try {
      assertTrue(next(session) > first + 999);
    } finally {
      System.clearProperty("checkGeneratedId");
    }
  }
}
