/*
 * Spring component that tells, from a session's repository type, whether it is SaaS or stream; a
 * session with a null type is neither.
 */
package com.company.core;

import com.company.core.data.SessionFactory;

import org.springframework.stereotype.Component;

@Component
public class RepositoryProvider {

  public enum RepositoryType {
    SAAS, STREAM
  }

  public boolean isSaaS(SessionFactory<?, ?> sessionFactory) {
    return sessionFactory.getRepositoryType() == RepositoryType.SAAS;
  }

  public boolean isStream(SessionFactory<?, ?> sessionFactory) {
    return sessionFactory.getRepositoryType() == RepositoryType.STREAM;
  }
}
