/*
 * Holds everything one repository session needs: the data source, an optional pipe provider, the
 * repository folder, its type, a backup id and a command, plus the session's DaoFactory. Every
 * field is final and set once by the constructor. The DAOs reach these values back through the
 * session they were given.
 */
package com.company.core.data;

import com.company.core.RepositoryProvider.RepositoryType;
import com.company.core.dao.DaoFactory;
import com.nakivo.nbr.controller.remote.protocol.PrimaryProtocolExtender;

import javax.sql.DataSource;

import org.slf4j.LoggerFactory;

/**
 * One session on one repository. The pipe provider is for stream only; the command may be null.
 */
public class SessionFactory<D extends DataSource, P extends PipeProvider> {

  private final D dataSource;
  private final P pipeProvider;
  private final String repositoryPath;
  private final RepositoryType repositoryType;
  private final String backupId;
  private final PrimaryProtocolExtender.Command command;
  private final DaoFactory daoFactory;

  public SessionFactory(D dataSource, P pipeProvider, String repositoryPath, RepositoryType repositoryType,
    String backupId, PrimaryProtocolExtender.Command command) {
    this.dataSource = dataSource;
    this.pipeProvider = pipeProvider;
    this.repositoryPath = repositoryPath;
    this.repositoryType = repositoryType;
    this.backupId = backupId;
    this.command = command;
    // Must stay last, because the DaoFactory's system DAO reads the data source from this object
    // while it is built, and an earlier call would see a null data source.
    this.daoFactory = new DaoFactory(this);
  }

  public D getDataSource() {
    return dataSource;
  }

  public P getPipeProvider() {
    return pipeProvider;
  }

  public String getRepositoryPath() {
    return repositoryPath;
  }

  public RepositoryType getRepositoryType() {
    return repositoryType;
  }

  public String getBackupId() {
    return backupId;
  }

  public PrimaryProtocolExtender.Command getCommand() {
    return command;
  }

  public DaoFactory getDaoFactory() {
    return daoFactory;
  }

  public void warn(String format, Object... args) {
    LoggerFactory.getLogger(SessionFactory.class).warn(format, args);
  }
}
