package oracle.dss.appmodule.common;

/**
 * A component that is initialized from an array whose first element is its environment.
 */
public interface Initializable
{
  public void init(Object[] environment);
}
