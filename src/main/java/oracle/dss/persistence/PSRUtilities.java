package oracle.dss.persistence;

import java.util.Hashtable;

import oracle.dss.util.BIException;

/**
 * Utilities of the persistence service.
 */
public class PSRUtilities
{
  /** The key of the global table inside an environment. */
  private static final String GLOBAL_ENV = "persistence_global_env";

  /**
   * Pads a string on the left up to a length.
   *
   * @param str the string
   * @param pad the character put in front
   * @param length the length to reach
   */
  public static String padString(String str, char pad, int length)
  {
    StringBuilder buf = new StringBuilder(str);
    while (buf.length() < length)
      buf.insert(0, pad);
    return buf.toString();
  }

  /**
   * Puts a value into the global table of an environment, which every
   * environment copied from it shares.
   */
  public static void putInGlobalEnv(Hashtable env, String key, Object value)
  {
    getGlobalEnv(env).put(key, value);
  }

  public static Object getFromGlobalEnv(Hashtable env, String key)
  {
    return getGlobalEnv(env).get(key);
  }

  public static void removeFromGlobalEnv(Hashtable env, String key)
  {
    getGlobalEnv(env).remove(key);
  }

  private static synchronized Hashtable getGlobalEnv(Hashtable env)
  {
    Hashtable global = (Hashtable) env.get(GLOBAL_ENV);
    if (global == null)
    {
      global = new Hashtable();
      env.put(GLOBAL_ENV, global);
    }
    return global;
  }

  /**
   * @return the deepest BIException in the cause chain of the given one
   */
  public static BIException getRootBIException(BIException ex)
  {
    BIException root = ex;
    for (Throwable t = ex.getCause(); t != null && t != t.getCause(); t = t.getCause())
      if (t instanceof BIException)
        root = (BIException) t;
    return root;
  }
}
