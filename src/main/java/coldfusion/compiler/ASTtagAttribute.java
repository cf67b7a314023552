package coldfusion.compiler;

/**
 * An attribute of a tag; its value is its one child.
 */
public class ASTtagAttribute extends Node
{
	private String name;

	public ASTtagAttribute(String name, ExprNode value)
	{
		super(JJTTAGATTRIBUTE);
		this.name = name;
		setRuntimeValue(value);
	}

	public String getName()
	{
		return name;
	}

	public Node getValueNode()
	{
		return jjtGetChild(0);
	}

	/**
	 * The value the attribute has at run time in place of the one written, such as the variable
	 * an initializer was moved into.
	 */
	public void setRuntimeValue(ExprNode value)
	{
		jjtAddChild(value, 0);
	}
}
