package coldfusion.compiler;

/**
 * A pass over the tree, run by Treewalker. Each method returns the node that is to stand where
 * its argument stood.
 */
public interface TreeTransformer
{
	Node preTransform(Node n);

	Node transform(Node n);
}
