package coldfusion.compiler;

/**
 * A field of the class generated for the page, such as a declared page variable.
 */
public class InstanceFieldReference extends ExprNode
{
	String name;
	/** One field for all instances of the page. */
	boolean isStatic;

	public InstanceFieldReference(Node parent, String name)
	{
		super(JJTINSTANCEFIELDREFERENCE);
		jjtSetParent(parent);
		parser = parent.parser;
		this.name = name;
	}
}
