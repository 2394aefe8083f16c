/*
 * Maps numeric message codes, held as String keys, to the English texts that ResourceBundle
 * lookups return for failures common to the catalog.
 */
package oracle.dss.persistence.resource;

import java.util.ListResourceBundle;

/**
 * The messages shared by the persistence clients and server.
 */
public class PersistenceCommonBundle extends ListResourceBundle
{
  protected Object[][] getContents()
  {
    // Each row is a key followed by its text; ListResourceBundle reads this array once and caches
    // the resulting lookup table.
    return new Object[][] {
      {"14060", "The object cannot be bound."},
      {"14065", "The object that was found cannot be returned."},
      {"14070", "The object cannot be copied."},
      {"14072", "The object cannot be moved."},
      {"14073", "The name does not name a folder."},
      {"14085", "The attributes cannot be modified."},
      {"14098", "The operation is not supported."},
      {"14099", "The operation failed."},
    };
  }
}
