package com.nakivo.nbr.controller.remote.protocol;

/**
 * Stand-in for the director protocol: only the commands that the file DAO looks at.
 */
public final class PrimaryProtocolExtender {

  public enum Command {
    COPY, BACKUP, UPDATE_OBJECT_METADATA
  }
}
