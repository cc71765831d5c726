/*
 * Gives static code access to the Spring context, which Spring hands to this component when a
 * context scanning its package starts.
 */
package com.company.core;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

@Component
public class ApplicationContextProvider implements ApplicationContextAware {

  private static ApplicationContext context;

  @Override
  public void setApplicationContext(ApplicationContext applicationContext) {
    context = applicationContext;
  }

  public static <T> T getBean(Class<T> clazz) {
    // Fails with a NullPointerException until the context has been set.
    return context.getBean(clazz);
  }

  public static int getIntProperty(String name, int defaultValue) {
    // Returns defaultValue when the property is absent.
    return context.getEnvironment().getProperty(name, Integer.class, defaultValue);
  }
}
