package oracle.dss.bicontext;

/**
 * A user or group of the catalog, known by its name.
 */
public interface User
{
  public String getName();
}
