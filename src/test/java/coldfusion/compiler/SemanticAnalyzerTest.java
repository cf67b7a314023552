/*
 * Unit tests of SemanticAnalyzer, each asserting on the tree the pass rewrote and on the shared
 * NeoTranslationContext. The helpers build pages, tags whose attributes are literals or
 * expressions, script statements by type number, function definitions and runtime calls.
 * assertHoistedBefore checks the common shape left when an array or struct initializer is moved
 * into a variable of its own. JUnit creates a new instance for each test method, so the context
 * and parser fields start fresh in every test, while walks within one test share them.
 */
package coldfusion.compiler;

import static org.junit.Assert.*;

import coldfusion.jsp.JSTTagInfo;
import coldfusion.runtime.CFComponent;
import coldfusion.runtime.CFInterface;
import coldfusion.runtime.RWLock;
import coldfusion.tagext.lang.CustomTag;
import coldfusion.tagext.lang.ImportedTag;
import coldfusion.tagext.validation.CFMLTagLibrary;

import java.util.Collections;
import java.util.HashMap;

import javax.servlet.jsp.tagext.BodyTagSupport;

import org.junit.Test;

/**
 * Each test builds the tree the parser would give for a page and runs the pass over it.
 */
public class SemanticAnalyzerTest implements cfml40TreeConstants
{
	/**
	 * The class name a.b.C shows up, with its dots turned to underscores, in generated names such
	 * as _cffunccfthread_a_b_C1.
	 */
	private NeoTranslationContext tc = new NeoTranslationContext("a.b.C");
	/**
	 * Every node built here points at this one parser, so a flag set on it, such as interfaceFile,
	 * applies to every later walk in the same test.
	 */
	private CFMLParserBase parser = new CFMLParserBase();

	private Node walk(Node root)
	{
		// Each walk gets a new analyzer but the same tc, so a second walk in a test sees what the
		// first left there.
		return Treewalker.postorder(root, new SemanticAnalyzer(tc));
	}

	private static Node add(Node parent, Node... children)
	{
		// Each child is appended at the current child count, so children keep the order of the
		// arguments.
		for (int i = 0; i < children.length; i++)
			parent.jjtAddChild(children[i], parent.jjtGetNumChildren());
		return parent;
	}

	private ASTstart page(Node... statements)
	{
		ASTstart root = new ASTstart();
		root.parser = parser;
		return (ASTstart)add(root, statements);
	}

	/**
	 * A token that starts and ends on one line; that line is what errors report, as
	 * IllegallyNestedFunctionException.currentToken does.
	 */
	private static Token token(String image, int line)
	{
		Token t = new Token();
		t.image = image;
		t.beginLine = t.endLine = line;
		return t;
	}

	private static ASTliteral lit(Object value)
	{
		return new ASTliteral(value, new Node(0));
	}

	private static ASTsimpleVariableReference var(String name)
	{
		return new ASTsimpleVariableReference(token(name, 1));
	}

	// Attribute values are strings, or expressions as they are.
	private TagNode tag(TagNode tag, Object... namesAndValues)
	{
		tag.parser = parser;
		tag.endToken = token(">", 3);
		for (int i = 0; i < namesAndValues.length; i += 2)
		{
			Object value = namesAndValues[i + 1];
			// An expression value goes in as it is, and anything else becomes a literal. So "5"
			// becomes an ASTliteral, while var("n") stays a variable reference, which is how the
			// cfparam test gets a name that is not constant.
			tag.addAttribute((String)namesAndValues[i], value instanceof ExprNode ? (ExprNode)value : lit(value));
		}
		return tag;
	}

	private TagNode tag(String name, Object... namesAndValues)
	{
		return tag(new TagNode(name), namesAndValues);
	}

	/**
	 * The type number is passed through unchanged. The tests pair 3 with LVAL and RVAL, and 10
	 * with COLLECTION.
	 */
	private static ASTcfscriptStatement stmt(int type, Node... children)
	{
		ASTcfscriptStatement s = new ASTcfscriptStatement(JJTCFSCRIPTSTATEMENT);
		s.setStatementType(type);
		return (ASTcfscriptStatement)add(s, children);
	}

	private static ASTcfscriptStatement assign(ExprNode lval, ExprNode rval)
	{
		ASTcfscriptStatement s = stmt(3);
		s.setNamedAttribute("LVAL", lval);
		s.setNamedAttribute("RVAL", rval);
		return s;
	}

	private static ASTfunctionDefinition function(ASTfunctionDefinition f, String name, int line, Node... body)
	{
		f.setName(token(name, line));
		return (ASTfunctionDefinition)add(f, body);
	}

	private static ASTfunctionDefinition function(String name, int line, Node... body)
	{
		return function(new ASTfunctionDefinition(), name, line, body);
	}

	private static ASTruntimeCall call(String name, boolean builtin, Node... args)
	{
		// builtin separates a built-in function from a user function. The arguments go under the
		// call's parameter node, not under the call itself.
		ASTruntimeCall call = new ASTruntimeCall(name, builtin);
		add(call.getParameters(), args);
		return call;
	}

	private static ASTruntimeCall firstCall(Node statement)
	{
		// This reads the first child after the pass, because a rewrite puts a new call in the old
		// call's place.
		return (ASTruntimeCall)statement.children[0];
	}

	private static String argument(ASTruntimeCall call, int i)
	{
		// Evaluates a constant argument to its string, for example "B" for the key of a.b.
		return EvaluateEngine._String((ExprNode)call.getParameters().children[i]);
	}

	private static String name(Node variable)
	{
		return ((ASTsimpleVariableReference)variable).getCodegenVariableName();
	}

	// The statement right before user assigns the initializer to the variable now in its place.
	private static void assertHoistedBefore(Node user, ArrayStructInitializer initializer, Node replacement)
	{
		// siblingSequence is the user's index in its parent, so the hoisted statement must be at
		// the index just before it, with insertedNode marking it as made by the pass.
		ASTcfscriptStatement hoisted = (ASTcfscriptStatement)user.jjtGetParent().children[user.siblingSequence - 1];
		assertTrue(hoisted.insertedNode);
		assertSame(initializer, hoisted.getExpression("RVAL"));
		// The hoisted assignment's target and the node left in the initializer's old place must
		// both carry the same generated implicitArrayStructVarName.
		assertEquals(hoisted.implicitArrayStructVarName, name(hoisted.getExpression("LVAL")));
		assertEquals(hoisted.implicitArrayStructVarName, name(replacement));
	}

	// C1 tag implementation classes

	@Test
	public void aKnownTagGetsItsHandlerAndItsBodyIsWrappedOnce()
	{
		TagNode query = tag("cfquery", "name", "q");
		query.endTag = true;
		ASTliteral sql = lit("select 1");
		add(query, sql);
		ASTstart root = page(query);
		walk(root);
		// cfquery is in CFMLTagLibrary with a BodyTagSupport handler, so it gets that TagInfo and
		// class. Its tagVar is the name without cf plus a count: query1.
		assertSame(CFMLTagLibrary.getTagInfo("CFQUERY"), query.tagInfo);
		assertEquals(BodyTagSupport.class, query.tagClass);
		assertEquals("query1", query.tagVar);
		assertEquals(1, query.slot);
		assertTrue(query.escapeSingleQuotes);
		// A second walk over the same tree must not wrap the body again; there is still one
		// TagBodyNode, holding the original literal.
		walk(root);
		assertEquals(1, query.jjtGetNumChildren());
		assertTrue(query.children[0] instanceof TagBodyNode);
		assertSame(sql, query.children[0].children[0]);
	}

	@Test
	public void cfxTagsBecomeCfxWithTheirClass()
	{
		TagNode foo = tag("CFX_Foo"), java = tag("cfx_j");
		// CFX_Foo becomes cfx with CLASS Foo, keeping its original case after the prefix; cfx_j
		// gets no CLASS.
		walk(page(foo, java));
		assertEquals("cfx", foo.getTagName());
		assertEquals("Foo", EvaluateEngine._String(foo.getAttrNode("CLASS")));
		assertNull(java.getAttrNode("CLASS"));
	}

	@Test(expected = TagInfoNotFoundException.class)
	public void anUnknownTagThrows()
	{
		// No import prefix ui is declared in this test, so ui:button matches no tag.
		walk(page(tag("ui:button")));
	}

	@Test
	public void customAndImportedTagsRunThroughCfmodule()
	{
		// Once ui is declared, ui:button is handled as an ImportedTag through cfmodule's TagInfo,
		// just as cf_widget is as a CustomTag, and it also carries a JSTTagInfo.
		tc.declareImportPrefix("ui");
		TagNode custom = tag("cf_widget"), imported = tag("ui:button");
		walk(page(custom, imported));
		assertEquals(CustomTag.class, custom.tagClass);
		assertEquals(ImportedTag.class, imported.tagClass);
		assertSame(CFMLTagLibrary.getTagInfo("cfmodule"), custom.tagInfo);
		assertTrue(imported.templateInfo instanceof JSTTagInfo);
		// Custom tags are numbered under the module name, as module1.
		assertEquals("module1", custom.tagVar);
	}

	@Test
	public void aFunctionGeneratingTagHasItsBodyMovedIntoAFunction()
	{
		TagNode thread = tag("cfthread", "name", "t"), inner = tag("cfquery");
		thread.endTag = true;
		add(thread, inner);
		walk(page(thread));
		// The thread keeps a single child, the generated function. The function's name joins the
		// tag name, the class name with underscores and a count; its first child declares the
		// attributes parameter, and the original body follows.
		assertEquals(1, thread.jjtGetNumChildren());
		ASTfunctionDefinition f = (ASTfunctionDefinition)thread.children[0];
		assertEquals("_cffunccfthread_a_b_C1", f.functionName);
		ASTparameterDefinition parameters = (ASTparameterDefinition)f.children[0];
		assertEquals("attributes", ((Token)parameters.parameters.get(0)).image);
		assertSame(inner, f.children[1]);
		// The cfquery moved into the function gets slot -1, where a page-level cfquery gets 1.
		assertEquals(-1, inner.slot);
	}

	// C2 base classes

	@Test
	public void componentsAndInterfacesGetTheirBaseClass()
	{
		ASTstart component = page(add(tag("cfscript"), function("f", 1)));
		component.component = true;
		component.factoredNodes = new HashMap();
		// A stale entry is put in beforehand; after the pass only the upper-cased function name F
		// must remain.
		component.factoredNodes.put("STALE", new Node(0));
		walk(component);
		assertEquals(CFComponent.class, tc.baseClass);
		assertEquals(Collections.singleton("F"), component.factoredNodes.keySet());
		// interfaceFile lives on the shared parser, so the second walk, over an empty page, yields
		// CFInterface.
		parser.interfaceFile = true;
		walk(page());
		assertEquals(CFInterface.class, tc.baseClass);
	}

	// C3 IsDefined

	private ASTruntimeCall walkIsDefined(String function, String name)
	{
		ASTcfscriptStatement s = stmt(0, call(function, true, lit(name)));
		walk(page(s));
		return firstCall(s);
	}

	@Test
	public void isDefinedOfAConstantNameAtPageLevelIsInlined()
	{
		// Expected page-level rewrites, by how many parts the name has. a gives
		// isDefinedCanonicalVariable. a.b gives isDefinedCanonicalVariableAndKey, with key B at
		// argument 1 and full name A.B at argument 2. a.b.c gives isDefinedCanonicalName with
		// A.B.C. ParameterExists and any case of isdefined are treated alike.
		assertEquals("isDefinedCanonicalVariable", walkIsDefined("IsDefined", "a").getFunctionName());
		ASTruntimeCall key = walkIsDefined("ParameterExists", "a.b");
		assertEquals("isDefinedCanonicalVariableAndKey", key.getFunctionName());
		assertEquals("B", argument(key, 1));
		assertEquals("A.B", argument(key, 2));
		ASTruntimeCall name = walkIsDefined("isdefined", "a.b.c");
		assertEquals("isDefinedCanonicalName", name.getFunctionName());
		assertEquals("A.B.C", argument(name, 0));
		// tc is shared by the three walks, so this checks that A was recorded as a page variable
		// along the way.
		assertTrue(tc.pageVariables.contains("A"));
	}

	@Test
	public void isDefinedStaysInAFunctionOrForANameThatIsNotConstant()
	{
		ASTruntimeCall inFunction = call("IsDefined", true, lit("a"));
		ASTruntimeCall dynamic = call("IsDefined", true, var("n"));
		ASTcfscriptStatement first = stmt(0, inFunction), second = stmt(0, dynamic);
		// Inside function f, and for the variable argument n, the original call objects must
		// remain in place.
		walk(page(function("f", 1, first), second));
		assertSame(inFunction, firstCall(first));
		assertSame(dynamic, firstCall(second));
	}

	@Test
	public void aBuiltinCallLosesItsStem()
	{
		ASTruntimeCall builtin = call("Len", true), udf = call("go", false);
		builtin.setNamedAttribute("STEM", var("obj"));
		udf.setNamedAttribute("STEM", var("obj"));
		walk(page(stmt(0, builtin), stmt(0, udf)));
		assertNull(builtin.getNamedAttribute("STEM"));
		// The count of one child shows that STEM was removed from the call's children as well as
		// from its named attributes, while the user call go keeps it.
		assertEquals(1, builtin.jjtGetNumChildren());
		assertNotNull(udf.getNamedAttribute("STEM"));
	}

	// C4 cfparam, cflock, cfloop

	@Test
	public void anUntypedPageLevelCfparamBecomesACheck()
	{
		TagNode typed = tag("cfparam", "name", "t", "type", "string");
		// Five cfparam cases, in order: untyped with a default, a two-part name, a name given as
		// an expression, a typed one, and one inside a function.
		ASTstart root = page(tag("cfparam", "name", "x", "default", "1"), tag("cfparam", "name", "form.x"),
			tag("cfparam", "name", var("n")), typed, function("f", 1, tag("cfparam", "name", "y")));
		walk(root);
		ASTruntimeCall simple = firstCall(root.children[0]);
		assertEquals("checkSimpleParameter", simple.getFunctionName());
		assertEquals("X", ((InstanceFieldReference)simple.getParameters().children[0]).name);
		assertEquals("1", argument(simple, 1));
		ASTruntimeCall twoParts = firstCall(root.children[1]);
		assertEquals("checkSimpleParameter", twoParts.getFunctionName());
		assertEquals("X", argument(twoParts, 1));
		assertEquals("FORM.X", argument(twoParts, 2));
		// A name that is an expression falls back to _checkParam.
		assertEquals("_checkParam", firstCall(root.children[2]).getFunctionName());
		// A typed cfparam, and one inside f, stay as TagNodes.
		assertSame(typed, root.children[3]);
		assertTrue(root.children[4].children[0] instanceof TagNode);
		// Only two names reach tc.pageVariables from the five tags.
		assertEquals(2, tc.pageVariables.size());
	}

	@Test
	public void aLockWithNeitherNameNorScopeGetsAGeneratedLock()
	{
		TagNode anonymous = tag("cflock", "timeout", "5"), named = tag("cflock", "name", "l");
		// Only the lock with just a timeout gets a static RWLock field under GENERATEDLOCK; giving
		// the lock a name means none is generated.
		walk(page(anonymous, named));
		InstanceFieldReference lock = (InstanceFieldReference)anonymous.getAttrNode("GENERATEDLOCK");
		assertEquals(RWLock.class, lock.type);
		assertTrue(lock.isStatic);
		assertNull(named.getAttrNode("GENERATEDLOCK"));
	}

	@Test
	public void aFromToLoopGetsStepOneAndAQueryLoopIsAPlainTag()
	{
		TagNode counted = tag(new ASTcfloop(), "from", "1", "to", "3");
		TagNode stepped = tag(new ASTcfloop(), "from", "1", "to", "9", "step", "2");
		TagNode query = tag(new ASTcfloop(), "query", "q");
		// A from/to loop without a step gets STEP 1, and an explicit step of 2 is kept. The query
		// loop becomes a plain JJTCFTAG node named loop1, even though it is the third loop, so
		// neither counted loop took a tag number.
		walk(page(counted, stepped, query));
		assertEquals("1", EvaluateEngine._String(counted.getAttrNode("STEP")));
		assertEquals("2", EvaluateEngine._String(stepped.getAttrNode("STEP")));
		assertEquals(JJTCFTAG, query.id);
		assertEquals("loop1", query.tagVar);
	}

	// C5 implicit initializers

	@Test
	public void tagAttributeInitializersAreHoistedBeforeTheirTagOrStatement()
	{
		ASTStructInitializer inTag = new ASTStructInitializer();
		TagNode lock = tag("cflock", "name", "l", "data", inTag);
		ASTStructInitializer inScript = new ASTStructInitializer();
		ASTtagAttribute attribute = new ASTtagAttribute("data", inScript);
		// a block of two statements, then one that takes tag attributes
		ASTcfscriptStatement third = stmt(0, attribute);
		ASTcfscriptStatement block = stmt(1, stmt(0), stmt(0), third);
		TagNode script = tag("cfscript");
		add(script, block);
		walk(page(lock, script));
		// The lock's DATA attribute now refers to the generated variable, and the tag is still
		// numbered lock1.
		assertHoistedBefore(lock, inTag, lock.getAttrNode("DATA"));
		assertEquals("lock1", lock.tagVar);
		assertHoistedBefore(third, inScript, attribute.getValueNode());
		// third was at index 2 in the block and moves to index 3 once the assignment is inserted
		// before it.
		assertEquals(3, third.siblingSequence);
	}

	@Test
	public void aSyntheticInitializerIsMovedIntoAVariableOfItsOwn()
	{
		ASTArrayInitializer synthetic = new ASTArrayInitializer();
		synthetic.setSynthetic(true);
		ASTcfscriptStatement moved = assign(var("x"), synthetic), kept = assign(var("y"), new ASTArrayInitializer());
		ASTstart root = page(moved, kept);
		walk(root);
		// Only the initializer marked synthetic is moved. The page grows from two statements to
		// three, the flag is cleared, and y keeps its literal, now as the third statement.
		assertEquals(3, root.jjtGetNumChildren());
		assertHoistedBefore(moved, synthetic, moved.getExpression("RVAL"));
		assertFalse(synthetic.isSynthetic());
		assertSame(kept, root.children[2]);
		assertTrue(kept.getExpression("RVAL") instanceof ASTArrayInitializer);
	}

	@Test
	public void initializersElsewhereAreHoistedBeforeTheirStatement()
	{
		ASTStructInitializer returned = new ASTStructInitializer(), argumentDefault = new ASTStructInitializer();
		ASTArrayInitializer collection = new ASTArrayInitializer(), parameter = new ASTArrayInitializer();
		ASTArrayInitializer left = new ASTArrayInitializer(), right = new ASTArrayInitializer();
		// Initializers in six places: a return value, a cfargument default, a for-in collection, a
		// call argument, and both arms of a colon operator.
		Node ret = new Node(JJTRETURN);
		ret.setNamedAttribute("RVAL", returned);
		TagNode argument = tag(new ASTcfargument(), "default", argumentDefault);
		ASTcfscriptStatement forIn = stmt(10);
		forIn.setNamedAttribute("COLLECTION", collection);
		ASTruntimeCall go = call("go", false, parameter);
		ASTcfscriptStatement callStatement = stmt(0, go);
		ASToperator colon = (ASToperator)add(new ASToperator(JJTCOLON), left, right);
		ASTcfscriptStatement choice = assign(var("z"), colon);
		ASTstart root = page(function("f", 1, argument, ret), forIn, callStatement, choice);
		walk(root);
		assertHoistedBefore(ret, returned, ret.getNamedAttribute("RVAL"));
		assertHoistedBefore(argument, argumentDefault, ((TagNode)argument).getAttrNode("DEFAULT"));
		assertHoistedBefore(forIn, collection, forIn.getNamedAttribute("COLLECTION"));
		assertHoistedBefore(callStatement, parameter, go.getParameters().children[0]);
		assertHoistedBefore(choice, right, colon.children[1]);
		// Both arms end up in front of choice, in the order left's assignment, right's assignment,
		// then choice.
		assertHoistedBefore(root.children[choice.siblingSequence - 1], left, colon.children[0]);
	}

	@Test
	public void varLocalOfAnEmptyStructBecomesAnEmptyStatement()
	{
		ASTcfscriptStatement local = assign(var("local"), new ASTStructInitializer());
		// A var local = {} inside a function is turned into a statement of type 1 with no
		// children, rather than hoisted.
		walk(page(function("f", 1, add(new ASTvariableDefinition(), local))));
		assertEquals(1, local.getStatementType());
		assertEquals(0, local.jjtGetNumChildren());
	}

	// C6 checks

	@Test
	public void aTryNeedsACatchOrAFinally()
	{
		ASTcftry script = new ASTcftry();
		script.cfscript = true;
		try
		{
			// A script try with neither catch nor finally throws with an empty prefix; the tag
			// form throws with the prefix CF.
			walk(page(script));
			fail();
		}
		catch (SemanticAnalyzer.InvalidTryCatchFinallyException e)
		{
			assertEquals("", e.prefix);
		}
		try
		{
			walk(page(new ASTcftry()));
			fail();
		}
		catch (SemanticAnalyzer.InvalidTryCatchFinallyException e)
		{
			assertEquals("CF", e.prefix);
		}
		ASTcftry withFinally = new ASTcftry();
		withFinally.finallyStmt = stmt(1);
		// A finally alone is enough, so this walk must not throw.
		walk(page(withFinally));
	}

	private static ASTcftry tryCatch(String varname, Node... catchBody)
	{
		// The one catch is both listed in catchBlocks and added as a child of the try.
		ASTcftry t = new ASTcftry();
		ASTcfcatch c = new ASTcfcatch(varname);
		add(c, catchBody);
		t.catchBlocks.add(c);
		return (ASTcftry)add(t, c);
	}

	@Test
	public void aCatchVariableMayNotRedefineALocal()
	{
		// a var inside a catch is not registered
		walk(page(function("g", 1, tryCatch("a", add(new ASTvariableDefinition(), var("e"))), tryCatch("e"))));
		try
		{
			// This time var e is declared at function level, so catching as E clashes with it
			// regardless of case, and the message carries the upper-cased name.
			walk(page(function("f", 1, add(new ASTvariableDefinition(), var("e")), tryCatch("E"))));
			fail();
		}
		catch (ASTvariableDefinition.CannotRedefineException e)
		{
			assertEquals("E", e.getMessage());
		}
	}

	@Test
	public void aFunctionInsideAFunctionMustBeAClosure()
	{
		try
		{
			// inner nested in outer, with neither a closure, fails and reports both names and both
			// declaring lines.
			walk(page(function("outer", 2, function("inner", 5))));
			fail();
		}
		catch (SemanticAnalyzer.IllegallyNestedFunctionException e)
		{
			assertEquals("inner", e.funcName);
			assertEquals(5, e.currentToken.beginLine);
			assertEquals("outer", e.getEnclosingFuncName());
			assertEquals(2, e.getEnclosingLine());
		}
		ASTfunctionDefinition closure = function("c", 7);
		// A definition marked as a closure may be nested.
		closure.setNameForClosure("c", true);
		walk(page(function("o", 6, closure)));
		ASTfunctionDefinition inTag = function("n", 9);
		// Inside a cffunction tag, a nested definition is accepted and the pass turns it into a
		// closure.
		walk(page(function(new ASTcffunction(), "t", 8, inTag)));
		assertTrue(inTag.isClosure());
	}

	@Test(expected = SemanticAnalyzer.InvalidRuntimeCallAsLvarException.class)
	public void aCallCannotBeAssignedTo()
	{
		walk(page(assign(call("f", false), lit("1"))));
	}

	@Test
	public void structureReferencesOnTheLeftAreMarked()
	{
		ASTstructureReference inner = new ASTstructureReference(var("a"), "b");
		ASTstructureReference outer = new ASTstructureReference(inner, "c");
		ASTstructureReference right = new ASTstructureReference(var("d"), "e");
		// Both levels of the left side a.b.c get isLHS, while d.e on the right does not.
		walk(page(assign(outer, right)));
		assertTrue(outer.isLHS);
		assertTrue(inner.isLHS);
		assertFalse(right.isLHS);
	}

	@Test
	public void aLiteralsEmbeddedExpressionsGoThroughThePass()
	{
		ASTliteral text = lit("defined: ");
		ASTruntimeCall embedded = call("IsDefined", true, lit("a"));
		// The embedded call sits in the literal's tokens list rather than among its children, with
		// the literal set as its parent; the pass must still reach it and replace it.
		embedded.jjtSetParent(text);
		text.tokens.add(embedded);
		walk(page(stmt(0, text)));
		assertEquals("isDefinedCanonicalVariable", ((ASTruntimeCall)text.tokens.get(1)).getFunctionName());
	}
}
