/*
 * Tests point, object and point attribute lookups on a SaaS session. store() saves a point with a
 * given object, creation time, status and parent through SystemDao and returns it, so the expected
 * ids come from the saved rows. Each test makes its own rows with random ids.
 */
package com.company.core.dao.impl;

import static org.junit.jupiter.api.Assertions.*;

import com.company.core.ApplicationContextProvider;
import com.company.core.Sessions;
import com.company.core.dao.DaoFactory;
import com.company.core.dao.IdDao;
import com.company.core.dao.model.ObjectRow;
import com.company.core.dao.model.PointAttributeRow;
import com.company.core.dao.model.PointRow;
import com.company.core.data.SessionFactory;

import java.sql.Timestamp;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class PointDaoImplTest {

  private final SessionFactory<?, ?> session = Sessions.saas();
  private final DaoFactory daos = session.getDaoFactory();

  private PointRow store(String objectId, long created, int status, String parentId) {
    var point = Sessions.point();
    point.setObjectId(objectId);
    point.setCreated(new Timestamp(created));
    point.setStatus(status);
    point.setParentId(parentId);
    daos.getSystemDao().store(List.of(point));
    return point;
  }

  @Test
  void getsPointByDirectorId() {
    var point = store("object", 0, 1, null);
    assertEquals(point.getId(), daos.getPointDao().get(point.getDirectorId()).getId());
    // An unknown director id gives null rather than an exception.
    assertNull(daos.getPointDao().get(UUID.randomUUID().toString()));
  }

  @Test
  void getsNewestPointWithStatusOneOfTheObject() {
    var objectId = UUID.randomUUID().toString();
    // Status 1 points at 1000 and 2000 ms, a status 2 point at 3000 and another object's point at
    // 4000; the 2000 one is expected.
    store(objectId, 1000, 1, null);
    var last = store(objectId, 2000, 1, null);
    store(objectId, 3000, 2, null);
    store("other", 4000, 1, null);
    assertEquals(last.getId(), daos.getPointDao().getLastPoint(objectId).getId());
  }

  @Test
  void getsParentChainNearestFirst() {
    var root = store("object", 0, 1, null);
    var middle = store("object", 0, 1, root.getId());
    var leaf = store("object", 0, 1, middle.getId());
    // The chain runs from the nearest parent to the root; a root has an empty list.
    assertEquals(List.of(middle.getId(), root.getId()), daos.getPointDao().getAllParentIds(leaf.getId()));
    assertEquals(List.of(), daos.getPointDao().getAllParentIds(root.getId()));
  }

  @Test
  void getsObjectAndPointAttributeByExample() {
    var object = new ObjectRow();
    // The internal id comes from IdDao so that it has the generated shape.
    object.setValue(0, ApplicationContextProvider.getBean(IdDao.class).get(object, session));
    object.setValue(1, UUID.randomUUID().toString());
    var attribute = new PointAttributeRow();
    // The attribute is keyed by the object's external id, which is value 1 of the object.
    attribute.setValue(0, object.getValue(1));
    attribute.setValue(1, "name");
    attribute.setValue(2, "value");
    daos.getSystemDao().store(List.of(object, attribute));
    // The example sets only the external id, and the lookup returns the stored object with its
    // internal id.
    var example = new ObjectRow();
    example.setValue(1, object.getValue(1));
    assertEquals(object.getValue(0), daos.getObjectDao().get(example).getValue(0));
    // With the value cleared, the lookup still finds the stored attribute by the other fields and
    // returns its value.
    attribute.setValue(2, null);
    assertEquals("value", daos.getPointAttributeDao().get(attribute).getValue(2));
  }
}
