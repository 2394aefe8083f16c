package oracle.dss.datautil;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * A dimension member with its hierarchy and level. Its text form is the XML element
 * <code>&lt;DimensionMember member="…" id="…" hierarchy="…" level="…"/&gt;</code>, member required.
 */
public class DimensionMember
{
  private String m_member;
  private String m_id;
  private String m_hierarchy;
  private String m_level;

  public DimensionMember(String member, String id, String hierarchy, String level)
  {
    m_member = member;
    m_id = id;
    m_hierarchy = hierarchy;
    m_level = level;
  }

  /**
   * @return the member of the text form, or null for null text
   * @throws Exception when the text is not such an element
   */
  public static DimensionMember getDimensionMember(String text) throws Exception
  {
    if (text == null)
      return null;
    DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
    builder.setErrorHandler(new DefaultHandler());
    Element e = builder.parse(new InputSource(new StringReader(text))).getDocumentElement();
    if (!"DimensionMember".equals(e.getTagName()) || !e.hasAttribute("member"))
      throw new IllegalArgumentException("Not a dimension member: " + text);
    return new DimensionMember(e.getAttribute("member"), attribute(e, "id"), attribute(e, "hierarchy"),
      attribute(e, "level"));
  }

  private static String attribute(Element e, String name)
  {
    return e.hasAttribute(name) ? e.getAttribute(name) : null;
  }

  public String getDimMemberID()
  {
    return m_member;
  }

  public String getID()
  {
    return m_id;
  }

  public String getHierarchyID()
  {
    return m_hierarchy;
  }

  public String getLevelID()
  {
    return m_level;
  }
}
