package oracle.dss.persistence.storagemanager.bi.scripts;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attributes;

import oracle.dss.appmodule.client.BISession;
import oracle.dss.appmodule.client.BISessionException;
import oracle.dss.bicontext.BICannotProceedException;
import oracle.dss.bicontext.BINameClassPair;
import oracle.dss.bicontext.BINamingException;
import oracle.dss.bicontext.Privilege;
import oracle.dss.bicontext.User;
import oracle.dss.persistence.EvaluateArguments;
import oracle.dss.persistence.JDBCGUIDGenerator;
import oracle.dss.persistence.LocaleHelper;
import oracle.dss.persistence.PSRUtilities;
import oracle.dss.persistence.administration.Export;
import oracle.dss.persistence.migration.MigrationInfo;
import oracle.dss.persistence.persistencemanager.client.InitialPersistenceManager;
import oracle.dss.persistence.persistencemanager.common.PersistenceManager;
import oracle.dss.persistence.persistencemanager.common.PersistenceManagerListener;
import oracle.dss.persistence.persistencemanager.common.TransferControl;
import oracle.dss.persistence.resource.PersistenceServerBundle;
import oracle.dss.persistence.storagemanager.StorageManager;
import oracle.dss.persistence.storagemanager.bi.filemapping.resource.FileAdapterBundle;
import oracle.dss.persistence.util.PersistenceVersionInfo;
import oracle.dss.security.BIUser;
import oracle.dss.security.SecurityDriverManagerImpl;
import oracle.dss.util.BIException;
import oracle.dss.util.ErrorHandler;
import oracle.dss.util.VersionInfo;
import oracle.jdbc.OracleDriver;

/**
 * This class upgrades the existing BI Catalog on an
 * Oracle schema to be up to date with versions of the installer.<BR>
 *
 * Usage:
 * <CODE>
 * UpgradeCatalog -u &lt;user&gt; -p &lt;password&gt; -s &lt;service&gt; -j &lt;jdbcDriver&gt; 
 * or
 * UpgradeCatalog -u &lt;user&gt; -p &lt;password&gt; -h &lt;host&gt; -po &lt;port&gt; -sid &lt;sid&gt; -j &lt;jdbcDriver&gt;
 * </CODE>
 *
 */
public class UpgradeCatalog implements ErrorHandler {
  /** catalog version read by the last upgrade */
  static String m_sqlVersion = ""; 
  boolean m_verbose = false;

  /** cache error handler */
  ErrorHandler m_errorHandler;


  /** cache connection */
  Connection m_connection;


  /** cached locale */
  Locale m_locale = Locale.getDefault();
    
  // OLAP ID to BI ID mapping
  Hashtable m_IDtoGUID = new Hashtable();
  /**
   * The generator is created per call of upgradeFileCatalog and stays null until then.
   */
  JDBCGUIDGenerator m_generator = null;
    
  /** system folder, if true it will be created */
  boolean m_systemFolderOn = true;


  /**
   * Set to true if a backup is to be done, set by user through
   * <CODE>setBackupOn</CODE>
   * @see #setBackupOn
   */
  boolean m_backupOn = true;
  
  /**
   * Used as default value of <CODE> m_backupFilePath</CODE> if user does not
   * set the value
   * @see #setBackupOn
   */
  String m_backupFilePath = "catalogBackupFile.xml";


  /**
   * We use reflection here to load the migration class in case it is not
   * present at runtime.
   */
  Class m_migrateClass = null;


  /**
   * We use reflection here to load the migration class in case it is not
   * present at runtime. This allows us to control it entirely from this class
   */
  Object m_migrate = null;


  /** Bottom cut off version, must have at least this version to continue */
  public static final String BOTTOM_CUTOFF_VERSION = "2.7.0.13"; 


  /**
   * Migration cut off points
   * @see #upgrade
   */
  public static final String V_2_5_CUTOFF = "2.7";
  public static final String V_2_7_0_CUTOFF = "2.7.5";
  public static final String V_2_7_5_CUTOFF = "2.8";
  public static final String V_3_2_0_CUTOFF = "3.2.0.48";
  /**
   * Catalogs at or above this version are left as they are. Comparison is numeric per
   * dot-separated part, not by string order.
   */
  public static final String TOP_CUTOFF_VERSION = "3.2.1.0.1";

  public static final String COMPONENT_VERSION = "3200";

  /** newline string */
  public static String _nl = new String(new char[] { '\n' });

  public UpgradeCatalog(ErrorHandler inErrorHandler, Connection inConnection) {
    this();
    setErrorHandler(inErrorHandler);
    m_connection = inConnection;
  }

  public UpgradeCatalog() {
    // This must be set before the class is loaded, because the catch below reports through
    // getErrorHandler.
    m_errorHandler = this;

    String sClass = "oracle.dss.datautil.migration.MigrateCatalog";

    try {
      // MigrateCatalog is loaded by name. This class still loads and runs the schema upgrade when
      // MigrateCatalog is absent. On failure m_migrate stays null, and every migrate and listener
      // method then logs and returns false or does nothing.
      m_migrateClass = Class.forName(sClass);

      Object oMigrate = null;

      oMigrate = m_migrateClass.newInstance();
      if (oMigrate != null) {
        m_migrate = oMigrate;

        m_migrateClass.getMethod("setErrorHandler", new Class[]{oracle.dss.util.ErrorHandler.class}).invoke(m_migrate, new Object[]{m_errorHandler});
      }
      else {
        // could not create to get a reference
        ErrorHandler eh = getErrorHandler();

        eh.log("Could not create an instance of MigrateCatalog", this.getClass().getName(), "UpgradeCatalog");
      }

    }
    catch (Exception e) {
      // could not create to get a reference
      ErrorHandler eh = getErrorHandler();

      eh.error(e, this.getClass().getName(), "UpgradeCatalog");
    }

  }

  public static void main (String [] args) {
    System.out.println("bi_upgradecatalog: " + VersionInfo.getProperty(UpgradeCatalog.class, "ReleaseDescription") +
    " (" + VersionInfo.getProperty(UpgradeCatalog.class, "ComponentBuildVersion") +  ")" );
    
    LocaleHelper lh = new LocaleHelper("oracle.dss.persistence.resource.PersistenceServerBundle");
    // The two boolean arrays run parallel to the option names. They must keep the same length and
    // order.
    EvaluateArguments ea = new EvaluateArguments(args, new String[]{"u", "p", "s", "v", "h", "po", "sid", "j", "b", "path", "lu"},
                                        new boolean[]{false, false, false, true, false, false, false, false, false, false, false},
                                        new boolean[]{true, true, false, false, false, false, false, false, false, false, true},
                                        0, lh.getBundle().getString("14444"),
                                        lh);// process args
    try {
    if (ea.evaluate()) {
      Hashtable ht = new Hashtable(5);
      Hashtable optHash = ea.getOptions();
      UpgradeCatalog uc = new UpgradeCatalog();
      // check for verbose flag
      if (optHash.containsKey("v")) {
        System.out.println("Verbose is set");
        uc.setVerbose(true);
      }

      String jdbcDriverType = "oci8"; // default is thick
      if (optHash.containsKey("j")) {
        jdbcDriverType = (String)optHash.get("j");
      }

      if (optHash.containsKey("b")) {
        String backupFilePath = (String)optHash.get("b");
        uc.setBackupOn(true);
        uc.setBackupFilePath(backupFilePath);
      } else {
        uc.setBackupOn(false);
      }


      String username = (String)optHash.get("u");
      String password = (String)optHash.get("p");

      String loginName = (String)optHash.get("lu");

      String dbver = UpgradeCatalog.COMPONENT_VERSION;

      // host, po and sid must all be given for this branch. Otherwise s is used, and with neither
      // nothing runs.
      if (optHash.containsKey("h") && optHash.containsKey("po") && optHash.containsKey("sid")) {
        String hostname = (String)optHash.get("h");
        String port = (String)optHash.get("po");
        String sid = (String)optHash.get("sid");

        if (optHash.containsKey("path")) {
          // file adapter
          String rootFolderPath = (String)optHash.get("path");
          // The file catalog path always migrates after conversion; there is no version test.
          uc.upgradeFileCatalog(loginName, rootFolderPath, username, password, hostname, port, sid, jdbcDriverType);
          uc.migrate(loginName, rootFolderPath, dbver, username, password, hostname, port, sid, jdbcDriverType);
        }
        else {
          // host, port and sid
          uc.upgrade(username, password, hostname, port, sid, jdbcDriverType);

          if (uc.compareVersion(m_sqlVersion, V_3_2_0_CUTOFF) < 0) {
            uc.migrate(loginName, username,password,hostname, port, sid, jdbcDriverType, dbver);
          }
        }
      }
      else {
        if (optHash.containsKey("s")) {
          // service name
          String service = (String)optHash.get("s");

          if (optHash.containsKey("path")) {
            // file adapter
            String rootFolderPath = (String)optHash.get("path");
            uc.upgradeFileCatalog(loginName, rootFolderPath, username, password, service, jdbcDriverType);
            uc.migrate(loginName, rootFolderPath, dbver, username, password, service, jdbcDriverType);
          }
          else {
            uc.upgrade(username, password, service, jdbcDriverType);

            if (uc.compareVersion(m_sqlVersion, V_3_2_0_CUTOFF) < 0) {
              uc.migrate(loginName, username,password,service,jdbcDriverType, dbver);
            }
          }
        }
      }
    }
    else {
      // invalid arguments
      System.out.println(ea.getErrorText());
      System.exit(1);
    }
 
    } catch (Exception exc) {
  exc.printStackTrace();
    }
    // Exceptions are printed, and the process still exits with status 0. Status 1 comes from bad
    // arguments or from a connection exception inside upgrade.
    System.exit(0);
  }

  public boolean upgrade(String username, String password, String service, String jdbcDriverType) 
  {
    RunSQL rs = new RunSQL();
    rs.setVerbose(m_verbose);
    try 
    {
      boolean ok = rs.connect(username,password,service,jdbcDriverType);
      if (!ok)
      {
        return ok;
      }
    }
    catch (Exception e)
    {
      ErrorHandler eh = this.getErrorHandler();
      eh.error(e, this.getClass().getName(), "upgrade");        
      // A connection exception ends the whole JVM, not just this call. A false from connect is
      // returned to the caller instead.
      System.exit(1);
    }
    return upgrade(rs);
  }

  public boolean upgrade(String username, String password, String hostName, String port, String sid, String jdbcDriverType) 
  {
    RunSQL rs = new RunSQL();
    rs.setVerbose(m_verbose);
    try 
    {
      boolean ok = rs.connect(username,password,hostName,port,sid,jdbcDriverType);
      if (!ok)
      {
        return ok;
      }
    }
    catch (Exception e)
    {
      ErrorHandler eh = this.getErrorHandler();
      eh.error(e, this.getClass().getName(), "upgrade");        
      System.exit(1);
    }
    return upgrade(rs);
  }

  public boolean upgrade(RunSQL rs) 
  {
    boolean isOK = true;
    ResultSet version = null;
    String origin = this.getClass().getName();
    try 
    {
      version = rs.runSQLQuery("select value from bism_parameters where name = 'ComponentBuildVersion'");
      if (version != null && version.next())
      {
        String catVer = version.getString(1);
        m_sqlVersion = catVer;

        // allow upgrades for 2.7.0 version and above
        if ( compareVersion( catVer, BOTTOM_CUTOFF_VERSION ) < 0 )
        {
          m_errorHandler.log( "BI Catalog cannot be upgraded, the BI Catalog probably dates from a beta release.", origin, "upgrade" );
          return false;
        }
        if ( compareVersion( catVer, TOP_CUTOFF_VERSION ) >= 0 )
        {
          m_errorHandler.log( "BI Catalog does not need to be upgraded, the BI Catalog is up-to-date.", origin, "upgrade" );
          return false;
        }

        if ( compareVersion( catVer, V_2_5_CUTOFF ) < 0 )
        {
          m_errorHandler.log("Upgrading schema from 2.5 to 2.7.0 version.", origin, "upgrade");
          // isOK is combined with && before each call. Once a step reports failure, Java
          // short-circuits and every later step is skipped.
          isOK = (isOK && upgrade_2_5(rs));
        }
        if ( compareVersion( catVer, V_2_7_0_CUTOFF ) < 0 )
        {
          m_errorHandler.log("Upgrading schema from 2.7.0 to 2.7.5 version.", origin, "upgrade");
          isOK = (isOK && upgrade_2_7(rs));
        }
        if ( compareVersion( catVer, V_2_7_5_CUTOFF ) < 0 )
        {
          m_errorHandler.log("Upgrading schema from 2.7.5 to 3.2 version.", origin, "upgrade");
          isOK = (isOK && upgrade_2_7_5(rs));
        }
        if ( compareVersion( catVer, V_3_2_0_CUTOFF ) <= 0 )
        {
          m_errorHandler.log("Upgrading schema from 3.2.0 Beta to 3.2 version.", origin, "upgrade");
          isOK = (isOK && upgrade_3_2_Beta(rs));
        }
        // The packages are installed whatever isOK holds at this point, and the boolean this
        // returns is not folded into the result.
        installPLSQL(rs);
      }
      else
      {
        m_errorHandler.log( "BI Catalog version could not be retrieved, upgrade aborted", origin, "upgrade" );
        return false;
      }
    } 
    catch (Exception e)
    {
      m_errorHandler.log("BI Catalog version could not be retrieved, upgrade aborted", origin, "upgrade");
      return false;
    }

    // update the version number of the schema
    String dbVersion = "N/A";
    try
    {
      dbVersion = PersistenceVersionInfo.getProperty(this, "ComponentBuildVersion");
      m_errorHandler.log("+++++     update version number: " + dbVersion, origin, "upgrade");
    }
    catch (Exception e)
    {
      m_errorHandler.log("Version number could not be retrieved using value: " + dbVersion, origin, "upgrade");
    }

    // Because of the && short-circuit, the stored version is rewritten only when every step
    // reported success. A failed run leaves the old version in place, so the same steps are
    // attempted again next time. If the property lookup above threw, the literal N/A is what gets
    // written.
    isOK = (isOK && rs.runSQL("update bism_parameters set VALUE = '" + dbVersion + "' where NAME = '" + "ComponentBuildVersion" + "'") );

    isOK = (isOK && rs.runSQL("commit") );

    m_errorHandler.log("+++++     D O N E", origin, "upgrade");
    return isOK;

  }

  protected boolean upgrade_2_5(RunSQL runSQL)
  {
    boolean isOK = true;
    String origin = this.getClass().getName();
    m_errorHandler.log("+++++     install D  D  L  for 2.5", origin, "upgrade");
    String[] drop = getCommands("ComponentBuildVersion", true, DDLCommands_2_5);
    for (int i=0;i<drop.length;i++)
    {
      isOK = (isOK && runSQL.runPLSQL(drop[i]) );
    }

    m_errorHandler.log("+++++     update B A S E   D a t a", origin, "upgrade");

    boolean insert;
    insert = (isOK && runSQL.runSQL("insert into BISM_OBJECT_TYPES (OBJECT_TYPE_ID, OBJECT_TYPE_NAME) values(2900,'RelationalDataCache')") );

    insert = (insert && runSQL.runSQL("insert into BISM_OBJECT_TYPES (OBJECT_TYPE_ID, OBJECT_TYPE_NAME) values(3000,'URLState')") );

    insert = (insert && runSQL.runSQL("commit") );

    // update the version number of the schema
    String dbVersion = "N/A";
    try
    {
      dbVersion = PersistenceVersionInfo.getProperty(this, "ComponentBuildVersion");
      m_errorHandler.log("+++++     update version number: " + dbVersion, origin, "upgrade");
    }
    catch (Exception e)
    {
      m_errorHandler.log("Version number could not be retrieved using value: " + dbVersion, origin, "upgrade");
    }

    // The && chain means the version row is updated only when both type inserts and the DDL
    // succeeded.
    insert = (insert && runSQL.runSQL("update bism_parameters set VALUE = '" + dbVersion + "' where NAME = '" + "ComponentBuildVersion" + "'") );

    isOK = (isOK && insert);
    isOK = (isOK && runSQL.runSQL("commit") );

    m_errorHandler.log("+++++     D O N E", origin, "upgrade");
    return isOK;
  }

  protected boolean upgrade_2_7(RunSQL runSQL)
  {
    boolean isOK = true;
    String origin = this.getClass().getName();

    m_errorHandler.log("+++++     increase size of comp_subtype1,2,3 in  bism_objects", origin, "upgrade");

    boolean tmpOK = true;
    // These widths, 256, 512 and 1333, match the COMP_SUBTYPE columns of bism_temp in
    // DDLCommands_2_7_5. The two tables must be kept in step.
    tmpOK = runSQL.runSQL("alter table bism_objects modify (comp_subtype1 varchar2(256) default null)");
    tmpOK = (tmpOK && runSQL.runSQL("alter table bism_objects modify (comp_subtype2 varchar2(512) default null)"));
    tmpOK = (tmpOK && runSQL.runSQL("alter table bism_objects modify (comp_subtype3 varchar2(1333) default null)"));
    tmpOK = (tmpOK && runSQL.runSQL("commit"));

    isOK = (isOK && tmpOK);

    return isOK;
  }

  protected boolean upgrade_2_7_5(RunSQL runSQL)
  {
    boolean isOK = true;
    String origin = this.getClass().getName();
    boolean tmpOK;

    m_errorHandler.log("+++++     increase size of object_name in  bism_objects", origin, "upgrade");
    // Only this alter decides the value returned. The outcomes of the statements that follow are
    // not checked.
    tmpOK = runSQL.runSQL("alter table bism_objects modify (object_name varchar2(256) default null)");

    runSQL.runSQL("commit");

    isOK = (isOK && tmpOK);


    m_errorHandler.log("+++++     install D  D  L  for 2.7.5", origin, "upgrade");
    String[] drop = getCommands("ComponentBuildVersion", true, DDLCommands_2_7_5);
    for (int i=0;i<drop.length;i++)
    {
      runSQL.runPLSQL(drop[i]);
    }

    // The new columns are added after the DDL list has run. Existing rows take the defaults, so
    // TIME_DATE_LAST_ACCESSED is filled with sysdate at upgrade time.
    m_errorHandler.log("+++++     add new columns to bism_objects", origin, "upgrade");
    // add new columns
    runSQL.runSQL("alter table bism_objects add (EXTENSIBLE_ATTRIBUTES  SYS.XMLTYPE default null)");
    runSQL.runSQL("alter table bism_objects add (TIME_DATE_LAST_ACCESSED date default sysdate)");

    runSQL.runSQL("commit");

    m_errorHandler.log("+++++     update B A S E   D a t a", origin, "upgrade");

    runSQL.runSQL("insert into BISM_OBJECT_TYPES (OBJECT_TYPE_ID, OBJECT_TYPE_NAME) values(0200,'Shortcut')");

    runSQL.runSQL("insert into BISM_OBJECT_TYPES (OBJECT_TYPE_ID, OBJECT_TYPE_NAME) values(3100,'GraphStyle')");
    runSQL.runSQL("insert into BISM_OBJECT_TYPES (OBJECT_TYPE_ID, OBJECT_TYPE_NAME) values(3200,'DimensionCalc')");

    runSQL.runSQL("commit");

    m_errorHandler.log("Populating bism_privileged_users", origin, "upgrade");
    // This records the schema the upgrade is connected as. The table was just recreated by
    // DDLCommands_2_7_5.
    runSQL.runSQL("insert into bism_privileged_users (SCHEMANAME) values (sys_context('userenv','session_user'))");
    runSQL.runSQL("commit");

    m_errorHandler.log("+++++     D O N E", origin, "upgrade");

    return isOK;
  }

  protected boolean upgrade_3_2_Beta(RunSQL runSQL) {
    String origin = this.getClass().getName();

    try {
      int rowCount = 0;
      boolean needsConvertCreated = true;
      boolean needsConvertAccessed = true;
      boolean needsConvertModified = true;

      // Oracle reports the data type of these columns in user_tab_columns. A prefix test on
      // TIMESTAMP matches every timestamp variant. Columns already of such a type are left alone,
      // so running this step twice does not convert a column again.
      ResultSet rs = runSQL.runSQLQuery("select column_name, data_type from user_tab_columns where table_name = 'BISM_OBJECTS' and column_name like 'TIME%'");

      if (rs != null) {
        while (rs.next()) {
          rowCount++;
          String colname = rs.getString(1);
          String coltype = rs.getString(2);
          m_errorHandler.trace("Before upgrade, column " + colname + " is type " + coltype + "!", origin, "upgrade");
          if (coltype.toUpperCase().startsWith("TIMESTAMP")) {
            if (colname.equalsIgnoreCase("TIME_DATE_CREATED")) {
              needsConvertCreated = false;
            }
            else if (colname.equalsIgnoreCase("TIME_DATE_MODIFIED")) {
              needsConvertModified = false;
            }
            else if (colname.equalsIgnoreCase("TIME_DATE_LAST_ACCESSED")) {
              needsConvertAccessed = false;
            }
          }
        }
      }

      // No TIME% column at all is taken to mean BISM_OBJECTS is absent from the connected schema.
      // A null result set counts the same way.
      if (rowCount == 0) {
        m_errorHandler.log("BISM_OBJECTS table could not be found in this schema !", origin, "upgrade");
        return false;
      }

      m_errorHandler.log("+++++     changing column types to timestamp with local time zone", origin, "upgrade");

      // alter bism_objects to specify new datatype for changed columns
      if (needsConvertCreated == true) {
        // Each date value is parked in the temp column, and the column is emptied before its type
        // changes. The values are then copied back under the new type.
        runSQL.runSQL("alter table bism_objects add (temp timestamp with local time zone)");
        runSQL.runSQL("update bism_objects set temp = time_date_created");
        runSQL.runSQL("update bism_objects set  time_date_created = null");
        runSQL.runSQL("alter table bism_objects modify (time_date_created timestamp with local time zone)");
        runSQL.runSQL("update bism_objects set time_date_created = temp");
      }
      
      if (needsConvertModified == true) {
        runSQL.runSQL("update bism_objects set temp = null");
        runSQL.runSQL("update bism_objects set temp = time_date_modified");
        runSQL.runSQL("update bism_objects set  time_date_modified = null");
        runSQL.runSQL("alter table bism_objects modify (time_date_modified timestamp with local time zone)");
        runSQL.runSQL("update bism_objects set time_date_modified = temp");
      }

      if (needsConvertAccessed == true) {
        runSQL.runSQL("update bism_objects set temp = null");
        runSQL.runSQL("update bism_objects set temp = time_date_last_accessed");
        runSQL.runSQL("update bism_objects set  time_date_last_accessed = null");
        runSQL.runSQL("alter table bism_objects modify (time_date_last_accessed timestamp with local time zone)");
        runSQL.runSQL("update bism_objects set time_date_last_accessed = temp");
      }

      runSQL.runSQL("alter table bism_objects drop column temp");
      runSQL.runSQL("commit");

      // Recreate new bism_temp
      String[] drop = getCommands("ComponentBuildVersion", true, DDLCommands_3_2_Beta);
      for (int i=0;i<drop.length;i++)
      {
        runSQL.runPLSQL(drop[i]);
      }

    } catch (Exception e) {
      m_errorHandler.log("Failed to upgrade catalog, error : " + e.getMessage(), origin, "upgrade_3_2_Beta");
      return false;
    }

    return true;
  }

  protected boolean installPLSQL(RunSQL runSQL)
  {
    String origin = this.getClass().getName();

    m_errorHandler.log("+++++     install/update package (using biberrcs.pls)", origin, "install");
    executeSQLFile("biberrcs.pls",runSQL);

    m_errorHandler.log("+++++     install/update package (using bibcnsts.pls)", origin, "install");
    executeSQLFile("bibcnsts.pls",runSQL);

    m_errorHandler.log("+++++     install/update package (using bibutils.pls and bibutilb.pls)", origin, "install");
    executeSQLFile("bibutils.pls", runSQL);
    executeSQLFile("bibutilb.pls", runSQL);

    m_errorHandler.log("+++++     install/update package (using bibacls.pls and bibaclb.pls)", origin, "install");
    executeSQLFile("bibacls.pls",runSQL);
    executeSQLFile("bibaclb.pls",runSQL);

    m_errorHandler.log("+++++     install/update package (using bibcores.pls and bibcoreb.pls)", origin, "install");
    executeSQLFile("bibcores.pls",runSQL);
    executeSQLFile("bibcoreb.pls",runSQL);

    m_errorHandler.log("+++++     install/update package (using bibascts.pls and bibasctb.pls)", origin, "install");
    executeSQLFile("bibascts.pls",runSQL);
    executeSQLFile("bibasctb.pls",runSQL);

    m_errorHandler.log("+++++     install/update package (using bibexps.pls and bibexpb.pls)", origin, "install");
    executeSQLFile("bibexps.pls",runSQL);
    executeSQLFile("bibexpb.pls",runSQL);
    executeSQLFile("bibexpws.pls",runSQL);
    executeSQLFile("bibexpwb.pls",runSQL);

    m_errorHandler.log("+++++     install/update package (using bibcalcflts.pls and bibcalcfltb.pls)", origin, "install");
    executeSQLFile("bibcalcflts.pls",runSQL);
    executeSQLFile("bibcalcfltb.pls",runSQL);

    // optional
    if (m_systemFolderOn)
    {
      m_errorHandler.log("+++++     install/update SYSTEM folder and PUBLIC group (using bibsys.sql)", origin, "install");
      executeSQLFile("bibsys.sql",runSQL);
    }

    // The recompiles give every package and the trigger a fresh validity status before
    // user_objects is queried.
    try
    {
      runSQL.runSQL("alter package BISM_ERRORCODES compile");
      runSQL.runSQL("alter package BISM_CONSTANTS compile");
      runSQL.runSQL("alter package BISM_UTILS compile");
      runSQL.runSQL("alter package BISM_ACCESS_CONTROL compile");
      runSQL.runSQL("alter package BISM_CORE compile");
      runSQL.runSQL("alter package BISM_WEAKAGGREGATES compile");
      runSQL.runSQL("alter package BISM_EXPORT_READER compile");
      runSQL.runSQL("alter package BISM_EXPORT_WRITER compile");
      runSQL.runSQL("alter package BISM_CALC_FILTER compile");

      runSQL.runSQL("alter trigger BISM_ASSIGN_PRIVS compile");
    }
    catch (Exception e)
    {
      m_errorHandler.log("Failed to validate installed packages, error : " + e.getMessage(), origin, "install");
      return false;
    }

    boolean invalidFlag = false;

    try
    {
      invalidFlag = false;
      // These ten names must stay in step with the objects recompiled above. Anything missing from
      // this list is never checked for INVALID status.
      ResultSet invalid = runSQL.runSQLQuery(" select object_name from user_objects where object_name in ('BISM_ERRORCODES','BISM_CONSTANTS','BISM_UTILS','BISM_ACCESS_CONTROL','BISM_CORE','BISM_WEAKAGGREGATES','BISM_EXPORT_READER','BISM_EXPORT_WRITER','BISM_CALC_FILTER','BISM_ASSIGN_PRIVS') and status = 'INVALID'");
      if (invalid != null)
      {
        while (invalid.next())
        {
          invalidFlag = true;
          String name = invalid.getString(1);
          m_errorHandler.log("Object " + name + " is invalid after installation!", origin, "install");
        }
      }

    }
    catch (Exception e)
    {
      m_errorHandler.log("Failed to validate installed packages, error : " + e.getMessage(), origin, "install");
      return false;
    }

    // The method reports success only when no listed object is INVALID. The results of the
    // individual file loads are not consulted; their effect is judged only through this status
    // check.
    return (invalidFlag == false);
  }

  /**
   * The statements are run with && in upgrade_2_5. Once one fails, the rest are skipped.
   */
  public String[][] DDLCommands_2_5 = {
    { "create or replace type bism_objects_obj_new_t as object","(","    USER_VISIBLE         varchar2(1),","    OBJECT_TYPE_ID       number(5),","    VERSION              number(6),","    TIME_DATE_CREATED    date,","    TIME_DATE_MODIFIED   date,","    OBJECT_ID            raw(16),","    CONTAINER_ID         raw(16),","    FOLDER_ID            raw(16),","    CREATED_BY           VARCHAR2(64),","    LAST_MODIFIED_BY     VARCHAR2(64),","    OBJECT_NAME          varchar2(1333),","    TITLE                varchar2(128),","    APPLICATION          varchar2(256),","    DATABASE             varchar2(256),","    DESCRIPTION          varchar2(1333),","    KEYWORDS             varchar2(1333),","    XML                  clob,","    APPLICATION_SUBTYPE1 varchar2(32) ,","    COMP_SUBTYPE1        varchar2(32),","    COMP_SUBTYPE2        varchar2(256) ,","    COMP_SUBTYPE3        varchar2(512)",")" },
    { "/" },
    { "" },
    { "create or replace type bism_objects_table_new_t as table of bism_objects_obj_new_t;" },
    { "/" },
    { "" }
  };


  public String[][] DDLCommands_3_2_Beta = {
    { "drop table BISM_TEMP" },
    { "create global temporary table bism_temp","(","SEQID  NUMBER(20), ","USER_VISIBLE  VARCHAR2(1),","OBJECT_TYPE_ID  NUMBER(5),","VERSION  NUMBER(6),","TIME_DATE_CREATED TIMESTAMP WITH LOCAL TIME ZONE,","TIME_DATE_MODIFIED TIMESTAMP WITH LOCAL TIME ZONE,","OBJECT_ID  RAW(16),","CONTAINER_ID RAW(16),","FOLDER_ID   RAW(16),","CREATED_BY  VARCHAR2(64),","LAST_MODIFIED_BY VARCHAR2(64),","OBJECT_NAME VARCHAR2(1333),","TITLE VARCHAR2(128),","APPLICATION VARCHAR2(256),","DATABASE VARCHAR2(256),","DESCRIPTION VARCHAR2(1333),","KEYWORDS  VARCHAR2(1333),","XML CLOB,","APPLICATION_SUBTYPE1 VARCHAR2(32),","COMP_SUBTYPE1 VARCHAR2(256),","COMP_SUBTYPE2 VARCHAR2(512),","COMP_SUBTYPE3 VARCHAR2(1333),","EXTENSIBLE_ATTRIBUTES CLOB,","TIME_DATE_LAST_ACCESSED TIMESTAMP WITH LOCAL TIME ZONE,","IS_SHORTCUTON VARCHAR2(1),","PRIVILEGE NUMBER",")" },
    { "/" },
  };

  /**
   * Each drop comes before the matching create, so an object left by an earlier run is replaced.
   * In upgrade_2_7_5 the statement results are not checked, so a drop of a missing object does not
   * stop the later ones. bism_privileged_users must be created here, because upgrade_2_7_5 inserts
   * into it only after this list has run.
   */
  public String[][] DDLCommands_2_7_5 = {
    { "drop table BISM_TEMP" },
    { "create global temporary table bism_temp","(","SEQID  NUMBER(20), ","USER_VISIBLE  VARCHAR2(1),","OBJECT_TYPE_ID  NUMBER(5),","VERSION  NUMBER(6),","TIME_DATE_CREATED DATE,","TIME_DATE_MODIFIED DATE,","OBJECT_ID  RAW(16),","CONTAINER_ID RAW(16),","FOLDER_ID   RAW(16),","CREATED_BY  VARCHAR2(64),","LAST_MODIFIED_BY VARCHAR2(64),","OBJECT_NAME VARCHAR2(1333),","TITLE VARCHAR2(128),","APPLICATION VARCHAR2(256),","DATABASE VARCHAR2(256),","DESCRIPTION VARCHAR2(1333),","KEYWORDS  VARCHAR2(1333),","XML CLOB,","APPLICATION_SUBTYPE1 VARCHAR2(32),","COMP_SUBTYPE1 VARCHAR2(256),","COMP_SUBTYPE2 VARCHAR2(512),","COMP_SUBTYPE3 VARCHAR2(1333),","EXTENSIBLE_ATTRIBUTES CLOB,","TIME_DATE_LAST_ACCESSED DATE,","IS_SHORTCUTON VARCHAR2(1),","PRIVILEGE NUMBER",")" },
    { "" },
    { "create index BISM_OBJECTS_CID","    on BISM_OBJECTS (CONTAINER_ID)" },
    { "" },
    { "create index BISM_OBJECTS_FID","    on BISM_OBJECTS (FOLDER_ID)" },
    { "" },
    { "create index BISM_PERMISSIONS_K2","    on BISM_PERMISSIONS (OBJECT_ID)" },
    { "" },
    { "create index BISM_PERMISSIONS_K3","    on BISM_PERMISSIONS (SUBJECT_ID)" },
    { "" },
    { "drop sequence BISM_SEARCH_SEQ" },
    { "" },
    { "create sequence BISM_SEARCH_SEQ START WITH 1 INCREMENT BY 1 MAXVALUE 99999999999999999999 CYCLE" },
    { "/" },
    { "" },
    { "" },
    { "alter table bism_aggregates drop constraint BISM_AGGREGATES_PK" },
    { "alter table bism_aggregates add constraint BISM_AGGREGATES_PK primary key (CONTAINER_ID, CONTAINEE_ID, AGGREGATE_INFO)" },
    { "drop index BISM_AGGREGATES_UK" },
    { "create index BISM_AGGREGATES_UK","    on BISM_AGGREGATES (CONTAINEE_ID, CONTAINER_ID)" },
    { "" },
    { "rem" },
    { "rem install trigger after populating database with ROOT and SUPER-ROOT" },
    { "rem otherwise we the installer gets full permissions even on ROOT and" },
    { "rem SUPER-ROOT" },
    { "rem" },
    { "/" },
    { "declare","begin","execute immediate 'CREATE or replace TRIGGER bism_assign_privs","after insert on bism_objects","for each row","declare","type sub_t is table of BISM_PERMISSIONS.SUBJECT_ID%type;","type priv_t is table of BISM_PERMISSIONS.PRIVILEGE%type;","sub_var sub_t := sub_t();","priv_var priv_t := priv_t();","begin","select subject_id,privilege bulk collect into sub_var,priv_var from bism_permissions where object_id = :new.folder_id;","if :new.object_type_id = 100 then","for i in sub_var.FIRST..sub_var.LAST loop","insert into bism_permissions values(sub_var(i),:new.object_id,priv_var(i));","end loop;","else","for i in sub_var.FIRST..sub_var.LAST loop","-- for objects, map ADD_FOLDER privilege to READ privilege, LIST privilege to no access","-- do not assign privilege if it is LIST privilege","if priv_var(i) > 10 then","if priv_var(i) = 30 then","insert into bism_permissions values(sub_var(i),:new.object_id,20);","else","insert into bism_permissions values(sub_var(i),:new.object_id,priv_var(i));","end if;","end if;","end loop;","end if;","end;';","end;"},
    { "/" },
    { "declare","type sub_t is table of BISM_PERMISSIONS.SUBJECT_ID%type;","type priv_t is table of BISM_PERMISSIONS.PRIVILEGE%type;","type objid_t is table of BISM_OBJECTS.OBJECT_ID%type;","sub_var sub_t := sub_t();","priv_var priv_t := priv_t();","objid_var objid_t := objid_t();","begin","select p.subject_id,p.privilege, o.object_id bulk collect into sub_var,priv_var, objid_var from bism_objects o, bism_permissions p where o.user_visible = 'Y' and o.object_type_id != '100' and o.folder_id = p.object_id;","if sub_var is not null and sub_var.count > 0 then","for i in sub_var.FIRST..sub_var.LAST loop","-- for objects, map ADD_FOLDER privilege to READ privilege, LIST privilege to no access","-- do not assign privilege if it is LIST privilege","if priv_var(i) > 10 then","if priv_var(i) = 30 then","insert into bism_permissions values(sub_var(i), objid_var(i), 20);","else","insert into bism_permissions values(sub_var(i),objid_var(i), priv_var(i));","end if;","end if;","end loop;","end if;","commit;","end;" },
    { "/" },
    { "drop table BISM_OLAP_UNIQUEID" },
    { "drop table bism_privileged_users" },
    { "drop package bism_test" },
    { "create table bism_privileged_users","(","    schemaname varchar2(64) not null",")" },
    { "" },
    { "create or replace type bism_user_group as object","(","    groupname varchar2(64)",");" },
    { "/" },
    { "" },
    { "create type bism_user_groups as table of bism_user_group;" },
    { "/" },
    { "" },
    { "create global temporary table BISM_OLAP_UNIQUEID (UNIQUE_ID VARCHAR(2000))" },
    { "/" },
    { "" },
    { "drop table bism_export" },
    { "create table bism_export","(","group_name raw(16),","group_id raw(16) not null,","file_name nvarchar2(1333),","time_created timestamp,","text nclob,","binarydata blob,","constraint BISM_EXPORT_PK primary key (group_name,file_name)",")","NOCACHE NOLOGGING" },
    { "/" },
    { "" },
    { "DROP table BISM_EXPORT_TEMP" },
    { "create global temporary table BISM_EXPORT_TEMP","(","group_name raw(16),","group_id raw(16),","file_name nvarchar2(1333),","time_created timestamp,","text nclob,","binarydata blob,","constraint BISM_EXPORT_TEMP_PK primary key (group_name,file_name)",")","ON COMMIT preserve ROWS" },
    { "/" }
  };

  public String[] getCommands(String versionFlag, boolean skipMarkup, String[][] commands)
  {
    // Each inner array is one statement, split into lines. The lines are joined with newlines, so
    // {"create index X", "    on T (C)"} becomes "create index X\n    on T (C)". Without
    // skipMarkup the result has one entry per inner array, separator entries included.
    String[] data = new String[commands.length];
    for (int i = 0; i<commands.length; i++)
    {
      data[i] = "";
      for (int j = 0; j<commands[i].length; j++)
      {
        if (j > 0)
        {
          data[i] = data[i] + _nl;
        }
        data[i] = data[i] + commands[i][j];
      }
    }

    if (skipMarkup == true)
    {
      Vector data2 = new Vector(data.length);
      for (int i=0;i<data.length;i++)
      {
        String tmp = data[i];
        // Filtering applies to whole joined statements, not to single lines. The test is made on
        // the trimmed, lower-cased start of the text. Any statement that begins with --, show or
        // rem, or that consists only of "" or /, is dropped. A real statement starting with those
        // letters would be dropped too.
        if (tmp.trim().startsWith("--") == false &&
            tmp.trim().toLowerCase().startsWith("show") == false &&
            tmp.trim().toLowerCase().equals("") == false &&
            tmp.trim().toLowerCase().equals("/") == false &&
            tmp.trim().toLowerCase().startsWith("rem") == false
           )
        {
          data2.addElement(tmp);
        }
      }

      data = new String[data2.size()];
      int count = 0;
      Enumeration enu = data2.elements();
      while (enu.hasMoreElements())
      {
        data[count++] = (String)enu.nextElement();
      }
    }
    return data;

  }

  public static String substituteString(String strToSearch, String oldStr, String newStr)
  {
    int pos = 0;
    // After each replacement the search goes on after the inserted text, so a newStr that holds
    // oldStr is not replaced again. For example, ("a.b.c", ".", "/") gives "a/b/c".
    while ((pos = strToSearch.indexOf(oldStr, pos)) >= 0)
    {
      strToSearch = (pos > 0 ? strToSearch.substring(0, pos) : "") + newStr + (pos < strToSearch.length() ? strToSearch.substring(pos + oldStr.length()) : "");
      pos += newStr.length();
    }
    return strToSearch;
  }

  /**
   * Set verbose flag.
   * @param inValue true if verbose information is required
   */
  public void setVerbose(boolean inValue) {
    m_verbose = inValue;
  }


  /**
   * Determine if verbose flag is set.
   * @return true if verbose information is required
   */
  public boolean isVerbose() {
    return m_verbose;
  }



  /**
   * Set a error handler, thus de-activating default.
   * @param inErrorHandler error handler
   */
  public void setErrorHandler(ErrorHandler inErrorHandler) {
    m_errorHandler = inErrorHandler;

    // attach to migrate object if present
    try
    {
      if (m_migrate != null && m_migrateClass != null)
      {
        // The new handler is also passed to the MigrateCatalog instance, so both report to the
        // same place.
        m_migrateClass.getMethod("setErrorHandler", new Class[]{oracle.dss.util.ErrorHandler.class}).invoke(m_migrate, new Object[]{m_errorHandler});
      }
      else
      {
        // could not create to get a reference
        ErrorHandler eh = getErrorHandler();

        eh.log("MigrateCatalog class is not set", this.getClass().getName(), "setErrorHandler");
      }

    }
    catch (Exception e)
    {
      // could not create to get a reference
      ErrorHandler eh = getErrorHandler();

      eh.error(e, this.getClass().getName(), "setErrorHandler");
    }
  }


  /**
   * Get the attached handler.
   * @return the attached error handler
   */
  public ErrorHandler getErrorHandler() {
    return m_errorHandler;
  }

  /**
   * Handle an exception.
   * @param throwable throwable object
   * @param className name of class that generated exception
   * @param methodName method that generated exception
   */
  public void error(Throwable throwable, String className, String methodName) {
    System.out.println(throwable.getMessage());  // default to System.out
  }


  /**
   * Handle a message.
   * @param msg a log message
   * @param className name of class that generated message
   * @param method method that generated message
   */
  public void log(String msg, String className, String method) {
    System.out.println(msg);  // default to System.out
  }

  public void trace(String msg, String className, String method) {
    // trace prints only when verbose is set, while log always prints.
    if (m_verbose)
    {
      System.out.println(msg);
    }
  }

  // used all the logic to determine if database should be upgraded
  // also used to retrieve current database version

  /*
  Version returns  0, xVersion == xCheckVersionNumber
                   negative, xVersion < xCheckVersionNumber
                   positive, xVersion > xCheckVersionNumber
  */
  int compareVersion( String xVersion, String xCheckVersionNumber )
  {
    StringTokenizer st1 = new StringTokenizer(xVersion, "."), st2 = new StringTokenizer(xCheckVersionNumber, ".");
    while( st1.hasMoreTokens() && st2.hasMoreTokens() )
    {
      int version1 = (new Integer(st1.nextToken())).intValue();
      int version2 = (new Integer(st2.nextToken())).intValue();

      if ( version1 != version2 )
      {
        return (version1 - version2);
      }
    }
    if ( st1.hasMoreTokens() )
    {
      return 1;
    }
    else if ( st2.hasMoreTokens() )
    {
      return -1;
    }
    else
    {
      return 0;
    }
  }

  public boolean executeSQLFile(String inFileName, RunSQL runSQL)
  {
    boolean isOK = true;
    StringBuffer sql = new StringBuffer(1000);
    char nl = '\n';

    Class c = runSQL.getClass();
    // The script is a classpath resource resolved relative to the RunSQL class. A missing
    // resource gives a null stream, so the reader throws, which the catch turns into false. A
    // failing statement inside the file does not change the result. The reader is closed when
    // the file is done or fails.
    try (BufferedReader br = new BufferedReader(new InputStreamReader(c.getResourceAsStream(inFileName))))
    {
      String tmp;
      boolean firstLine = true;
      while ( (tmp = br.readLine()) != null )
      {
        if (tmp.trim().startsWith("--") == true ||
          tmp.trim().toLowerCase().startsWith("show") == true ||
          tmp.trim().toLowerCase().equals("") == true ||
          tmp.trim().toLowerCase().startsWith("rem") == true ||
          tmp.trim().toLowerCase().startsWith("whenever") == true ||
          tmp.trim().toLowerCase().startsWith("exit;") == true ||
          tmp.trim().toLowerCase().startsWith("set verify off") == true
        )
        {
          continue;
        }

        // A line that is only / after trimming ends a statement and sends the collected text to
        // runPLSQL. Text after the last / in a file is never run. Blank and SQL*Plus directive
        // lines are skipped before this test, so they never become part of a statement.
        if (tmp.trim().equals("/"))
        {
          if (sql.toString().trim().equals("") == false)
          {
            runSQL.runPLSQL(sql.toString());
          }

          sql = new StringBuffer(1000);
          continue;
        }
        if (firstLine == false)
        {
          sql.append(nl);
        }
        firstLine = false;
        sql.append(tmp);
      }
    }
    catch (Exception e)
    {
      m_errorHandler.error(e, this.getClass().getName(), "executeSQLFile");
      isOK = false;
    }
    return isOK;
  }


  /**
   * ensure system folder is installed
   */
  public void setSystemFolderOn(boolean inValue)
  {
    m_systemFolderOn = inValue;
  }

  public boolean isSystemFolderOn()
  {
    return m_systemFolderOn;
  }

  /**
   * set locale
   */
  public void setLocale(Locale inLocale)
  {
    if (inLocale == null)
    {
      inLocale = Locale.getDefault();
    }
    m_locale = inLocale;
  }
  
  /**
   * retrieve locale
   */
  public Locale getLocale()
  {
    // A null locale falls back to the platform default at first read, so callers never receive
    // null.
    if (m_locale == null)
    {
      m_locale = Locale.getDefault();
    }
    return m_locale;
  }

    
  /**
   * Checks if the BI Catalog at the specified Catalog URI is upTodate
   *
   * @return true if no need to upgrade, false otherwise
   * 
   */  
  public boolean isUpgraded(String uri, String password, String hostname, String port, String sid, String username, String jdbcDriver, String version)
  {
    RunSQL rs = new RunSQL();
    rs.setVerbose(m_verbose);
    try
    {
      boolean ok = rs.connect(username,password,hostname,port,sid,jdbcDriver);
      if (!ok)
      {
        return ok;
      }
    }
    catch (Exception e)
    {
      ErrorHandler eh = this.getErrorHandler();
      eh.error(e, this.getClass().getName(), "isUpgraded");        
      System.exit(1);
    }
    return isUpgraded(rs, version);
  }

  public boolean isUpgraded(String uri, String password, String service, String username, String jdbcDriver, String version)
  {
    RunSQL rs = new RunSQL();
    rs.setVerbose(m_verbose);
    try
    {
      boolean ok = rs.connect(username,password,service,jdbcDriver);
      if (!ok)
      {
        return ok;
      }
    }
    catch (Exception e)
    {
      ErrorHandler eh = this.getErrorHandler();
      eh.error(e, this.getClass().getName(), "isUpgraded");        
      System.exit(1);
    }
    return isUpgraded(rs, version);
  }
  
  public boolean isUpgraded(RunSQL rs, String version)
  {
 
    String origin = this.getClass().getName();
    boolean parametersCheck = true;
    try 
    {
      ResultSet rsParam = rs.runSQLQuery("select value from bism_parameters where name = 'ComponentBuildVersion'");
      if (rsParam != null && rsParam.next())
      {
        boolean parametersCurrent = true;
        String catVer = rsParam.getString(1);
        // The catalog is considered current when its stored version is at least the given one. For
        // example, "3.2.1.0.1" against "3.2.1" gives 1, so the result is true.
        if ( compareVersion( catVer, version ) >= 0 )
        {
          m_errorHandler.log( "BI Catalog does not need to be upgraded, the BI Catalog is up-to-date.", origin, "isUpgraded" );
          parametersCurrent = true;  
        }
        else
        {
          parametersCurrent = false;  
        }
        parametersCheck = (parametersCheck & parametersCurrent);
      }
      else
      {
        m_errorHandler.log( "BI Catalog version could not be retrieved, upgrade aborted", origin, "isUpgraded" );
        return false;
      }
    }
    catch (Exception e)
    {
      m_errorHandler.log("BI Catalog version could not be retrieved", origin, "isUpgraded");
      return false;
    }
    return parametersCheck;
  }
 
  /**
   * Checks if the file catalog at the specified <code>rootFolderPath</code> has
   * already been upgraded, that is whether its root folder holds a folder.uid file.
   *
   * @param rootFolderPath The path where the root folder of the file catalog is located.
   * @return true if the file catalog has already been upgraded, false otherwise.
   */
  public boolean isFileCatalogUpgraded(String rootFolderPath) throws NamingException {
    File rootFile = new File(rootFolderPath);

    if (!rootFile.exists()) {
      throw new BICannotProceedException(FileAdapterBundle.class, "14820",
          null, getLocale(), null);
    } else if (!rootFile.isDirectory()) {
      throw new BICannotProceedException(FileAdapterBundle.class, "14821",
          null, getLocale(), null);
    }

    // Only the root folder is checked. Subfolders without folder.uid do not affect the answer.
    File idFile = new File(rootFolderPath + File.separatorChar + "folder.uid");

    if (idFile.exists()) {
      return true;
    }

	return (false);
  }
  
  /**
   * Upgrades a BI Catalog created with JavaBI.
   *
   * @param loginUser The name of the loginUser.
   * @param rootFolderPath The path where the root folder of the file catalog is located.
   * @param dbuser The database user.
   * @param password The password.
   * @param host The host name.
   * @param port The port.
   * @param sid The sid.
   * @param jdbcdriver The jdbc driver.
   * @return true for success, false otherwise.
   */
  public boolean upgradeFileCatalog(String loginUser, String rootFolderPath,
      String dbuser, String password, String host, String port, String sid,
      String jdbcdriver) throws BINamingException, BICannotProceedException {
	  Connection connection = getConnection(host,
              port,
              sid,
              dbuser,
              password);
      try {
        return(upgradeFileCatalog(loginUser, rootFolderPath, connection));
      } finally {
        try { connection.close(); } catch (Exception e) { }
      }
  }

  /**
   * Upgrades a BI Catalog created with JavaBI.
   *
   * @param loginUser The name of the loginUser.
   * @param rootFolderPath The path where the root folder of the file catalog is located.
   * @param dbuser The database user.
   * @param password The password.
   * @param host The service.
   * @param jdbcdriver The jdbc driver.
   * @return true for success, false otherwise.
   */
  public boolean upgradeFileCatalog(String loginUser, String rootFolderPath,
      String dbuser, String password, String host, String jdbcdriver) throws BINamingException, BICannotProceedException {
	  Connection connection = getConnection(host,
			                                dbuser,
			                                password);

	  try {
	    return(upgradeFileCatalog(loginUser, rootFolderPath, connection));
	  } finally {
	    try { connection.close(); } catch (Exception e) { }
	  }
  }

  /**
   * Upgrades a BI Catalog created with JavaBI.
   *
   * @param loginUser The name of the logged in user.
   * @param rootFolderPath The path where the file catalog is located.
   * @param connection The jdbc connection.
   * @return true for success, false otherwise.
   */
  public boolean upgradeFileCatalog(String loginUser, String rootFolderPath,
		  Connection connection) throws BINamingException, BICannotProceedException {
    File rootFile = new File(rootFolderPath);

    if (!rootFile.exists()) {
      throw new BICannotProceedException(FileAdapterBundle.class, "14820",
          null, getLocale(), null);
    } else if (!rootFile.isDirectory()) {
      throw new BICannotProceedException(FileAdapterBundle.class, "14821",
          null, getLocale(), null);
    }

    Hashtable env = new Hashtable(1);

    env.put("olap_jdbc_connection", connection);

    // m_generator must exist before processDirectory. processFile and the folder.uid creation both
    // draw new ids from it through the connection given here.
    m_generator = new JDBCGUIDGenerator(env);

    processDirectory(rootFile, true);

    return true;
  }

  private void processDirectory(File directory, boolean isRoot)
      throws BINamingException {
    // Subdirectories are converted depth first, before this directory gets its own folder.uid. An
    // existing folder.uid is never rewritten. listFiles is non-null here because the root is
    // checked as a directory and only directories recurse.
    File[] directoryContents = directory.listFiles();
    boolean idFileExists = false;

    for (int i = 0; i < directoryContents.length; i++) {
      if (directoryContents[i].isDirectory()) {
        processDirectory(directoryContents[i], false);
      } else if ("folder.uid".equals(directoryContents[i].getName())) {
          idFileExists = true;
      } else {
        processFile(directoryContents[i]);
      }
    }

    if (!idFileExists) {
      try {
        File idFile = new File(directory, "folder.uid");

        idFile.createNewFile();

        PrintWriter out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(
            new FileOutputStream(idFile), "UTF8")));

        // The root folder always gets the fixed content 31. Every other folder gets a fresh
        // generated id.
        if (isRoot) {
          out.println("31");
        } else {
          out.println(m_generator.generateID());
        }

        out.close();
        out = null;
      } catch (IOException e) {
        ErrorHandler eh = getErrorHandler();

        eh
            .log("Error creating a folder.uid file in directory "
                + directory.getAbsolutePath(), this.getClass().getName(),
                "upgradeFileCatalog");
        eh.error(e, this.getClass().getName(), "upgradeFileCatalog");
      }
    }
  }

  private void processFile(File file) throws BINamingException {
    // temporary file to write the resulting xml file to
    File tempFile = null;
    BufferedReader in = null;
    PrintWriter out = null;

    try {
	    // Each catalog file is rewritten into a sibling file with "__" appended. The original is
	    // then deleted and the sibling renamed over it. If a read partway through or the delete
	    // fails, the "__" file stays beside the original. The first line is always copied as read.
	    tempFile = new File(file.getPath() + "__");

        in = new BufferedReader(new InputStreamReader(new FileInputStream(file),"UTF8"));
    	
        out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(
            new FileOutputStream(tempFile),"UTF8")));

        // copy first line unchanged
    	out.println(in.readLine());

      	// get second line containing root element
      	String line = in.readLine();

      	while (line != null) {
      		// Only a line that itself begins with <![CDATA is passed through untouched. Every
      		// other line, including later lines of a multi-line data section, is still scanned for
      		// object_id and namedref.
      		if (line.startsWith("<![CDATA")) {
      			// don't touch data section
      			out.println(line);
      		}
      		else {
      			// check for object id
      			int idIndex = line.indexOf("object_id");
      			// Only the first occurrence of the text object_id on a line is rewritten, and it
      			// matches anywhere on the line, not only as a whole attribute name. The value is
      			// taken between the first two double quotes after it. Whatever sits between the
      			// name and the opening quote is rebuilt as =". For example, `<A object_id = "X1"
      			// n="v"/>` becomes `<A object_id="` + new id + `" n="v"/>`.
      			if (idIndex > -1) {
      				StringBuffer buffer = new StringBuffer(line.substring(0, idIndex));

      				buffer.append("object_id");
      				buffer.append("=\"");

      				int startID = line.indexOf('"', idIndex) + 1;
      				int endID = line.indexOf('"', startID);
      				String oldID = line.substring(startID, endID);
      				// m_IDtoGUID is shared by every file in the run, so an old id always maps to
      				// the same new id. That holds whether the id is met first as an object's own
      				// object_id or as another object's namedref. This keeps references between
      				// files consistent after conversion.
      				String newID = (String)m_IDtoGUID.get(oldID);

      				if (newID == null) {
      					newID = m_generator.generateID();
      					m_IDtoGUID.put(oldID, newID);
      				}

       				buffer.append(newID);
      				buffer.append("\"");
      				buffer.append(line.substring(endID + 1));

      				line = buffer.toString();
      			}
      			
      			// check for named reference
      			idIndex = line.indexOf("namedref");
      			// This runs on the line as already rewritten for object_id. A line that carries
      			// both attributes therefore gets both values replaced, each through the same
      			// shared map.
      			if (idIndex > -1) {
      				StringBuffer buffer = new StringBuffer(line.substring(0, idIndex));

      				buffer.append("namedref");
      				buffer.append("=\"");

      				int startID = line.indexOf('"', idIndex) + 1;
      				int endID = line.indexOf('"', startID);
      				String oldID = line.substring(startID, endID);
      				String newID = (String)m_IDtoGUID.get(oldID);

      				if (newID == null) {
      					newID = m_generator.generateID();
      					m_IDtoGUID.put(oldID, newID);
      				}

       				buffer.append(newID);
      				buffer.append("\"");
      				buffer.append(line.substring(endID + 1));

      				line = buffer.toString();
      			}

      			out.println(line);
      		}
      		
      		line = in.readLine();
      	}
    } catch (IOException e) {
      // copying stops at the first I/O error, and the original file is kept
      throw new BINamingException(FileAdapterBundle.class,
          "14813", null, getLocale(), e);
    } finally {
      try {
        if (in != null)
          in.close();
        if (out != null)
          out.close();
        in = null;
        out = null;
      } catch (IOException e) {
        throw new BINamingException(FileAdapterBundle.class,
            "14814", null, getLocale(), e);
      }
    }

    if (!file.delete()) {
      throw new BINamingException(FileAdapterBundle.class,
          "14805", null, getLocale(), null);
    } else {
      if (!tempFile.renameTo(file)) {
        throw new BINamingException(FileAdapterBundle.class,
            "14806", null, getLocale(), null);
      }
    }
  }

  
/**
   * This method is used to take a backup of the specified BI Catalog.
   * @param backupFilePath - backup file path
   * @param loginUser - loginUser
   * @param dbuser - Database username
   * @param dbpassword - Database password
   * @param service - Database service
   * @param driverType - Database driver
   * @return true if the backup is successful else false
   */
  public boolean backupCatalog(String backupFilePath, 
                               String loginUser, 
                               String dbuser, 
                               String dbpassword, 
                               String service, 
                               String driverType)
    throws BICannotProceedException, BINamingException
  {
    String migrateObjectFactory = "oracle.dss.persistence.storagemanager.bi.BIStorageManagerImpl";
    Hashtable env = new Hashtable();
    
    env.put(Context.SECURITY_PRINCIPAL, loginUser);
    env.put("user_name", dbuser);
    env.put("password", dbpassword);
    env.put("service", service);
    env.put("drivertype", driverType);
    // An empty or null path falls back to m_backupFilePath. A non-empty path becomes the new
    // default for later calls.
    if ((backupFilePath == null) || backupFilePath.equals(""))
    {
      backupFilePath = m_backupFilePath;
    }
    else
    {
      m_backupFilePath = backupFilePath;
    }
    return backup(backupFilePath, env, migrateObjectFactory);
  }

  /**
   * This method is used to take a backup of the specified BI Catalog.
   * @param backupFilePath - backup file path
   * @param loginUser - loginUser
   * @param dbuser - Database username
   * @param dbpassword - Database password
   * @param hostname - Database hostname
   * @param port - Database port
   * @param sid - Instance name
   * @param driverType - Database driver
   * @return true if the backup is successful else false
   */
  public boolean backupCatalog(String backupFilePath,
                               String loginUser, 
                               String dbuser, 
                               String dbpassword, 
                               String hostname, 
                               String port, 
                               String sid, 
                               String driverType) 
    throws BICannotProceedException, BINamingException
  {
    String migrateObjectFactory = "oracle.dss.persistence.storagemanager.bi.BIStorageManagerImpl";
    Hashtable env = new Hashtable();
    
    env.put(Context.SECURITY_PRINCIPAL, loginUser);
    env.put("user_name", dbuser);
    env.put("password", dbpassword);
    env.put("hostname", hostname);
    env.put("port", port);
    env.put("sid", sid);
    env.put("drivertype", driverType);
    if ((backupFilePath == null) || backupFilePath.equals(""))
    {
      backupFilePath = m_backupFilePath;
    }
    else 
    {
      m_backupFilePath = backupFilePath;
    }
    
    return backup(backupFilePath, env, migrateObjectFactory);
  }

  /**
   * This method is used to take a backup of the specified file catalog.
   * @param backupFilePath - backup file path
   * @param loginUser - loginUser
   * @param rootFolderPath - path of the root folder of the file catalog
   * @return true if the backup is successful else false
   */
  public boolean backupCatalog(String backupFilePath, String loginUser, String rootFolderPath) 
    throws BICannotProceedException, BINamingException
  {
    String migrateObjectFactory = "oracle.dss.persistence.storagemanager.bi.BIFileStorageManagerImpl";
    Hashtable env = new Hashtable();
    
    env.put(Context.SECURITY_PRINCIPAL, loginUser);
    env.put("path", rootFolderPath);
    if ((backupFilePath == null) || backupFilePath.equals(""))
    {
      backupFilePath = m_backupFilePath;
    }
    else 
    {
      m_backupFilePath = backupFilePath; 
    }
    
    return backup(backupFilePath, env, migrateObjectFactory);
  }

  
  private boolean backup(String backupFilePath, 
                         Hashtable env, 
                         String migrateObjectFactory) 
    throws BICannotProceedException, BINamingException
  {
    boolean isOK = false;
    // The error handler and locale helper go into the global environment before the security
    // driver manager is built from the same env.
    PSRUtilities.putInGlobalEnv(env, "persistence_errorhandler", getErrorHandler());
    PSRUtilities.putInGlobalEnv(env, "locale_helper",
                                new LocaleHelper("oracle.dss.persistence.resource.PersistenceServerBundle", getLocale()));
    env.put("user", new BIUser((String)env.get(Context.SECURITY_PRINCIPAL)));
    try
    {
      env.put("securityDriverManager", new SecurityDriverManagerImpl(env,null, getErrorHandler(), getLocale()));
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
      getErrorHandler().log("Error Initializing Security Driver Manager", 
                             this.getClass().getName(), "backupCatalog");
      return false;
    }
    
    StorageManager sm = initializeStorageManager(migrateObjectFactory, env);
    Export e = new Export();
    e.addErrorHandler(getErrorHandler());
    e.setLocale(getLocale());
    // Privileges are exported along with the objects. The file is written in UTF-8 at the chosen
    // path, replacing any existing file.
    e.setExportPrivileges("PrivilegesAll");
    PrintWriter xmlWriter = null;
    try
    {
      xmlWriter = new PrintWriter(new BufferedWriter(new OutputStreamWriter(
                            new FileOutputStream(new File(backupFilePath)), "UTF8")));
    }
    catch (IOException ioe)
    {
      throw new BICannotProceedException(PersistenceServerBundle.class, "14409",
                                         new Object[]{""}, getLocale(), ioe);
    }

    try
    {
      isOK = e.Export(sm, xmlWriter, new TransferControl());
    }
    finally
    {
      xmlWriter.close();
    }

    return isOK;
  }
  
  /**
   * Quiet the backup
   * @param backupOn 
   */
  public void setBackupOn(boolean backupOn)
  {
    m_backupOn = backupOn;
  }

  /**
   * set the backup file path and set backup flag to true
   * @param backupFilePath
   */
  public void setBackupFilePath(String backupFilePath)
  {
    // Setting a path also turns backup on. main calls both for -b and sets backup off otherwise.
    m_backupOn = true;
    m_backupFilePath = backupFilePath;
  }
  

  /**
   * Preprocess the BI Catalog at the specified Catalog URI to be migrated.
   *
   * @param biCatUri The URI of the BI Catalog to migrate.
   * @param username The name of the user.
   * @param password The users password.
   * @param hostname The host name.
   * @param port The port.
   * @param sid The sid.
   * @param jdbcdriver The jdbc driver.
   * @return a MigrationInfo object with all the required information for migrating.
   */
  public MigrationInfo preprocessCatalogMigration(String biCatUri,
                                                  String username,
                                                  String password,
                                                  String hostname,
                                                  String port,
                                                  String sid,
                                                  String jdbcdriver) 
    throws NamingException
  {
    Hashtable h = new Hashtable(10);
    h.put("user_name", username);
    h.put("password", password);
    h.put("hostname", hostname);
    h.put("port", port);
    h.put("sid", sid);
    h.put("drivertype", jdbcdriver);
    h.put("sm_driver", "oracle.dss.persistence.storagemanager.bi.BIStorageManagerImpl");

    return preprocessCatalog(biCatUri, h);
  }

  /**
   * Preprocess the BI Catalog at the specified Catalog URI to be migrated.
   *
   * @param biCatUri The URI of the BI Catalog to migrate.
   * @param username The name of the user.
   * @param password The users password.
   * @param service The service.
   * @param jdbcdriver The jdbc driver.
   * @return a MigrationInfo object with all the required information for migrating.
   */
  public MigrationInfo preprocessCatalogMigration(String biCatUri,
                                                  String username,
                                                  String password,
                                                  String service,
                                                  String jdbcdriver)
    throws NamingException
  {
    Hashtable h = new Hashtable(10);
    h.put("user_name", username);
    h.put("password", password);
    h.put("service", service);
    h.put("drivertype", jdbcdriver);
    h.put("sm_driver", "oracle.dss.persistence.storagemanager.bi.BIStorageManagerImpl");

    return preprocessCatalog(biCatUri, h);
  }

  /**
   * Preprocess the file catalog at the specified Catalog URI to be migrated.
   *
   * @param rootFolderPath The path where the file catalog is located.
   * @return a MigrationInfo object with all the required information for migrating.
   * @throws NamingException
   */
  public MigrationInfo preprocessCatalogMigration(String biCatUri, String rootFolderPath)
    throws NamingException
  {
    File rootFile = new File(rootFolderPath);
    if (!rootFile.exists()) {
      throw new BICannotProceedException(FileAdapterBundle.class, "14820",
                                         null, getLocale(), null);
    }
    else
    {
      if (!rootFile.isDirectory())
      {
        throw new BICannotProceedException(FileAdapterBundle.class, "14821",
                                           null, getLocale(), null);
      }
    }
    MigrationInfo info = new MigrationInfo();
    // The counters and lists start empty here, because the recursive walk only adds to them.
    info.numObjsToMigrate = 0;
    info.readOnlyObjs = new Vector();
    info.duplicateIDsPaths = new Vector();
    preprocessFileCatalog(biCatUri, rootFile, info, new Hashtable());
    return info;
  }

  /*
   * Preprocess the file catalog at the specified Catalog URI to be migrated.
   * Recursively process the directories looking for objects that are read only and
   * objects with duplicate IDs
   */
  private void preprocessFileCatalog(String biCatUri, File dir, MigrationInfo info, Hashtable ids)
    throws NamingException
  {
    File[] fileList = dir.listFiles();
    for (int i=0; i<fileList.length; i++)
    {
      if (fileList[i].isDirectory()) 
      {
        preprocessFileCatalog(biCatUri, fileList[i], info, ids);
      }
      else 
      {
        // Never want to migrate system objects
        if ("folder.uid".equals(fileList[i].getName()))
          continue;
        // Every file except folder.uid is counted, whether or not it is writable. Read-only files
        // are listed but not checked for duplicates.
        info.numObjsToMigrate++;

        // Check that file has write access
        if (!fileList[i].canWrite())
        {
          info.readOnlyObjs.add(fileList[i].getAbsolutePath());
        }
        else // Check for duplicate ids
        {
          try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(fileList[i]),"UTF8")))
          {
            // Only the second line is examined, and only its first object_id. Ids are compared as
            // raw strings across the whole tree, because the same table is passed down the
            // recursion.
            in.readLine(); // skip first line
            String line = in.readLine();
            int idIndex = line.indexOf("object_id");
            if (idIndex > -1)
            {
              int startID = line.indexOf('"', idIndex) + 1;
              int endID = line.indexOf('"', startID);
              String id = line.substring(startID, endID);
              // A duplicate adds the current path, then the first path seen with that id. For
              // three files a, b and c sharing one id, the list ends as [b, a, c, a].
              if (ids.containsKey(id)) // duplicate 
              { 
                info.duplicateIDsPaths.add(fileList[i].getAbsolutePath());
                info.duplicateIDsPaths.add(ids.get(id));
              }
              else 
              {
                ids.put(id, fileList[i].getAbsolutePath());
              }
            }
          }
          catch (IOException e) 
          {
            e.printStackTrace();
          }
        }
      }
    }
  }

  /**
   * Preprocess the BI Catalog at the specified Catalog URI to be migrated.
   *
   * @param biCatUri The URI of the BI Catalog to migrate.
   * @param h Hashtable of initialization parameters
   * @return a MigrationInfo object with all the required information for migrating.
   */
  private MigrationInfo preprocessCatalog(String biCatUri, Hashtable h)
    throws NamingException
  {
    try
    {
    BISession bisession = new BISession();
    BIUser user = new BIUser(biCatUri);

    bisession.setBIUser(user);
    bisession.addErrorHandler(getErrorHandler());
    bisession.connect();
    try
    {

    // The session must be connected before the persistence manager is built from this table, and
    // it is disconnected after the tree walk, or when building or walking fails. A
    // BISessionException gives null rather than a MigrationInfo.
    h.put("session", bisession);
    h.put("persistence_errorhandler", getErrorHandler());
    h.put("persistence_locale", getLocale());
    h.put(javax.naming.Context.INITIAL_CONTEXT_FACTORY,
          "oracle.dss.persistence.persistencemanager.client.InitPersistenceManagerFactory");

    InitialPersistenceManager ctx = new InitialPersistenceManager(h);

    MigrationInfo info = new MigrationInfo();
    info.readOnlyObjs = new Vector();

    fillMigrationInfo(ctx, info, user);

    return info;
    }
    finally
    {
    bisession.disconnect();
    }
  }
  catch (BISessionException ex)
  {
     getErrorHandler().error(ex, "oracle.dss.persistence.storagemanager.bi.scripts.UpgradeCatalog", "migrate");
     return null;
  }

  }


  /*
   * Recursively loop through the folders and figure out objects that the logged in user
   * does not have Full Control privilege for.
   */
  private void fillMigrationInfo(PersistenceManager ctx, MigrationInfo info, User user)
    throws NamingException
  {
    NamingEnumeration ne = ctx.list("");
    while (ne.hasMoreElements())
    {
      BINameClassPair e = (BINameClassPair)ne.nextElement();

      // Folders are walked recursively and not counted. Every other entry is counted, and its full
      // path is listed when the user lacks Full Control on it.
      if ("Folder".equals(e.getObjectType()))
      {
        fillMigrationInfo((PersistenceManager)ctx.lookup(e.getName()), info, user);
      }
      else
      {
        info.numObjsToMigrate++;

        Privilege p = Privilege.getPrivilege("Full Control");

        if (!ctx.checkUserPrivilege(e.getName(), user, p))
        {
          Attributes attrs = ctx.getAttributes(e.getName());
          info.readOnlyObjs.add(attrs.get("obj_fullpath_name").get());
        }
      }
    }
  }


  /**
   * Migrates a file catalog through the MigrateCatalog class.
   *
   * @param loginUser The name of the loginUser.
   * @param rootFolderPath The path where the file catalog is located.
   * @param version The version to migrate to.
   * @param dbuser The database user.
   * @param dbpassword The password.
   * @param host The host name.
   * @param port The port.
   * @param sid The sid.
   * @param jdbcDriver The JDBC driver to use.
   * 
   * returns true for success, false otherwise 
   */
  public boolean migrate(
    							   String loginUser, String rootFolderPath,
                                 String version, String dbuser, String dbpassword,
								 String host, String port, String sid, String jdbcDriver)
    throws NamingException
  {
    // The backup runs first, and its boolean result does not gate the migration. An empty path
    // makes backupCatalog use m_backupFilePath.
    if (m_backupOn)
    {
      backupCatalog("", loginUser, rootFolderPath);
    }

    // Look up migrate at call time to prevent ClassNotFound exceptions at runtime
    Object result = null;

    try
    {
      if (m_migrate != null && m_migrateClass != null)
      {
        // The parameter list must match a MigrateCatalog method exactly. A mismatch throws, is
        // logged, and leaves result null, so false is returned.
        Method meth = m_migrateClass.getMethod("migrate", new Class[]{String.class, String.class, String.class, String.class, String.class, String.class, String.class, String.class, String.class});
        result = meth.invoke(m_migrate, new Object[]{loginUser, rootFolderPath, version, dbuser, dbpassword, host, port, sid, jdbcDriver});
      }
      else
      {
        // could not create to get a reference
        ErrorHandler eh = getErrorHandler();

        eh.log("MigrateCatalog class is not set", this.getClass().getName(), "migrate");
      }
    }
    catch (Exception e)
    {
      // could not create to get a reference
      ErrorHandler eh = getErrorHandler();

      eh.error(e, this.getClass().getName(), "migrate");
    }

    // if not found, return false
    if (result == null)
    {
      return false;
    }

    // returns the value from the migrate class
    return ((Boolean)result).booleanValue();
  }


  /**
   * Migrates a file catalog through the MigrateCatalog class.
   *
   * @param loginUser The name of the loginUser.
   * @param rootFolderPath The path where the file catalog is located.
   * @param version The version to migrate to.
   * @param dbuser The database user.
   * @param dbpassword The password. 
   * @param service The service.
   * @param jdbcDriver The JDBC driver to use.
   * 
   * returns true for success, false otherwise 
   */
  public boolean migrate(
    							   String loginUser, String rootFolderPath,
                                 String version, String dbuser, String dbpassword,
								 String service, String jdbcDriver)
    throws NamingException
  {
    if (m_backupOn)
    {
      backupCatalog("", loginUser, rootFolderPath);
    }

    // Look up migrate at call time to prevent ClassNotFound exceptions at runtime
    Object result = null;

    try
    {
      if (m_migrate != null && m_migrateClass != null)
      {
        Method meth = m_migrateClass.getMethod("migrate", new Class[]{String.class, String.class, String.class, String.class, String.class, String.class, String.class});
        result = meth.invoke(m_migrate, new Object[]{loginUser, rootFolderPath, version, dbuser, dbpassword, service, jdbcDriver});
      }
      else
      {
        // could not create to get a reference
        ErrorHandler eh = getErrorHandler();

        eh.log("MigrateCatalog class is not set", this.getClass().getName(), "migrate");
      }
    }
    catch (Exception e)
    {
      // could not create to get a reference
      ErrorHandler eh = getErrorHandler();

      eh.error(e, this.getClass().getName(), "migrate");
    }

    // if not found, return false
    if (result == null)
    {
      return false;
    }

    // returns the value from the migrate class
    return ((Boolean)result).booleanValue();
  }

  /**
   * Migrates all objects of the catalog through the MigrateCatalog class.
   *
   * @param loginUser The name of the loginUser.
   * @param dbuser The database user.
   * @param dbpassword The password.
   * @param hostname The host name.
   * @param port The port.
   * @param sid The sid.
   * @param jdbcDriver The JDBC driver to use.
   * @param version The version to migrate to.
   * 
   * returns true for success, false otherwise 
   */
  public boolean migrate(
		  String loginUser, String dbuser, String dbpassword, 
		  String hostname, String port, 
		  String sid, String jdbcDriver, String version)
    throws NamingException
  {
    String origin = this.getClass().getName();
    m_errorHandler.log("+++++     Migrating all objects in the catalog.", origin, "migrate");

    if (m_backupOn)
    {
      backupCatalog("", loginUser, dbuser, dbpassword, hostname, port, sid, jdbcDriver);
    }

    // Look up migrate at call time to prevent ClassNotFound exceptions at runtime
    Object result = null;

    try
    {
      if (m_migrate != null && m_migrateClass != null)
      {
        Method meth = m_migrateClass.getMethod("migrate", new Class[]{String.class, String.class, String.class, String.class, String.class, String.class, String.class, String.class});
        result = meth.invoke(m_migrate, new Object[]{loginUser, dbuser, dbpassword, hostname, port, sid, jdbcDriver, version});
      }
      else
      {
        // could not create to get a reference
        ErrorHandler eh = getErrorHandler();

        eh.log("MigrateCatalog class is not set", this.getClass().getName(), "migrate");
      }
    }
    catch (Exception e)
    {
      // could not create to get a reference
      ErrorHandler eh = getErrorHandler();

      eh.error(e, this.getClass().getName(), "migrate");
    }

    // if not found, return false
    if (result == null)
    {
      result = Boolean.FALSE;
    }

    m_errorHandler.log("+++++     D O N E", origin, "migrate");
    // returns the value from the migrate class
    return ((Boolean)result).booleanValue();
  }

  /**
   * Migrates the catalog through the MigrateCatalog class.
   *
   * @param loginUser The name of the loginUser.
   * @param dbuser The database user.
   * @param dbpassword The password.
   * @param service The service.
   * @param jdbcDriver The JDBC driver to use.
   * @param version The version to migrate to.
   * @return true for success, false otherwise
   */
  public boolean migrate(
                                 String loginUser, String dbuser, String dbpassword, String service,
                                 String jdbcDriver, String version)
    throws NamingException
  {
    if (m_backupOn)
    {
      backupCatalog("", loginUser, dbuser, dbpassword, service, jdbcDriver);
    }

    // Look up migrate at call time to prevent ClassNotFound exceptions at runtime
    Object result = null;

    try
    {
      if (m_migrate != null && m_migrateClass != null)
      {
        Method meth = m_migrateClass.getMethod("migrate", new Class[]{String.class, String.class, String.class, String.class, String.class, String.class});
        result = meth.invoke(m_migrate, new Object[]{loginUser, dbuser, dbpassword, service, jdbcDriver, version});
      }
      else
      {
        // could not create to get a reference
        ErrorHandler eh = getErrorHandler();

        eh.log("MigrateCatalog class is not set", this.getClass().getName(), "migrate");
      }
    }
    catch (Exception e)
    {
      // could not create to get a reference
      ErrorHandler eh = getErrorHandler();

      eh.error(e, this.getClass().getName(), "migrate");
    }

    // if not found, return false
    if (result == null)
    {
      return false;
    }

    // returns the value from the migrate class
    return ((Boolean)result).booleanValue();
  }


  /**
   * Depending on which driver is used, an initial context is created and a
   * StorageManager is returned.
   */
  private StorageManager initializeStorageManager(String ctxClass, Hashtable initProps) 
    throws BICannotProceedException
  {
    StorageManager sm = null;
      try
      {
        Class cls = Class.forName(ctxClass);
        Object obj = null;
        obj = cls.newInstance();
        // The class is created by name and handed the environment through init(Hashtable). An
        // object that is not a StorageManager yields null.
        Method meth = cls.getMethod("init", new Class[]{Hashtable.class});
        meth.invoke(obj, new Object[]{initProps});

        // Check if it is an instance of StorageManager
        if ( obj instanceof StorageManager ) {
          sm = (StorageManager) obj;
        }
        return sm;
      }
      catch (Exception ex)
      {
        String identityName = "";
        Throwable th = ex;
        // Reflection wraps the real failure, so the target exception is unwrapped before deciding
        // which message to raise. For a BIException, the first nine characters of its root message
        // become the message argument.
        if (ex instanceof InvocationTargetException)
          th=((InvocationTargetException)ex).getTargetException();
        identityName = th.getLocalizedMessage();
        if (th instanceof UnsatisfiedLinkError)
                 throw new BICannotProceedException(PersistenceServerBundle.class, "14442",
                                                    null, getLocale(), th);
        if ( th instanceof BIException )
        {
          th = PSRUtilities.getRootBIException((BIException)th);
          identityName = th.getMessage().substring(0,9);
        }
        throw new BICannotProceedException(PersistenceServerBundle.class, "14441",
                                           new Object[]{identityName}, getLocale(), ex);
      }
  }

  /*
   * Get a jdbc connection to the database using host, port and sid.
   */
  private Connection getConnection(String host, String port,
                                   String sid, String dbuser, String dbpassword) {
    Connection connection = null;
    // With host h, port 1521 and sid s this gives
    // (DESCRIPTION=(ADDRESS=(HOST=h)(PROTOCOL=tcp)(PORT= 1521))(CONNECT_DATA=(SID=s))). This form
    // always connects through the thin driver.
    String address =
      "(DESCRIPTION=(ADDRESS=(HOST="+host+")(PROTOCOL=tcp)(PORT= "+port+"))(CONNECT_DATA=(SID="+ sid +")))";

    try {
      DriverManager.registerDriver(new OracleDriver());
      connection = DriverManager.getConnection("jdbc:oracle:thin:@" + address, dbuser,
                                               dbpassword);
    } catch (Exception e) {
      // need message string
      throw new RuntimeException("Cannot retrieve object ids");
    }

    return connection;
  }

  /*
   * Get a jdbc connection to the database using the service name.
   */
  private Connection getConnection(String service,
                                   String dbuser, String dbpassword) {
    Connection connection = null;

    try {
      // The service form always connects through the oci8 driver.
      DriverManager.registerDriver(new OracleDriver());
      connection = DriverManager.getConnection("jdbc:oracle:oci8:@" + service, dbuser,
                                               dbpassword);
    } catch (Exception e) {
      // need message string
      throw new RuntimeException("Cannot retrieve object ids");
    }

    return connection;
  }

  /*
   * Add a PersistenceManagerListener to monitor public methods called by migrate.
   */
  public void addPersistenceManagerListener(PersistenceManagerListener listener)
  {
    try
    {
      if (m_migrate != null && m_migrateClass != null)
      {
        Method meth = m_migrateClass.getMethod("addPersistenceManagerListener", new Class[]{PersistenceManagerListener.class});
        meth.invoke(m_migrate, new Object[]{listener});
      }
      else
      {
        // could not create to get a reference
        ErrorHandler eh = getErrorHandler();

        eh.log("MigrateCatalog class is not set", this.getClass().getName(), "addPersistenceManagerListener");
      }
    }
    catch (Exception e)
    {
      // could not create to get a reference
      ErrorHandler eh = getErrorHandler();

      eh.error(e, this.getClass().getName(), "addPersistenceManagerListener");
    }
  }

  /*
   * Remove a PersistenceManagerListener to monitor public methods called by migrate.
   */
  public void removePersistenceManagerListener(PersistenceManagerListener listener)
  {
    try
    {
      if (m_migrate != null && m_migrateClass != null)
      {
        Method meth = m_migrateClass.getMethod("removePersistenceManagerListener", new Class[]{PersistenceManagerListener.class});
        meth.invoke(m_migrate, new Object[]{listener});
      }
      else
      {
        // could not create to get a reference
        ErrorHandler eh = getErrorHandler();

        eh.log("MigrateCatalog class is not set", this.getClass().getName(), "removePersistenceManagerListener");
      }
    }
    catch (Exception e)
    {
      // could not create to get a reference
      ErrorHandler eh = getErrorHandler();

      eh.error(e, this.getClass().getName(), "removePersistenceManagerListener");
    }
  }

}
