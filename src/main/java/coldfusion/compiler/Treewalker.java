package coldfusion.compiler;

/**
 * Runs a pass over a tree.
 */
public class Treewalker
{
	/**
	 * preTransform on the way down, then the walk of each child of what it returned, then
	 * transform. Each result stands where its node stood. The walk goes on after the place where
	 * a child's result stands, so that statements a pass inserts before it are not walked again.
	 */
	public static Node postorder(Node n, TreeTransformer t)
	{
		Node r = t.preTransform(n);
		for (int i = 0; i < r.jjtGetNumChildren(); i++)
		{
			Node child = r.children[i];
			r.jjtAddChild(child, i);
			Node result = postorder(child, t);
			int at = result.siblingSequence;
			if (result.jjtGetParent() != r || at >= r.jjtGetNumChildren() || r.children[at] != result)
				r.jjtAddChild(result, child.siblingSequence);
			i = result.siblingSequence;
		}
		return t.transform(r);
	}
}
