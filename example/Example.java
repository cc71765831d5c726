/*
 * Runs one end-to-end pass against a fresh temporary repository folder. It opens a SaaS session,
 * gives a new object a generated id and inserts it, then saves a short byte array for that object
 * under a blob prefix through the file DAO. Finally it prints the id with the bytes read back.
 */
import com.company.core.ApplicationContextProvider;
import com.company.core.RepositoryProvider.RepositoryType;
import com.company.core.Start;
import com.company.core.dao.IdDao;
import com.company.core.dao.model.ObjectRow;
import com.company.core.dao.model.PointRow;
import com.company.product.data.BlobPrefix;

import java.nio.file.Files;
import java.util.List;

// Stores an object under a generated id, saves a blob for it and reads the blob back.
public class Example {

  public static void main(String[] args) throws Exception {
    var repository = Files.createTempDirectory("repository").toString();
    // Start's first use runs its static setup, which creates the Spring context and the schema, so
    // this call must come before getBean below.
    var session = Start.session(repository, RepositoryType.SAAS, null, null, null);
    var object = new ObjectRow();
    object.setValue(0, ApplicationContextProvider.getBean(IdDao.class).get(object, session));
    session.getDaoFactory().getSystemDao().store(List.of(object));

    var point = new PointRow();
    point.setObjectId((String) object.getValue(0));
    var fileDao = session.getDaoFactory().getFileDao();
    var prefix = BlobPrefix.OFFICE365_LIST_ITEM_IMAGE_SHORT;
    fileDao.save("Hello, blob".getBytes(), point, object, prefix);
    System.out.println(object.getValue(0) + ": " + new String(fileDao.readFull(object, point, prefix)));
  }
}
