/*
 * Sets up the persistence layer once and then hands out sessions. Loading the class builds one
 * data source from the jdbc.url, jdbc.user and jdbc.password system properties, starts a Spring
 * context over the core package and runs the schema script. Each later session call wraps that
 * same data source in a new SessionFactory.
 */
package com.company.core;

import com.company.core.RepositoryProvider.RepositoryType;
import com.company.core.data.PipeProvider;
import com.company.core.data.SessionFactory;
import com.company.product.util.SqlUtils;
import com.nakivo.nbr.controller.remote.protocol.PrimaryProtocolExtender.Command;

import javax.sql.DataSource;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

/**
 * The context, data source and schema once; then a session for each repository folder.
 */
public final class Start {

  private static final DataSource DATA_SOURCE = new DriverManagerDataSource(
    System.getProperty("jdbc.url", "jdbc:postgresql://localhost:5432/test"),
    System.getProperty("jdbc.user", "postgres"), System.getProperty("jdbc.password", ""));

  static {
    new AnnotationConfigApplicationContext("com.company.core");
    // The schema session needs only the data source; a refused script is just logged by execute,
    // so class loading still goes on.
    session(null, null, null, null, null).getDaoFactory().getSystemDao()
      .execute(SqlUtils.loadScript("com/company/core/script/%s", "schema.sql"));
  }

  public static SessionFactory<DataSource, PipeProvider> session(String repositoryPath, RepositoryType type,
    PipeProvider pipeProvider, String backupId, Command command) {
    return new SessionFactory<>(DATA_SOURCE, pipeProvider, repositoryPath, type, backupId, command);
  }
}
