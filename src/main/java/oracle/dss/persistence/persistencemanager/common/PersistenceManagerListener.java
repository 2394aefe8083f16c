package oracle.dss.persistence.persistencemanager.common;

import javax.naming.directory.Attributes;

/**
 * Told of each object or folder a transfer or import writes.
 */
public interface PersistenceManagerListener
{
  /**
   * @param path the path of the object below the context written to, e.g. "/Sales/Q1"
   * @param attributes the object's attributes in the source
   */
  public void objectTransferred(String path, Attributes attributes);
}
