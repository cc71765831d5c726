package com.company.core;

import java.io.File;

import org.springframework.stereotype.Component;

@Component
public class BlobCleanup {

  /**
   * A blob's metadata is the file beside it named with ".metadata" appended.
   */
  public boolean metadataExists(String objectId, String repositoryPath, File file) {
    return new File(file.getPath() + ".metadata").exists();
  }
}
