/*
 * Both entry points build a CompositeName, so "a/b" gives the components "a" and "b", and "" gives
 * an empty name that stands for the folder itself.
 */
package oracle.dss.persistence.persistencemanager.common;

import javax.naming.CompositeName;
import javax.naming.Name;
import javax.naming.NameParser;
import javax.naming.NamingException;

/**
 * Parses catalog names: folder names separated by "/".
 */
public class PersistenceNameParserImpl implements NameParser
{
  public static Name parseName(String name) throws NamingException
  {
    return new CompositeName(name);
  }

  public Name parse(String name) throws NamingException
  {
    return parseName(name);
  }
}
