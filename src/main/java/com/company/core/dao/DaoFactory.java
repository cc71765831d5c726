/*
 * Builds one DAO of each kind for a session and keeps them for its lifetime. The system DAO takes
 * the session in its constructor, while the four row DAOs are created empty and then given the
 * session through withSession, which is why they must extend AbstractDao. The getters return these
 * same instances on every call.
 */
package com.company.core.dao;

import com.company.core.dao.impl.FileDaoImpl;
import com.company.core.dao.impl.ObjectDaoImpl;
import com.company.core.dao.impl.PointAttributeDaoImpl;
import com.company.core.dao.impl.PointDaoImpl;
import com.company.core.dao.impl.SystemDaoImpl;
import com.company.core.data.SessionFactory;

public class DaoFactory {

  private final SystemDao systemDao;
  private final FileDao fileDao;
  private final PointDao pointDao;
  private final ObjectDao objectDao;
  private final PointAttributeDao pointAttributeDao;

  public DaoFactory(SessionFactory<?, ?> sessionFactory) {
    // SystemDaoImpl reads the data source at once, so the session must already hold it when this
    // factory is built.
    systemDao = new SystemDaoImpl(sessionFactory);
    fileDao = withSession(new FileDaoImpl(), sessionFactory);
    pointDao = withSession(new PointDaoImpl(), sessionFactory);
    objectDao = withSession(new ObjectDaoImpl(), sessionFactory);
    pointAttributeDao = withSession(new PointAttributeDaoImpl(), sessionFactory);
  }

  private static <T extends AbstractDao<?>> T withSession(T dao, SessionFactory<?, ?> sessionFactory) {
    dao.setSessionFactory(sessionFactory);
    return dao;
  }

  public SystemDao getSystemDao() {
    return systemDao;
  }

  public FileDao getFileDao() {
    return fileDao;
  }

  public PointDao getPointDao() {
    return pointDao;
  }

  public ObjectDao getObjectDao() {
    return objectDao;
  }

  public PointAttributeDao getPointAttributeDao() {
    return pointAttributeDao;
  }
}
