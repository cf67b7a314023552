package coldfusion.compiler;

/**
 * A function defined with the cffunction tag.
 */
public class ASTcffunction extends ASTfunctionDefinition
{
}
