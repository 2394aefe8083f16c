package oracle.dss.persistence;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Evaluates the command line of a script: options ("-name", with a value in the next word unless
 * the option is a flag) and positional arguments, in any order.
 */
public class EvaluateArguments
{
  private String[] m_args;
  private String[] m_names;
  private boolean[] m_flags;
  private boolean[] m_required;
  private int m_count;
  private String m_usage;

  private Hashtable m_options = new Hashtable();
  private String[] m_arguments = new String[0];
  private String m_errorText;

  /**
   * @param args the command line
   * @param names the option names, without the leading "-"
   * @param flags for each option, true where it takes no value
   * @param required for each option, true where it must be given
   * @param count the number of positional arguments: exactly this many when positive, at most
   *        -count when negative, none when 0
   * @param usage the usage text, already in the language of the bundle of lh
   * @param lh the locale helper of the script
   */
  public EvaluateArguments(String[] args, String[] names, boolean[] flags, boolean[] required,
                           int count, String usage, LocaleHelper lh)
  {
    m_args = args;
    m_names = names;
    m_flags = flags;
    m_required = required;
    m_count = count;
    m_usage = usage;
  }

  /**
   * @return true if the command line fits; else getErrorText says why
   */
  public boolean evaluate()
  {
    m_options = new Hashtable();
    Vector arguments = new Vector();
    for (int i = 0; i < m_args.length; i++)
    {
      if (!m_args[i].startsWith("-"))
      {
        arguments.addElement(m_args[i]);
        continue;
      }
      int o = indexOf(m_args[i].substring(1));
      if (o < 0)
        return fail("Unknown option " + m_args[i]);
      if (m_flags[o])
        m_options.put(m_names[o], Boolean.TRUE);
      else if (i + 1 < m_args.length)
        m_options.put(m_names[o], m_args[++i]);
      else
        return fail("Option " + m_args[i] + " needs a value");
    }
    for (int o = 0; o < m_names.length; o++)
    {
      if (m_required[o] && !m_options.containsKey(m_names[o]))
        return fail("Option -" + m_names[o] + " is required");
    }
    int n = arguments.size();
    if (m_count >= 0 ? n != m_count : n > -m_count)
      return fail("Wrong number of arguments: " + n);
    m_arguments = (String[]) arguments.toArray(new String[n]);
    m_errorText = null;
    return true;
  }

  private int indexOf(String name)
  {
    for (int o = 0; o < m_names.length; o++)
    {
      if (m_names[o].equals(name))
        return o;
    }
    return -1;
  }

  private boolean fail(String fault)
  {
    m_errorText = fault + "\n" + m_usage;
    return false;
  }

  /**
   * @return the fault found by the last evaluate, followed by the usage; null after a success
   */
  public String getErrorText()
  {
    return m_errorText;
  }

  /**
   * @return the options given: name to value, or to Boolean.TRUE for a flag
   */
  public Hashtable getOptions()
  {
    return m_options;
  }

  /**
   * @return the positional arguments, in their order
   */
  public String[] getArguments()
  {
    return m_arguments;
  }
}
