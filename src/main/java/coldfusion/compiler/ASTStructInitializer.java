package coldfusion.compiler;

import java.util.Arrays;
import java.util.Vector;

/**
 * {k: v, ...}: its children are the colon operators of the entries.
 */
public class ASTStructInitializer extends ArrayStructInitializer
{
	public ASTStructInitializer()
	{
		super(JJTSTRUCTINITIALIZER);
	}

	public Vector getInitializers()
	{
		return children == null ? new Vector() : new Vector(Arrays.asList(children));
	}
}
