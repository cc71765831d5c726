/*
 * Builds fixtures for the DAO tests: each create call opens a session on its own new repository
 * folder under target/repositories, named by a random UUID, so separately created sessions do not
 * share a folder. point gives an unsaved point row with random ids, object "object" and version 3.
 */
package com.company.core;

import com.company.core.RepositoryProvider.RepositoryType;
import com.company.core.dao.model.PointRow;
import com.company.core.data.PipeProvider;
import com.company.core.data.SessionFactory;
import com.nakivo.nbr.controller.remote.protocol.PrimaryProtocolExtender.Command;

import java.io.File;
import java.sql.Timestamp;
import java.util.UUID;

public final class Sessions {

  // A session on a new repository folder under target.
  public static SessionFactory<?, ?> create(RepositoryType type, PipeProvider pipe, String backupId,
    Command command) {
    var repository = new File("target/repositories/" + UUID.randomUUID()).getAbsolutePath();
    return Start.session(repository, type, pipe, backupId, command);
  }

  public static SessionFactory<?, ?> saas() {
    // Passes null for the pipe, backup id and command; only stream sessions in these tests supply
    // them.
    return create(RepositoryType.SAAS, null, null, null);
  }

  // A new v3 point, created a minute ago.
  public static PointRow point() {
    var point = new PointRow();
    point.setId(UUID.randomUUID().toString());
    point.setObjectId("object");
    // Id and director id are separate random UUIDs, so a lookup by either key works on its own.
    point.setDirectorId(UUID.randomUUID().toString());
    point.setCreated(new Timestamp(System.currentTimeMillis() - 60_000));
    point.setVersion(3);
    return point;
  }
}
