/*
 * Tests the file DAO on two repository types. A SaaS session keeps blobs as files under
 * repository/object/point id. Stream sessions write and fetch blobs through a PipeProvider whose
 * RemoteStorage is rooted at a JUnit temp folder. JUnit builds a new instance per test, so each
 * test gets a fresh SaaS session and point. stream(...) makes a new stream session on each call,
 * all sharing the same storage folder. code() returns the code carried by the CommonException that
 * a call must throw.
 */
package com.company.core.dao.impl;

import static org.junit.jupiter.api.Assertions.*;

import com.company.core.RepositoryProvider.RepositoryType;
import com.company.core.Sessions;
import com.company.core.dao.FileDao;
import com.company.core.dao.model.FileRow;
import com.company.core.dao.model.ObjectRow;
import com.company.core.data.PipeProvider;
import com.company.core.data.SessionFactory;
import com.company.core.util.SessionUtil;
import com.company.director.RemoteStorage;
import com.company.product.data.BlobPrefix;
import com.company.product.exception.CommonException;
import com.company.product.exception.ExceptionCode;
import com.nakivo.nbr.controller.remote.protocol.PrimaryProtocolExtender.Command;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.junit.jupiter.api.io.TempDir;

// A point serves as the blob's row too: it is named by its Id.
class FileDaoImplTest {

  /**
   * The tests expect this prefix to give the file name img_content.blob in SaaS folders and the
   * blobs/img_ folder in stream storage.
   */
  private static final BlobPrefix IMG = BlobPrefix.OFFICE365_LIST_ITEM_IMAGE_SHORT;
  private final SessionFactory<?, ?> saas = Sessions.saas();
  private final FileDao fileDao = saas.getDaoFactory().getFileDao();
  private final com.company.core.dao.model.PointRow point = Sessions.point();

  @TempDir
  Path storage;

  private SessionFactory<?, ?> stream(Command command) {
    // Saves through this pipe land under storage/S1, as streamSaveGoesThroughPipe checks.
    var pipe = new PipeProvider(new RemoteStorage(storage.toFile()), "S1");
    return Sessions.create(RepositoryType.STREAM, pipe, "B1", command);
  }

  /**
   * Fails the test unless a CommonException is thrown; the returned code may be null, as the null
   * repository type case shows.
   */
  private static ExceptionCode code(Executable call) {
    return assertThrows(CommonException.class, call).getCode();
  }

  /**
   * Index 0 is the blob id and index 1 its content; the row goes into the shared File table, which
   * non-v3 and moved-blob tests read.
   */
  private void storeBlob() {
    var row = new FileRow();
    row.setValue(0, point.getId());
    row.setValue(1, "old".getBytes());
    saas.getDaoFactory().getSystemDao().store(List.of(row));
  }

  @Test
  void namesBlobByInternalIdOrHashedExternalId() {
    var row = new ObjectRow();
    row.setValue(0, "1000000001O");
    row.setValue(1, "site/item");
    // SaaS names the blob by the row's internal id at index 0, while the stream DAO returns a
    // fixed 64-hex-digit name for the same row.
    assertEquals("1000000001O", fileDao.getBlobFileName(row));
    assertEquals("f1863eac8e9ef3d01445470cb622fa1d3bdedfedb6c3f510d5eead6d72b3d65a",
      stream(null).getDaoFactory().getFileDao().getBlobFileName(row));
  }

  @Test
  void savesSaaSBlobAndRefusesNewerOneWithMetadata() throws Exception {
    // save returns the byte count written: "abc" gives 3, and an overwrite with "de" gives 2.
    assertEquals(3, fileDao.save("abc".getBytes(), point, point, IMG));
    var file = new File(String.join("/", saas.getRepositoryPath(), "object", point.getId(), "img_content.blob"));
    assertEquals("abc", Files.readString(file.toPath()));
    assertEquals(2, fileDao.save("de".getBytes(), point, point, IMG));
    // Once a sibling .metadata file exists, a byte-array save is refused, yet the stream overload
    // with the true flag still writes 4 bytes.
    new File(file + ".metadata").createNewFile();
    assertEquals(ExceptionCode.DUPLICATE_FILE_NAME, code(() -> fileDao.save("fgh".getBytes(), point, point, IMG)));
    assertEquals(4, fileDao.save(new ByteArrayInputStream("ijkl".getBytes()), point, point, IMG, true));
  }

  @Test
  void streamSaveGoesThroughPipe() throws Exception {
    var session = stream(null);
    var swapped = Sessions.point();
    assertEquals(3, session.getDaoFactory().getFileDao().save("abc".getBytes(), point, point, IMG));
    assertEquals("abc", Files.readString(storage.resolve("S1/blobs/img_/" + point.getId())));
    SessionUtil.SWAP_HTTP_TRAFFIC = true;
    // With traffic swapping on, the file is named by the third argument's id and is written only
    // to remote storage, not to the local repository blobs folder.
    assertEquals(2, session.getDaoFactory().getFileDao().save("de".getBytes(), point, swapped, IMG));
    SessionUtil.SWAP_HTTP_TRAFFIC = false;
    assertTrue(Files.exists(storage.resolve("S1/blobs/img_/" + swapped.getId())));
    assertFalse(new File(session.getRepositoryPath() + "/blobs/img_/" + swapped.getId()).exists());
  }

  @Test
  void streamLocatesAndPreparesByDownloadUnlessCommandSkips() {
    var other = Sessions.point();
    var ids = List.of(point.getId(), other.getId());
    // Seeds one-byte blobs for both ids under the director id of point, where getFile and
    // prepareFiles fetch from.
    ids.forEach(id -> new RemoteStorage(storage.toFile()).write(point.getDirectorId(), "blobs/img_/" + id,
      new ByteArrayInputStream(new byte[1])));
    // Under COPY, prepareFiles and getFile download nothing, so the local file stays absent.
    var copy = stream(Command.COPY).getDaoFactory().getFileDao();
    copy.prepareFiles(ids, point, IMG);
    assertFalse(copy.getFile(point, point, IMG).exists());

    assertTrue(stream(null).getDaoFactory().getFileDao().getFile(point, point, IMG).exists());
    var session = stream(null);
    // With no command, prepareFiles copies every listed id into repository/blobs/img_.
    session.getDaoFactory().getFileDao().prepareFiles(ids, point, IMG);
    ids.forEach(id -> assertTrue(new File(session.getRepositoryPath() + "/blobs/img_/" + id).exists()));
    // A session with no repository type makes getFile throw a CommonException whose code is null.
    var none = Sessions.create(null, null, null, null).getDaoFactory().getFileDao();
    assertNull(code(() -> none.getFile(point, point, IMG)));
  }

  @Test
  void readsCurrentPointFromDisk() throws Exception {
    var bytes = new ByteArrayOutputStream();
    // Java serialization of "hello" takes 4 stream header bytes, a 1-byte type tag, a 2-byte
    // length and 5 characters.
    new ObjectOutputStream(bytes).writeObject("hello");
    fileDao.save(bytes.toByteArray(), point, point, IMG);
    assertEquals("hello", fileDao.read(point, point, String.class, true, IMG));
    // read deserializes into the requested class; asking for Integer on a String fails with
    // CONVERT.
    assertEquals(ExceptionCode.CONVERT, code(() -> fileDao.read(point, point, Integer.class, true, IMG)));
    assertEquals(ExceptionCode.FILE_NOT_FOUND, code(() -> fileDao.readFull(Sessions.point(), point, IMG)));
    var chunks = new ArrayList<Integer>();
    // Chunk size 4 splits the 12 bytes into 4, 4, 4; clearing the property afterwards keeps other
    // tests on the default size.
    System.setProperty("odRecoveryChunkSize", "4");
    fileDao.readTo(point, point, chunk -> chunks.add(chunk.length), true, IMG);
    System.clearProperty("odRecoveryChunkSize");
    // "hello" serialized is 12 bytes.
    assertEquals(List.of(4, 4, 4), chunks);
  }

  @Test
  void deletesV3FilesAndListItemImagesElseTableRows() throws Exception {
    var images = Sessions.point();
    fileDao.save("a".getBytes(), point, point, IMG);
    var folder = new File(String.join("/", saas.getRepositoryPath(), "object", images.getId()));
    folder.mkdirs();
    for (var name : List.of("img_1.png", "img_2.png", "other.png")) {
      new File(folder, name).createNewFile();
    }
    // Expects 3 deletions: the saved v3 file of point plus img_1.png and img_2.png; other.png
    // lacks the img_ prefix.
    assertEquals(3, fileDao.delete(List.of(point, images), point, IMG));
    assertEquals(0, fileDao.delete(List.of(), point, IMG));
    // Below version 3 the delete goes to table rows instead, so the one stored row counts as 1.
    point.setVersion(2);
    storeBlob();
    assertEquals(1, fileDao.delete(List.of(point), point, IMG));
  }

  @Test
  void movesBlobsToOlderPointTableAndReadsThemThere() {
    var systemDao = saas.getDaoFactory().getSystemDao();
    // The table name is computed before the table exists; it is created next with a null first
    // argument.
    var table = systemDao.getRecoveryPointBlobTable(point);
    systemDao.createRecoveryPointBlobTable(null, point);
    storeBlob();
    // Moves the one row from File into the point table; an empty id list moves nothing and returns
    // 0 whatever the direction.
    assertEquals(1, fileDao.move(List.of(point.getId()), "File", table));
    assertEquals(0, fileDao.move(List.of(), table, "File"));
    assertArrayEquals("old".getBytes(), fileDao.readFull(point, point, false, IMG));
    var read = new ByteArrayOutputStream();
    // readStream passes the blob's InputStream to readTo, which hands its bytes to the output
    // stream.
    fileDao.readStream(point, point, is -> fileDao.readTo(is, read::writeBytes));
    assertEquals("old", read.toString());
    // Drops the point table so it does not stay in the shared database.
    systemDao.dropRecoveryPointBlobTable(null, point);
  }
}
