package coldfusion.compiler;

/**
 * Assignments of implicit array and struct initializers.
 */
public class ImplicitInitializerTransformer
{
	/**
	 * Whether the assignment's value is an implicit array or struct initializer.
	 */
	public static boolean isInitNodeReqd(ASTcfscriptStatement stmt)
	{
		return stmt.getNamedAttribute("RVAL") instanceof ArrayStructInitializer;
	}

	/**
	 * Readies such an assignment and returns it. The code generator builds the array or struct
	 * from the initializer where it stands, so nothing in it has to move.
	 */
	public static Node pretransformInitializer(ASTcfscriptStatement stmt)
	{
		return stmt;
	}
}
