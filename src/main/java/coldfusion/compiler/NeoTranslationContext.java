package coldfusion.compiler;

import coldfusion.jsp.JSTTagInfo;
import coldfusion.tagext.validation.CFMLTagLibrary;

import java.util.HashSet;

import javax.servlet.jsp.tagext.TagInfo;

/**
 * What the translation of one page into one class knows and counts.
 */
public class NeoTranslationContext
{
	private String className;
	Class baseClass;
	HashSet pageVariables = new HashSet();
	private HashSet importPrefixes = new HashSet();
	private int tempCounter, tagCount, implicitArrayStructCount;

	/**
	 * @param className the name of the class generated for the page, such as "a.b.C"
	 */
	public NeoTranslationContext(String className)
	{
		this.className = className;
	}

	public String getClassName()
	{
		return className;
	}

	public void setBaseClass(Class baseClass)
	{
		this.baseClass = baseClass;
	}

	/**
	 * The generated class gets a field for each declared page variable.
	 */
	public void declarePageVariable(String name)
	{
		pageVariables.add(name);
	}

	/**
	 * The page imports tags under this prefix (cfimport).
	 */
	public void declareImportPrefix(String prefix)
	{
		importPrefixes.add(prefix.toLowerCase());
	}

	// Each counter gives 1, 2, 3, ... over the page.

	public int getTempCounter()
	{
		return ++tempCounter;
	}

	public int getTagCount()
	{
		return ++tagCount;
	}

	public int getImplicitArrayStructCount()
	{
		return ++implicitArrayStructCount;
	}

	/**
	 * The server's own tags, cf_ and cfa_ custom tags, and tags under a prefix the page imports.
	 */
	public boolean isKnownTag(String tagName)
	{
		String name = tagName.toLowerCase();
		int colon = name.indexOf(':');
		return CFMLTagLibrary.isCFTag(name) || name.startsWith("cf_") || name.startsWith("cfa_")
			|| (colon > 0 && importPrefixes.contains(name.substring(0, colon)));
	}

	/**
	 * A custom or imported tag gets a JSTTagInfo: its template is found at run time. Null for an
	 * unknown tag.
	 */
	public TagInfo getTagInfo(String tagName)
	{
		if (CFMLTagLibrary.isCFTag(tagName))
			return CFMLTagLibrary.getTagInfo(tagName);
		return isKnownTag(tagName) ? new JSTTagInfo(tagName) : null;
	}
}
