/*
 * Installs a persistence schema into a database and records the build version. Each connecting
 * install variant logs the connection details, connects through the RunSQL held in _sql, then
 * hands off to install(RunSQL, ...). That overload runs generated DDL, a fixed sequence of script
 * resources, a check for invalid objects and a version insert. executeSQLFile splits each script
 * into commands at lines holding only "/". main turns command-line options into tablespace arrays
 * and picks either the host/port/SID path or the service-name path. setVerbose, setRunSQL and
 * setSystemFolderOn only affect installs started after they are called.
 */
package oracle.dss.persistence.storagemanager.bi.scripts;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Hashtable;
import java.util.StringTokenizer;

import oracle.dss.persistence.EvaluateArguments;
import oracle.dss.persistence.LocaleHelper;
import oracle.dss.persistence.util.PersistenceVersionInfo;
import oracle.dss.util.ErrorHandler;
import oracle.dss.util.VersionInfo;

/**
 * This class runs the install package
 */
public class InstallPersistence implements ErrorHandler
{
  /**
   * Constructor
   */
  public InstallPersistence ()
  {
    // With this constructor the instance is its own handler, so log and error go to standard
    // output and m_connection stays null.
    m_errorHandler = this;
  }

  public InstallPersistence (ErrorHandler errorHandler, Connection conn)
  {
    // A null handler falls back to this, so after either constructor m_errorHandler is non-null.
    m_errorHandler = (errorHandler != null) ? errorHandler : this;
    m_connection = conn;
  }

  /**
   * Connects through host, port and SID, then installs
   */
  public boolean install (String user, String password,
			  String host, String port, String sid,
			  String type,
			  String system, String index,
			  String [] attributes, String [] clob)
  {
    // A RunSQL left by setRunSQL or by an earlier install is reused and connected again. Only when
    // none exists is a new one built around m_errorHandler.
    if (_sql == null)
      _sql =  new RunSQL (m_errorHandler);
  
    // Verbose is copied into the RunSQL on every call, so a later setVerbose reaches it only at
    // the next install.
    _sql.setVerbose (m_verbose);
    m_errorHandler.log ("",
			this.getClass ().getName (), "install");
    m_errorHandler.log ("Persistence installation",
			this.getClass ().getName (), "install");
    m_errorHandler.log ("========================",
			this.getClass ().getName (), "install");
    m_errorHandler.log ("", this.getClass ().getName (), "install");
    
    m_errorHandler.log ("Connection information:",
                        this.getClass ().getName (), "install");
    m_errorHandler.log ("", this.getClass ().getName (), "install");
    
    m_errorHandler.log ("User / Schema: " + user,
                        this.getClass ().getName (), "install");
    // The password is never written out; a fixed mask stands in its place.
    m_errorHandler.log ("Password     : ********",
                        this.getClass ().getName (), "install");
    m_errorHandler.log ("Host name    : " + host,
                        this.getClass ().getName (), "install");
    m_errorHandler.log ("Port number  : " + port,
                        this.getClass ().getName (), "install");
    m_errorHandler.log ("SID          : " + sid,
                        this.getClass ().getName (), "install");
    
    try
    {
	   // If connect returns false, no scripts run and false is returned. If it throws, the
	   // exception goes to the handler and the JVM exits with status 1, so the caller never gets
	   // control back.
	   if (!_sql.connect(user, password, host, port, sid, type))
  	     return false;
    }
    catch (Exception e)
    {
	   getErrorHandler ().error (e, this.getClass().getName(), "install");
	   System.exit(1);
    }

    // Hands the now-connected _sql to the overload that does the actual installation.
    return install (_sql, system, index, attributes, clob);
  }

  /**
   * Connects through a service name, then installs
   */
  public boolean install (String user, String password,
			  String servicename, String system, String index,
			  String [] attributes, String [] clob)
  {
    // Here the RunSQL is built with its no-argument constructor, so no handler is passed to it in
    // this path.
    if (_sql == null)
      _sql =  new RunSQL ();
  
    _sql.setVerbose (m_verbose);
    m_errorHandler.log ("",
			this.getClass ().getName (), "install");
    m_errorHandler.log ("Persistence installation",
			this.getClass ().getName (), "install");
    m_errorHandler.log ("========================",
			this.getClass ().getName (), "install");
    m_errorHandler.log ("", this.getClass ().getName (), "install");
    
    m_errorHandler.log ("Connection information:",
                        this.getClass ().getName (), "install");
    m_errorHandler.log ("", this.getClass ().getName (), "install");
    
    m_errorHandler.log ("User / Schema: " + user,
                        this.getClass ().getName (), "install");
    m_errorHandler.log ("Password     : ********",
                        this.getClass ().getName (), "install");
    m_errorHandler.log ("Service name : " + servicename,
                        this.getClass ().getName (), "install");
    
    try
    {
  	   // This overload passes no driver type to connect, only user, password and service name.
  	   if (!_sql.connect(user, password, servicename))
  		  return false;
    }
    catch (Exception e)
    {
   	 getErrorHandler ().error (e, this.getClass().getName(), "install");
   	 System.exit(1);
    }

    return install (_sql, system, index, attributes, clob);
  }

  /**
   * Connects through a service name with the given driver type, then installs
   */
  public boolean install (String user, String password,
			  String servicename, String type,
			  String system, String index,
			  String [] attributes, String [] clob)
  {
    if (_sql == null)
      _sql =  new RunSQL ();

    _sql.setVerbose (m_verbose);
    m_errorHandler.log ("Persistence installation",
			this.getClass ().getName (), "install");
    m_errorHandler.log ("========================",
			this.getClass ().getName (), "install");
    m_errorHandler.log ("", this.getClass ().getName (), "install");
    
    m_errorHandler.log ("Connection information:",
                        this.getClass ().getName (), "install");
    m_errorHandler.log ("", this.getClass ().getName (), "install");
    
    m_errorHandler.log ("User / Schema: " + user,
                        this.getClass ().getName (), "install");
    m_errorHandler.log ("Password     : ********",
                        this.getClass ().getName (), "install");
    m_errorHandler.log ("Service name : " + servicename,
                        this.getClass ().getName (), "install");
    
    try
    {
	   // The driver type, such as "oci8" as set by main, is passed through to connect with the
	   // service name.
	   if (!_sql.connect(user, password, servicename, type))
		  return false;
    }
    catch (Exception e)
    {
   	 getErrorHandler ().error (e, this.getClass().getName(), "install");
   	 System.exit(1);
    }

    return install (_sql, system, index, attributes, clob);
  }

  /**
   * Same flow as the other connecting variants, but the caller supplies a complete JDBC URL
   * instead of its parts.
   */
  public boolean installWithUrl (String user, String password,
		  			  String url,
		  			  String system, String index,
		  			  String [] attributes, String [] clob)
  {
    if (_sql == null)
      _sql =  new RunSQL (m_errorHandler);

    _sql.setVerbose (m_verbose);
    m_errorHandler.log ("",
			this.getClass ().getName (), "install");
    m_errorHandler.log ("Persistence installation",
			this.getClass ().getName (), "install");
    m_errorHandler.log ("========================",
			this.getClass ().getName (), "install");
    m_errorHandler.log ("", this.getClass ().getName (), "install");
    
    m_errorHandler.log ("Connection information:",
                        this.getClass ().getName (), "install");
    m_errorHandler.log ("", this.getClass ().getName (), "install");
    
    m_errorHandler.log ("User / Schema: " + user,
                        this.getClass ().getName (), "install");
    m_errorHandler.log ("Password     : ********",
                        this.getClass ().getName (), "install");
    m_errorHandler.log ("JDBC url     : " + url,
                        this.getClass ().getName (), "install");
    
    try
    {
	   // A false result returns false before any script runs; an exception reports and exits with
	   // status 1.
	   if (!_sql.connectWithUrl(user, password, url))
		  return false;
    }
    catch (Exception e)
    {
   	 getErrorHandler ().error (e, this.getClass().getName(), "install");
   	 System.exit(1);
    }

    return install (_sql, system, index, attributes, clob);
  }
  
  /**
   * Runs the DDL and the SQL scripts through an already connected jdbc object
   */

  public boolean install (RunSQL jdbcObject, String system, String index,
			  String [] attributes, String [] clob)
  {
    // Assumes jdbcObject is already connected; nothing here opens or closes the connection.
    m_errorHandler.log ("Tablespace information:",
                        this.getClass ().getName (), "install");
    m_errorHandler.log ("System     : " + system,
			this.getClass ().getName (), "install");
    m_errorHandler.log ("Index      : " + index,
			this.getClass ().getName (), "install");
    // Builds a space-separated list for the log, for example {"A","B"} becomes "A B ". A null
    // array logs as empty.
    String at = "";
    int i;
    if (attributes != null) {
      for (i = 0; i < attributes.length; i++) {
        at += attributes [i] + " ";
      }
    }
    m_errorHandler.log ("Attributes : " + at,
			this.getClass ().getName (), "install");
    at = "";
    if (clob != null) {
      for (i = 0; i < clob.length; i++) {
        at += clob [i] + " ";
      }
    }
    m_errorHandler.log ("Clob       : " + at,
			this.getClass ().getName (), "install");
    m_errorHandler.log ("", this.getClass ().getName (), "install");

    // The DDL commands are derived from the tablespace names given; null arrays and empty names
    // are passed on unchanged.
    GenerateDDL gen = new GenerateDDL ();
    String [] commands =
      gen.getCommands (system, index, attributes, clob, true);

    m_errorHandler.log ("+++++     install/update D  D  L  " +
	"(using GenerateDDL.java)",
	this.getClass ().getName (), "install");
    // Commands run in array order and runPLSQL's result is not checked, so one failing command
    // does not stop the rest.
    for (i = 0; i < commands.length; i++) {
      jdbcObject.runPLSQL (commands [i]);
    }

    m_errorHandler.log ("+++++     install/update " +
                        "(using biberrcs.pls)",
			this.getClass ().getName (), "install");
    // executeSQLFile's boolean result is ignored here and below. A missing or unreadable script is
    // reported through the handler and installation goes on with the next one.
    executeSQLFile ("biberrcs.pls", jdbcObject);

    m_errorHandler.log ("+++++     install/update " +
                        "(using bibcnsts.pls)",
			this.getClass ().getName (), "install");
    executeSQLFile ("bibcnsts.pls", jdbcObject);

    m_errorHandler.log ("+++++     install/update (using bibutils.pls and bibutilb.pls)",
			this.getClass ().getName (), "install");
    executeSQLFile ("bibutils.pls", jdbcObject);
    executeSQLFile ("bibutilb.pls", jdbcObject);

    m_errorHandler.log ("+++++     install/update (using bibacls.pls and bibaclb.pls)",
			this.getClass ().getName (), "install");
    executeSQLFile ("bibacls.pls", jdbcObject);
    executeSQLFile ("bibaclb.pls", jdbcObject);
    
    m_errorHandler.log ("+++++     install/update (using bibcores.pls and bibcoreb.pls)",
			this.getClass ().getName (), "install");
    executeSQLFile ("bibcores.pls", jdbcObject);
    executeSQLFile ("bibcoreb.pls", jdbcObject);

    m_errorHandler.log ("+++++     install/update Associate (using bibascts.pls and " +
                        "bibasctb.pls)",
			this.getClass ().getName (), "install");
    executeSQLFile ("bibascts.pls", jdbcObject);
    executeSQLFile ("bibasctb.pls", jdbcObject);

    m_errorHandler.log ("+++++     install/update S e e d   D a t a " +
                        "(using bibpplt.sql)",
			this.getClass ().getName (), "install");
    executeSQLFile ("bibpplt.sql", jdbcObject);

    m_errorHandler.log ("+++++     install/update (bibexps.pls, bibexpb.pls, "+
                        "bibexpws.pls, bibexpwb.pls)",
			this.getClass ().getName (), "install");
    executeSQLFile ("bibexps.pls", jdbcObject);
    executeSQLFile ("bibexpb.pls", jdbcObject);
    executeSQLFile ("bibexpws.pls", jdbcObject);
    executeSQLFile ("bibexpwb.pls", jdbcObject);
    
    m_errorHandler.log ("+++++     install/update Calcfilter (using bibcalcflts.pls and " +
                        "bibcalcfltb.pls)",
			this.getClass ().getName (), "install");
    executeSQLFile ("bibcalcflts.pls", jdbcObject);
    executeSQLFile ("bibcalcfltb.pls", jdbcObject);
    
    // bibsys.sql runs only while m_systemFolderOn is true, which is the default;
    // setSystemFolderOn(false) before install skips it.
    if (m_systemFolderOn) {
    m_errorHandler.log ("+++++     install/update SYSTEM folder and PUBLIC group (using bibsys.sql)",
        this.getClass ().getName (), "install");
    executeSQLFile ("bibsys.sql", jdbcObject);
    }    

    // validate packages
    m_errorHandler.log ("+++++     Validating all installed packages",
			this.getClass ().getName (), "install");

    // The validation script runs before the query below, so the query sees object statuses after
    // it.
    executeSQLFile("bibvldt.sql", jdbcObject);
    
	try {
	    // LIKE '%BISM%' matches any object name containing BISM; each INVALID match is logged by
	    // name but does not change the result of install.
	    String qry = " select object_name from user_objects where object_name like '%BISM%' and status = 'INVALID'";
		ResultSet rset = jdbcObject.runSQLQuery(qry);

	    // A null result set skips the check without logging anything.
	    if( rset != null ) {
	    	while(rset.next()) {
		    	String object = rset.getString(1);
				m_errorHandler.log ("Package " + object + " is invalid after installation!",
					this.getClass ().getName (), "install");
		    }
		    // closing the query's statement closes its result set too
		    rset.getStatement ().close ();
    	}
    }
    catch (Exception e) {
		m_errorHandler.log ("Failed to validate installed packages.",
		this.getClass ().getName (), "install");
    }
    
    // now lets write the build version number

	String build = "N/A"; // used when the version can't be read
	// If getProperty throws, build stays "N/A", and that value is both logged and inserted below.
	try {
	    build = PersistenceVersionInfo.getProperty (this, "ComponentBuildVersion");
	    
	    m_errorHandler.log ("+++++     install build version number: " + build,
			this.getClass ().getName (), "install");
	}
	catch (Exception e) {
		m_errorHandler.log ("Version number could not be retrieved using value: " + build,
		this.getClass ().getName (), "install");
	}
    
    // A row is inserted on every run with the value read above, or "N/A" if it could not be read.
    jdbcObject.runSQL ("insert into bism_parameters (NAME, VALUE) "
    	+ "values ('ComponentBuildVersion','" + build + "')");
    
    // The commit is sent as its own statement right after the insert.
    jdbcObject.runSQL("commit");
    
    m_errorHandler.log ("+++++     D O N E",
			this.getClass ().getName (), "install");
    // True is returned whenever this line is reached, whatever happened with individual commands,
    // scripts or validation.
    return true;
  }

  /**
   *  Executes the commands of a script resource, each ended by a "/" line.
   */
  public boolean executeSQLFile (String filename, RunSQL jdbcObject)
  {
    // ret turns false only when an exception escapes the read loop. For example, a missing
    // resource makes getResourceAsStream return null, and the InputStreamReader constructor then
    // throws NullPointerException.
    boolean ret = true;
    String thisLine;

    // Holds the text of the command being collected until its terminating "/" line.
    StringBuffer stuff = new StringBuffer (1000);
    char lineFeed = (char) 10;

    // read the file
    int numberOfLines = 0;

    // The resource is looked up relative to the package of the jdbcObject's runtime class, not
    // this class. The reader is closed when the file is done or fails.
    try (BufferedReader in =
	new BufferedReader (new InputStreamReader (jdbcObject.getClass ().getResourceAsStream (filename))))
    {
      // Lines are read one at a time and tested after trimming, so indentation does not affect the
      // filters below.
      while ((thisLine = in.readLine ()) != null)
      {
	// Lines are dropped if they are blank or start with "--". Lines starting, case-insensitively,
	// with show, rem, whenever, exit; or set verify off are also dropped, so such client
	// directives never reach the database.
	if (!thisLine.trim ().startsWith ("--") &&
	    !thisLine.trim ().toLowerCase ().startsWith ("show") &&
	    !thisLine.trim ().toLowerCase ().equals ("") &&
      !thisLine.trim ().toLowerCase ().startsWith ("rem") &&
      !thisLine.trim ().toLowerCase ().startsWith ("whenever") &&
      !thisLine.trim ().toLowerCase ().startsWith ("exit;") &&
      !thisLine.trim ().toLowerCase ().startsWith ("set verify off"))
	{
	  // A line holding only "/" ends a command: buffered text runs if it is not blank, then the
	  // buffer restarts. Text after the last "/" is never executed.
	  if (thisLine.trim ().equals ("/") )
	  {
	    if (!stuff.toString ().trim ().equals (""))
	    {
	      // runPLSQL's result is not checked, so reading continues after a failed command.
	      jdbcObject.runPLSQL (stuff.toString ());
	    }
	    stuff = new StringBuffer (1000);
	  }
	  else
	  {
	    // numberOfLines counts kept lines across the whole file, not per command. For lines "A",
	    // "/", "B" the commands become "A" and a line feed followed by "B". The leading line feed
	    // only matters to the blank check, which trims it.
	    if (numberOfLines != 0)
	      stuff.append (lineFeed);

	    numberOfLines ++;
	    stuff.append (thisLine);
	  }
	}
	
      }

    }
    catch (Exception e)
    {
      // Reports through m_errorHandler rather than the handler returned by getErrorHandler; both
      // are the same field.
      m_errorHandler.error (e, this.getClass ().getName (), "executeSQLFile");
      ret = false;
    }

    return ret;
  }

  
  /**
   * Command line entry point
   */
  public static void main (String args [])
  {
	// Prints a banner with release description and build version before parsing any arguments.
	System.out.println("bi_installcatalog: " +
				VersionInfo.getProperty(InstallPersistence.class, "ReleaseDescription") +
				" (" + VersionInfo.getProperty(InstallPersistence.class, "ComponentBuildVersion") + ")");

    LocaleHelper lh = new LocaleHelper
      ("oracle.dss.persistence.resource.PersistenceServerBundle");

    // Declares the accepted option names, which match those shown in the usage text; the usage
    // text is printed when evaluation fails.
    EvaluateArguments ea = new EvaluateArguments(
  	  		args,
  			new String [] { "s", "h", "po", "sid", "j", "ts", "ti", "ta", "tc", "v" },
  			new boolean [] { false, false, false, false, false, false, false, false, false, true},
  			new boolean [] { false, false, false, false, false, false, false, false, false, false},
  			-3,
  			"Usage: java oracle.dss.persistence.storagemanager.bi.scripts.InstallPersistence " +
  			"username password " +
  			"[servicename]|[-h hostname -po portnumber -sid sid] [-j oci8|thin] " +
  			"[-ts system_tablespace] [-ti index_tablespace] " +
  			"[-ta attributes_tablespace1;a_t2;..;a_tn] " +
  			"[-tc clob_tablespace1;c_t2;..;c_tn] " +
  			"[-v(erbose)]",
  			lh);

    // Invalid arguments print the evaluator's error text and end the process with status 1.
    if (ea.evaluate() == false)
    {
      System.out.println (ea.getErrorText());
      System.exit(1);
    }

    Hashtable options = ea.getOptions();

    // The driver type defaults to "oci8" unless -j supplies another value.
    String type = "oci8";

    if (options.containsKey("j"))
    {
      type = (String) options.get ("j");
    }

    // Counts raw args, option tokens included. Because && binds tighter than ||, oci8 needs at
    // least 3 and thin at least 4; any other type passes this test.
    if (type.equals ("oci8") && args.length < 3 ||
	type.equals ("thin") && args.length < 4)
    {
      // The message text comes from the resource bundle under that key.
      System.out.println (lh.getBundle().getString ("14443"));
      System.exit(1);
    }

    // get tablespace info
    String system = EMPTY_STRING;
    String index = EMPTY_STRING;
    String attributes [] = null;
    String clob [] = null;

    if (options.containsKey("ts"))
      system = (String) options.get ("ts");

    // index tablespace
    if (options.containsKey("ti"))
      index = (String) options.get ("ti");

    // attributes tablespaces
    if (options.containsKey("ta"))
    {
      // Splits the -ta value on ";", so "ts1;ts2" gives {"ts1","ts2"}. StringTokenizer drops empty
      // tokens, so "a;;b" gives two entries.
      StringTokenizer strtok = new StringTokenizer
	((String) options.get ("ta"), ";");
      attributes = new String [strtok.countTokens ()];
      int p = 0;
      while (strtok.hasMoreTokens ())
	attributes [p ++] = strtok.nextToken ();
    }

    // clob tablespaces
    if (options.containsKey("tc"))
    {
      // Same splitting as for -ta, applied to the -tc value.
      StringTokenizer strtok = new StringTokenizer
	((String) options.get ("tc"), ";");
      clob = new String [strtok.countTokens ()];
      int p = 0;
      while (strtok.hasMoreTokens ())
	clob [p ++] = strtok.nextToken ();
    }

    // A fresh instance with itself as error handler and no RunSQL yet, so install creates one.
    InstallPersistence perz = new InstallPersistence ();
    // if tracing on
    if (options.containsKey("v"))
    {
      System.out.println ("Verbose is set");
      perz.setVerbose (true);
    }

    String [] arguments = ea.getArguments();
    // Host, port and SID take precedence: all three options plus at least user and password select
    // this path regardless of -j.
    if ( (options.containsKey("h") && options.containsKey("po") && options.containsKey("sid")) &&
    		arguments.length >= 2 )
    {
      // The boolean result of install is ignored, so main ends normally even when install returns
      // false.
      perz.install (arguments [0], arguments [1],
        	     	  (String)options.get("h"), (String)options.get("po"),
                    (String)options.get("sid"), type,
        	     	  system, index, attributes, clob);
    }
    else if ( type.equals("oci8") && arguments.length >= 3 )
    {
      // The service-name path is only offered for oci8 and needs a third positional argument; thin
      // without -h/-po/-sid falls through to the usage message.
      perz.install (arguments [0], arguments [1], arguments [2], type,
        		    system, index, attributes, clob);
    }
    else
    {
      System.out.println (lh.getBundle().getString ("14443"));
      System.exit(1);
    }
  }

  // constants
  private final static String EMPTY_STRING = "";

  // debug stuff
  public void setVerbose (boolean verbose)
  { m_verbose = verbose; }

  public boolean isVerbose ()
  { return m_verbose; }

  /**
   * Read by trace and copied into the RunSQL at the start of each connecting install.
   */
  boolean m_verbose = false;

  /**
   * Unlike the constructor, this setter has no fallback, so it stores whatever handler is passed.
   */
  public void setErrorHandler (ErrorHandler handler)
  { m_errorHandler = handler; }

  public ErrorHandler getErrorHandler ()
  { return m_errorHandler; }

  /////////////////////////////////////////////////////////////
  //
  // error handling
  //
  ErrorHandler m_errorHandler;

  /**
   * The default handler prints only the message, without a stack trace, and ignores the class and
   * method names.
   */
  public void error (Throwable tErr, String className,
		     String functionName)
  {
    System.out.println (tErr.getMessage ());
  }

  public void log (String msg, String className, String functionName)
  {
    System.out.println (msg);
  }

  /**
   * Trace output appears only while verbose is set; log and error always print.
   */
  public void trace (String msg, String className, String functionName)
  {
    if (m_verbose)
      System.out.println (msg);
  }

  // an accessible _sql object that can be used
  // to set a connection
  RunSQL _sql = null;
  /**
   * Exposes the shared RunSQL, for example to run further statements on the connection after
   * install.
   */
  public RunSQL getRunSQL() { return _sql; }
  /**
   * A RunSQL set here is reused by the connecting install methods, which still call connect on it.
   * install(RunSQL, ...) can instead take an already-connected object directly.
   */
  public void setRunSQL( RunSQL sql ) { _sql = sql; }
  //
  Connection m_connection;

  // if false then System folder will not be created
  boolean m_systemFolderOn = true;
  /**
   * Must be set before install to decide whether bibsys.sql runs.
   */
  public void setSystemFolderOn (boolean systemFolderOn) {
    m_systemFolderOn = systemFolderOn;
  }
  public boolean isSystemFolderOn () {
    return m_systemFolderOn;
  }
}
