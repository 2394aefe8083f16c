package oracle.dss.persistence.util;

import oracle.dss.util.VersionInfo;

/**
 * The version of the persistence component, as the version resource gives it.
 */
public class PersistenceVersionInfo
{
  /**
   * @param caller the object asking, whose class loader reads the resource
   * @param key the property, such as ComponentBuildVersion
   */
  public static String getProperty(Object caller, String key)
  {
    return VersionInfo.getProperty(caller.getClass(), key);
  }
}
