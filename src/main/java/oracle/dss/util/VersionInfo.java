package oracle.dss.util;

import java.io.InputStream;
import java.util.MissingResourceException;
import java.util.Properties;

/**
 * Reads the version of the components from the version resource
 * oracle/dss/util/version.properties.
 */
public class VersionInfo
{
  public static final String RESOURCE = "/oracle/dss/util/version.properties";

  /**
   * @param cls a class of the component, whose class loader reads the resource
   * @param key the property, such as ReleaseDescription or ComponentBuildVersion
   * @return the value of the property
   * @throws MissingResourceException if the resource or the property is missing
   */
  public static String getProperty(Class cls, String key)
  {
    Properties props = new Properties();
    try (InputStream in = cls.getResourceAsStream(RESOURCE))
    {
      props.load(in);
    }
    catch (Exception e)
    {
      throw new MissingResourceException(RESOURCE + ": " + e, cls.getName(), key);
    }
    String value = props.getProperty(key);
    if (value == null)
      throw new MissingResourceException(RESOURCE + " has no " + key, cls.getName(), key);
    return value;
  }
}
