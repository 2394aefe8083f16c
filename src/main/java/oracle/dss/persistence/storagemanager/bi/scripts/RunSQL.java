package oracle.dss.persistence.storagemanager.bi.scripts;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

import oracle.dss.bicontext.BICannotProceedException;
import oracle.dss.persistence.PSRUtilities;
import oracle.dss.util.ErrorHandler;
import oracle.jdbc.OracleDriver;
import oracle.jdbc.OracleStatement;

/**
 * This class is responsible for running SQL queries against a given schema.
 */

public class RunSQL implements ErrorHandler {

  /**
   * Every run method uses this connection. It is null until a connect method succeeds, unless the
   * two-argument constructor supplied it.
   */
  Connection m_conn;
  Statement m_st;
  CallableStatement m_cst;
  OracleStatement m_ost;

  String m_log;

  boolean m_verbose = false;

  ErrorHandler m_errorHandler;
  String m_rdbmsLineSeparator = new String(new char[] {'\n'});

  static Class m_bundleClass = null;
  static
  {
    try
    {
      // If the bundle class cannot be loaded, the failure is ignored and m_bundleClass stays null.
      // It is still passed to every BICannotProceedException built below.
      m_bundleClass = Class.forName("oracle.dss.persistence.resource.PersistenceServerBundle");
    }
    catch (Exception e)
    {
    }
  }

  public RunSQL()
  {
    // With no handler given, this object handles its own messages. Errors and log messages always
    // go to System.out; traces go there only when verbose.
    m_errorHandler = this;
  }

  public RunSQL(ErrorHandler errorHandler, Connection conn)
  {
    m_conn = conn;
    m_errorHandler = errorHandler;
  }

  public RunSQL(ErrorHandler errorHandler)
  {
    // No connection is set here, so a connect method must succeed before any run method is called.
    m_errorHandler = errorHandler;
  }

  public static void main(String[] args)
  {
    RunSQL app = new RunSQL();
    try
    {
      // Arguments are username, password and service name, in that order, and connect through the
      // oci8 driver. Fewer than three arguments throws ArrayIndexOutOfBoundsException, which is
      // reported through error().
      app.connect(args[0], args[1], args[2]);
      if(!app.runSQL("select * from bism_subjects"))
      {
        System.out.println(app.m_log);
      }
    }
    catch (Exception e)
    {
      app.error(e, app.getClass().getName(), "main");
    }
  }

  /**
   * Runs the SQL command passed in sqlText.
   * @param sqlText the SQL command
   * @return true for prefect operation, otherwise false
   */
  public boolean runSQL(String sqlText)
  {
    boolean theReturn = true;

    m_errorHandler.trace("Executing: " + sqlText, this.getClass().getName(),
      "runPLSQL");

    try
    {
      m_st = m_conn.createStatement();
      m_st.execute(sqlText);
      m_st.close();
    }
    catch (Exception e)
    {
      theReturn = false;
      m_log = e.getMessage();

      // Any failure makes this call return false. Errors whose message begins with one of these
      // ORA- codes are only traced, so they stay silent unless verbose mode is on.
      if (e.getMessage().startsWith("ORA-04043") ||
        e.getMessage().startsWith("ORA-00942") ||
        e.getMessage().startsWith("ORA-01418") ||
        e.getMessage().startsWith("ORA-02289") ||
        e.getMessage().startsWith("ORA-00001")
        )
      {
        m_errorHandler.trace(e.getMessage(), this.getClass().getName(),
          "runSQL");
        m_errorHandler.trace("Error occured executing command:",
          this.getClass().getName(), "connect");

        m_errorHandler.trace(sqlText, this.getClass().getName(), "connect");
      }
      else
      {
        m_errorHandler.error(e, this.getClass().getName(),
          "runSQL");
        m_errorHandler.log("Error occured executing command:",
                           this.getClass().getName(), "connect");
        m_errorHandler.log(sqlText, this.getClass().getName(), "connect");
      }
      try
      {
        // Close again after a failure; close errors, including a null m_st, are ignored.
        m_st.close();
      }
      catch (Exception e1)
      {
        // nothing
      }
    }

    return theReturn;
  }

  /**
   * Runs the SQL query passed in sqlText.
   * @param sqlText the SQL query
   * @return the result set, or null on error
   */
  public ResultSet runSQLQuery(String sqlText)
  {
    ResultSet theReturn = null;

    m_errorHandler.trace("Executing: " + sqlText, this.getClass().getName(),
      "runPLSQL");

    try
    {
      m_st = m_conn.createStatement();
      // The statement stays open on success because closing it would also close the returned
      // ResultSet. The caller must close it.
      theReturn = m_st.executeQuery(sqlText);
    }
    catch (Exception e)
    {
      m_errorHandler.error(e, this.getClass().getName(),
        "runSQL");
      m_errorHandler.log("Error occured executing command:",
                         this.getClass().getName(), "connect");
      m_errorHandler.log(sqlText, this.getClass().getName(), "connect");

      try
      {
        m_st.close();
      }
      catch (Exception e1)
      {
        // nothing
      }
    }

    return theReturn;
  }

  /**
   * Runs the PLSQL command passed in sqlText.
   * @param sqlText the PLSQL command
   * @return the result of the execution; true for ignorable errors,
   * false for other errors
   */
  public boolean runPLSQL(String sqlText)
  {
    m_errorHandler.trace("Executing: " + sqlText, this.getClass().getName(),
      "runPLSQL");

    boolean tempReturn = true;

    try
    {
      m_cst = m_conn.prepareCall(sqlText);
      // Success returns true, whether or not the call produces a result set.
      m_cst.execute();
      m_cst.close();
    }
    catch (Exception e)
    {
      // Unlike in runSQL, an error starting with one of these codes counts as success here.
      if (e.getMessage().startsWith("ORA-04043") ||
        e.getMessage().startsWith("ORA-00942") ||
        e.getMessage().startsWith("ORA-01418") ||
        e.getMessage().startsWith("ORA-02289") ||
        e.getMessage().startsWith("ORA-00001")
        )
      {
        m_errorHandler.trace(e.getMessage(), this.getClass().getName(),
          "runPLSQL");
        m_errorHandler.trace("Error occured executing command:",
          this.getClass().getName(), "connect");

        m_errorHandler.trace(sqlText, this.getClass().getName(), "connect");
        tempReturn = true;
      }
      else
      {
        tempReturn = false;
        m_errorHandler.error(e, this.getClass().getName(),
          "runPLSQL");
        m_errorHandler.log("Error occured executing command:",
                           this.getClass().getName(), "connect");
        m_errorHandler.log(sqlText, this.getClass().getName(), "connect");
      }
      try
      {
        m_cst.close();
      }
      catch (Exception e1)
      {
        // nothing
      }
    }

    return tempReturn;
  }

  /**
   * Connect to the target database
   * @param username username
   * @param password password
   * @param servicename servicename
   * @return true if sucessfull
   * @throws BICannotProceedException if the connection fails
   */
  public boolean connect(String username, String password, String servicename)
                                                    throws BICannotProceedException
  {
    // Defaults to the oci8 driver.
    return connect(username, password, servicename, "oci8");
  }

  /**
   * Connect to the target database
   * @param username username
   * @param password password
   * @param servicename servicename
   * @param driverType type of the jdbc thin or oci8 driver
   * @return true if sucessfull
   * @throws BICannotProceedException if the connection fails
   */
  public boolean connect(String username, String password, String servicename, String driverType)
                                                    throws BICannotProceedException
  {
    boolean theReturn = true;
    try
    {
      m_errorHandler.trace("Connecting with username: " + username +
                           ", password: ****, servicename: " +
                           servicename, this.getClass().getName(), "connect");
      DriverManager.registerDriver(new OracleDriver());
      // Example: driverType "thin" and servicename "db1" give "jdbc:oracle:thin:@db1".
      m_conn = DriverManager.getConnection("jdbc:oracle:" + driverType + ":@" +
                                           servicename,
                                           username, password);
      m_errorHandler.trace("Connecting successfull",
                           this.getClass().getName(), "connect");
    }
    catch (SQLException e)
    {
      String fError = e.getLocalizedMessage();

      // An error code of 0 keeps the whole localized message. Otherwise the text is reduced to
      // "ORA-" plus five characters, so "ORA-12345: text" becomes "ORA-12345". A message without
      // that prefix is rebuilt from the padded error code.
      if (e.getErrorCode() != 0)
      {
        if(!fError.startsWith("ORA-"))
          fError = "ORA-" + PSRUtilities.padString(Integer.toString(e.getErrorCode()), '0', 5);
        else
          fError = fError.substring(0, 9);
      }

      throw new BICannotProceedException(m_bundleClass, "14445",
                                         new Object[]{fError}, e);
    }
    catch (Throwable t)
    {
      // Any other Throwable, including Errors, is wrapped under a separate message key with no
      // error text.
      throw new BICannotProceedException (m_bundleClass, "14442", null, t);
    }
    return theReturn;
  }

  /**
   * Connect to the target database
   * @param username username
   * @param password password
   * @param host -- The IP or name of the hostname.
   * @param port -- The TNS port number.
   * @param sid -- The SID.
   * @param driverType -- The driver type: thin, oci
   * @return true if sucessfull
   * @throws BICannotProceedException if the connection fails
   */
  public boolean connect(String username, String password, String host, String port, String sid, String driverType)
  throws BICannotProceedException
  {
      boolean theReturn = true;
    try
    {
      m_errorHandler.trace("Connecting with username: " + username +
          ", password: ****, jdbc driver: " + driverType +
          ", host: " + host + ", port number: " + port + ", sid: " + sid, this.getClass().getName(), "connect");

      DriverManager.registerDriver(new OracleDriver());
      // Example: host "dbhost", port "1521" and sid "db1" give
      // (DESCRIPTION=(ADDRESS=(HOST=dbhost)(PROTOCOL=tcp)(PORT=1521))(CONNECT_DATA=(SID=db1))).
      String fDescription =
          "(DESCRIPTION=(ADDRESS=(HOST=" + host + ")" +
          "(PROTOCOL=tcp)" + "(PORT=" + port + "))" +
          "(CONNECT_DATA=(SID=" + sid + ")))";
      m_conn = DriverManager.getConnection("jdbc:oracle:" + driverType + ":@" +
          fDescription,
          username, password);
      m_errorHandler.trace("Connecting successfull",
          this.getClass().getName(), "connect");
    }
    catch (SQLException e)
    {
      // Same reduction as the service-name connect. Unlike there, only SQLException is wrapped, so
      // other exceptions propagate as thrown.
      String fError = e.getLocalizedMessage();

      if (e.getErrorCode() != 0)
      {
        if(!fError.startsWith("ORA-"))
          fError = "ORA-" + PSRUtilities.padString(Integer.toString(e.getErrorCode()), '0', 5);
        else
          fError = fError.substring(0, 9);
      }

      throw new BICannotProceedException(m_bundleClass, "14445",
                                         new Object[]{fError}, e);
    }
    return theReturn;
  }

  /**
   * Connect to the target database
   * @param username username
   * @param password password
   * @param host -- The IP or name of the hostname.
   * @param port -- The TNS port number.
   * @param sid -- The SID.
   * @param driverType -- The driver type: thin, oci
   * @param bSysdba -- Whether to log on as sysdba.
   * @return true if sucessfull
   * @throws BICannotProceedException if the connection fails
   */
  public boolean connect(String username, String password, String host, String port, String sid, String driverType, boolean bSysdba)
  throws BICannotProceedException
  {
      boolean theReturn = true;
    try
    {
      m_errorHandler.trace("Connecting with username: " + username +
          ", password: ****, jdbc driver: " + driverType +
          ", host: " + host + ", port number: " + port + ", sid: " + sid, this.getClass().getName(), "connect");

      DriverManager.registerDriver(new OracleDriver());
      String fDescription =
          "(DESCRIPTION=(ADDRESS=(HOST=" + host + ")" +
          "(PROTOCOL=tcp)" + "(PORT=" + port + "))" +
          "(CONNECT_DATA=(SID=" + sid + ")))";

      // Credentials go through Properties so that internal_logon can be added. Properties rejects
      // null values, so a null username or password throws NullPointerException, and that
      // exception is not wrapped.
      Properties p = new Properties();
      p.put("user", username);
      p.put("password", password);
      if (bSysdba) {
    	  p.put("internal_logon", "sysdba");
      }


      m_conn = DriverManager.getConnection("jdbc:oracle:" + driverType + ":@" +
    		  fDescription, p);
      m_errorHandler.trace("Connecting successfull",
          this.getClass().getName(), "connect");
    }
    catch (SQLException e)
    {
      String fError = e.getLocalizedMessage();

      if (e.getErrorCode() != 0)
      {
        if(!fError.startsWith("ORA-"))
          fError = "ORA-" + PSRUtilities.padString(Integer.toString(e.getErrorCode()), '0', 5);
        else
          fError = fError.substring(0, 9);
      }

      throw new BICannotProceedException(m_bundleClass, "14445",
                                         new Object[]{fError}, e);
    }
    return theReturn;
  }

  /**
   * Connect to the target database
   * @param username username
   * @param password password
   * @param url --jdbc url
   * @return true if sucessfull
   * @throws BICannotProceedException if the connection fails
   */
  public boolean connectWithUrl(String username, String password, String url)
  throws BICannotProceedException
  {
    boolean theReturn = true;
    try
    {
      m_errorHandler.trace("Connecting with username: " + username +
				   ", password: ****,  jdbc url: " +
				   url, this.getClass().getName(), "connect");

      DriverManager.registerDriver(new OracleDriver());
      m_conn = DriverManager.getConnection(url,
                                           username, password);
      m_errorHandler.trace("Connecting successful",
        this.getClass().getName(), "connect");
    }
    catch (SQLException e)
    {
		// The stack trace goes to standard error before wrapping, whatever error handler is set.
		e.printStackTrace();

		String fError = e.getLocalizedMessage();

		if (e.getErrorCode() != 0)
		{
			if(!fError.startsWith("ORA-"))
			fError = "ORA-" + PSRUtilities.padString(Integer.toString(e.getErrorCode()), '0', 5);
			else
			fError = fError.substring(0, 9);
		}

		throw new BICannotProceedException(m_bundleClass, "14445",
										 new Object[]{fError}, e);
	}

	return theReturn;
  }

  /**
   * Disconnects the handle
   */
  public void disConnect()
  {
    try
    {
      // Does nothing when never connected or already closed; close failures are ignored.
      if (m_conn != null && !m_conn.isClosed())
      {
        m_conn.close();
      }
    }
    catch (Exception e)
    {
      // nothing
    }
  }

  public void setVerbose(boolean verbose)
  {
    m_verbose = verbose;
  }

  public boolean isVerbose()
  {
    return m_verbose;
  }

  /* (non-Javadoc)
   * @see oracle.dss.util.ErrorHandler#error(java.lang.Throwable, java.lang.String, java.lang.String)
   */
  public void error(Throwable throwable, String className, String methodName)
  {
    // Only the message is printed, not the stack trace.
    System.out.println(throwable.getMessage());
  }

  /* (non-Javadoc)
   * @see oracle.dss.util.ErrorHandler#log(java.lang.String, java.lang.String, java.lang.String)
   */
  public void log(String message, String className, String methodName)
  {
    System.out.println(message);
  }

  /* (non-Javadoc)
   * @see oracle.dss.util.ErrorHandler#trace(java.lang.String, java.lang.String, java.lang.String)
   */
  public void trace(String message, String className, String methodName)
  {
    // Traces print only in verbose mode, whereas log messages always print.
    if(m_verbose)
    {
      System.out.println(message);
    }
  }
}
