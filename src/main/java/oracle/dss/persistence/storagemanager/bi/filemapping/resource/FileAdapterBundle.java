/*
 * Supplies English error texts for file catalog failures, looked up by numeric string key through
 * the standard ResourceBundle lookup.
 */
package oracle.dss.persistence.storagemanager.bi.filemapping.resource;

import java.util.ListResourceBundle;

/**
 * The messages of the file catalog.
 */
public class FileAdapterBundle extends ListResourceBundle
{
  /**
   * ListResourceBundle reads these key and text pairs to answer getString.
   */
  protected Object[][] getContents()
  {
    // A key missing here and from any parent bundle makes getString throw
    // MissingResourceException.
    return new Object[][] {
      {"14805", "The file cannot be deleted."},
      {"14806", "The file cannot be renamed."},
      {"14813", "The file cannot be read or written."},
      {"14814", "The file cannot be closed."},
      {"14820", "The root folder does not exist."},
      {"14821", "The root folder path does not name a folder."},
    };
  }
}
