/*
 * Maps numeric message codes, held as String keys, to the English texts for catalog server
 * failures and for the command-line usage of the install and upgrade scripts. Callers fetch a text
 * by its code through the standard ResourceBundle lookup and fill any placeholder themselves.
 */
package oracle.dss.persistence.resource;

import java.util.ListResourceBundle;

/**
 * The messages of the persistence server and its scripts.
 */
public class PersistenceServerBundle extends ListResourceBundle
{
  /**
   * A new array is built on each call, but ListResourceBundle calls this only when it first loads
   * its lookup table.
   */
  protected Object[][] getContents()
  {
    // Texts holding {0} are MessageFormat patterns with one argument. For example, formatting
    // 14111 with "Sales" gives "The name Sales cannot be found."
    return new Object[][] {
      {"14100", "The attributes are not valid."},
      {"14102", "You do not have the privilege to perform this operation."},
      {"14110", "The name {0} is already bound."},
      {"14111", "The name {0} cannot be found."},
      {"14120", "The search filter is not valid."},
      {"14121", "The search controls are not valid."},
      {"14409", "The backup file {0} cannot be written."},
      {"14441", "The catalog cannot be migrated: {0}"},
      {"14442", "The database cannot be reached: the JDBC driver cannot be loaded."},
      {"14443", "Usage: java oracle.dss.persistence.storagemanager.bi.scripts.InstallPersistence username password [servicename]|[-h hostname -po portnumber -sid sid] [-j oci8|thin] [-ts system_tablespace] [-ti index_tablespace] [-ta attributes_tablespace1;a_t2;..;a_tn] [-tc clob_tablespace1;c_t2;..;c_tn] [-v(erbose)]"},
      {"14444", "Usage: java oracle.dss.persistence.storagemanager.bi.scripts.UpgradeCatalog -u username -p password -lu login_user [-s servicename]|[-h hostname -po portnumber -sid sid] [-j oci8|thin] [-path root_folder_path] [-b backup_file] [-v(erbose)]"},
      {"14445", "{0}: the connection to the database failed."},
    };
  }
}
