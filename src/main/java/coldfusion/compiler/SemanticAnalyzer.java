/*
 * Rewrites the parsed template tree. preTransform lifts array and struct initializers into
 * separate statements. It handles them in tag attributes, return values, COLLECTION attributes,
 * cfargument attributes, call parameters, colon operands and qualifying assignments. Each lifted
 * initializer is assigned to a generated variable, and that variable takes its original place.
 * transform resolves tag classes, turns constant-name IsDefined and cfparam checks into builtin
 * calls, and rejects try blocks with neither catch nor finally, nested named functions and runtime
 * calls used as assignment targets. The translation context tc supplies tag metadata, counters and
 * page variable declarations to these steps.
 */
package coldfusion.compiler;

import coldfusion.bytecode.JavaAssembler;
import coldfusion.jsp.JSTTagInfo;
import coldfusion.runtime.CFComponent;
import coldfusion.runtime.CFInterface;
import coldfusion.runtime.RWLock;
import coldfusion.runtime.Variable;
import coldfusion.tagext.FunctionGeneratorTag;
import coldfusion.tagext.lang.CustomTag;
import coldfusion.tagext.lang.ImportedTag;
import coldfusion.tagext.validation.CFMLTagLibrary;

import java.util.HashMap;
import java.util.StringTokenizer;

import javax.servlet.jsp.tagext.TagData;
import javax.servlet.jsp.tagext.TagInfo;

/**
This pass
	-- determines the implementation classes of tags
	-- determines and inserts base classes for components and interfaces
	-- implements IsDefined(<canonicalNameConstant>) with inline code
	-- moves implicit array and struct initializers into separate assignment statements
*/
public class SemanticAnalyzer implements TreeTransformer, cfml40TreeConstants
{
	/**
	 * Compared case-insensitively with the codegen name of an assignment target inside a variable
	 * definition; assigning an empty struct initializer to it is neutralized in preTransform.
	 */
	public static final String LOCAL = "LOCAL";
	
	/**
	 * Translation context used for tag lookup, the class name, tag, temp and implicit-variable
	 * counters, base class selection and page variable declarations.
	 */
	NeoTranslationContext tc;
	/**
	 * Incremented before each use, so generated tag function names of one analyzer end in 1, 2, 3
	 * and so on.
	 */
	private int count = 0;
	
	SemanticAnalyzer(NeoTranslationContext tc)
	{
		this.tc = tc;
	}
	

	/**
	 * Prefix of generated temporaries; the value of tc.getImplicitArrayStructCount() is appended,
	 * giving names such as ___IMPLICITARRYSTRUCTVAR7.
	 */
	static final String IMPLICIT_ARRAY_STRUCT_VAR = "___IMPLICITARRYSTRUCTVAR";
	
	/**
	 * Replaces initializers with generated variables and places an assignment to each variable
	 * where it can run first. Returns n unchanged except for a qualifying type-3 script statement,
	 * where the result of createInitializerStatementforAssignment is returned instead.
	 */
	public Node preTransform(Node n)
	{
		switch(n.id)
		{
			case JJTCFTAG:
			case JJTCFLOOP:
			{
				TagNode tag = (TagNode)n;
				// Tag info and class are resolved before the attributes are scanned; for a
				// function-generating tag with a body this also moves the body into a generated
				// function.
				preTransformCftag(tag);
				
				ASTexprlist exprList = tag.attrList;
				if (exprList != null) {
					Node[] attrs = exprList.children;
					if(attrs != null) {
						for(int i=0;i<attrs.length;i++) {
					     	Node child = attrs[i];
					        // The attribute index and name are passed along, so the generated
					        // variable becomes the attribute's runtime value and is also stored on
					        // the tag under that name.
					        if(child instanceof ASTtagAttribute) {
					        	Node valueNode = ((ASTtagAttribute)child).getValueNode();
					        	if(valueNode instanceof ASTStructInitializer || valueNode instanceof ASTArrayInitializer) {
					        		ASTcfscriptStatement statement = createInitializerStatement(child, valueNode, i,tag, ((ASTtagAttribute)child).getName());
									adjustInitializerStmtNodeTagAttr(child, statement);
					        	}       		
					        }
						}	
					}
				}
				break;
			}
			case JJTCFSCRIPTSTATEMENT:
				ASTcfscriptStatement cfscriptstmtNode=(ASTcfscriptStatement)n;
				// Type-3 statements hold LVAL and RVAL; only those ImplicitInitializerTransformer
				// marks as needing an initializer node are rewritten, and this hook then returns
				// the rewritten statement.
				if(cfscriptstmtNode.stmtType==3){
				    if(ImplicitInitializerTransformer.isInitNodeReqd(cfscriptstmtNode)) {
					return createInitializerStatementforAssignment(cfscriptstmtNode, cfscriptstmtNode.jjtGetParent(), cfscriptstmtNode.siblingSequence);
				    }
				} else if(cfscriptstmtNode.stmtType==10){
					// A literal array or struct in a type-10 statement's COLLECTION is replaced by
					// the generated variable, and the assignment is placed outside that statement.
					Node namedAttribute = cfscriptstmtNode.getNamedAttribute("COLLECTION");
					if(namedAttribute instanceof ASTStructInitializer || namedAttribute instanceof ASTArrayInitializer){
						ASTcfscriptStatement statement = createInitializerStatement(n, namedAttribute, 0, null,null);
						adjustInitializerStmtNode(n, statement);
					}
				}
				break;
			case JJTRETURN:
				Node returnNode = n.getNamedAttribute("RVAL");
				if(returnNode != null &&  (returnNode instanceof ASTStructInitializer || returnNode instanceof ASTArrayInitializer)){
					ASTcfscriptStatement statement = createInitializerStatement(n, returnNode, 0, null,null);
					adjustInitializerStmtNode(n, statement);
				}
				break;
			case JJTVARIABLEDEFINITION:
				// Each script-statement child of the definition is checked in order.
				int numOfChildren = n.jjtGetNumChildren();
				for (int i = 0; i < numOfChildren; i++) {
					Node child = n.jjtGetChild(i);
					if (child instanceof ASTcfscriptStatement) {
						ASTcfscriptStatement scriptStmt = (ASTcfscriptStatement) child;
						ExprNode lvalExprNode = scriptStmt.getExpression("LVAL");
						String lvalVar = null;
						if (lvalExprNode instanceof ASTsimpleVariableReference) {
							lvalVar = ((ASTsimpleVariableReference) lvalExprNode).getCodegenVariableName();
							// An empty struct initializer assigned to LOCAL becomes a type-1
							// statement with LVAL and RVAL cleared, so nothing is assigned; the
							// break ends the scan of any remaining children of this definition.
							if (LOCAL.equalsIgnoreCase(lvalVar) && scriptStmt.getStatementType() == 3) {
								boolean removeNode = false;
								if (scriptStmt.getExpression("RVAL") instanceof ASTStructInitializer) {
									ASTStructInitializer initializer = (ASTStructInitializer) scriptStmt.getExpression("RVAL");
									if (initializer.getInitializers().isEmpty()) {
										removeNode = true;
									}
								}
								if (removeNode) {
									scriptStmt.setNamedAttribute("LVAL", null);
									scriptStmt.setNamedAttribute("RVAL", null);
									scriptStmt.setStatementType(1);
									
									break;
								}
							}
						}
						// The result is not needed here because any insertion into the parent
						// happens inside createInitializerStatementforAssignment.
						if (ImplicitInitializerTransformer.isInitNodeReqd(scriptStmt)) {
							createInitializerStatementforAssignment(scriptStmt, scriptStmt.jjtGetParent(), scriptStmt.siblingSequence);
						}
					}
				}
				break;
			case JJTTAGATTRIBUTE:
				Node valueNode = ((ASTtagAttribute)n).getValueNode();
				if(valueNode != null && (valueNode instanceof ASTStructInitializer || valueNode instanceof ASTArrayInitializer)){
					ASTcfscriptStatement statement = createInitializerStatement(n, valueNode, 0, null,null);
					Node tagNode = CFMLParserBase.getParentNodeOfType(n, TagNode.class);
					if(tagNode == null) { //Insert initialization statement outside the cftag generated function 
						adjustInitializerStmtNode(n, statement);
					} else {//Insert initialization statement inside the cftag generated function
						adjustInitializerStmtNodeTagAttr(n, statement);
					}
				}
				break;
			case JJTCFARGUMENT:
				// Every child of the attribute list must be an ASTtagAttribute for the cast to
				// succeed; an initializer value is replaced both as the runtime value and in the
				// attribute map under its name.
				ASTexprlist attrList = ((ASTcfargument)n).attrList;
				if (attrList != null) {
					Node[] attributes = attrList.children;
					if (attributes != null) {
						for (int i = 0; i < attributes.length ; i++) {
							ASTtagAttribute attr = (ASTtagAttribute)attributes[i];
							Node attrValue = attr.getValueNode();
							String attrName = attr.getName();
							if (attrValue instanceof ASTStructInitializer || attrValue instanceof ASTArrayInitializer) {
								ASTcfscriptStatement statement = createInitializerStatement(n, attrValue, i, null, attrName);
								adjustInitializerStmtNode(n, statement);
							}
						}
					}
				}
				break;
			case JJTFUNCTIONPARAMETERS:
				// An initializer passed directly as a call argument is replaced at its index i in
				// children, and the function-parameter variant places the assignment.
				Node[] funcParamsChild = n.children;
				if (funcParamsChild != null) {
					for(int i=0;i<funcParamsChild.length;i++){
				     	Node child = funcParamsChild[i];
				        if(child instanceof ASTStructInitializer || child instanceof ASTArrayInitializer){
				        	ASTcfscriptStatement statement = createInitializerStatement(n, funcParamsChild[i], i, null, null);
				        	adjustInitializerStmtNodeFuncParams(n, statement);	
				        }       		
					}	
				}
				break;
			case JJTCOLON:
				ASToperator colon = (ASToperator)n;
				// Each operand is handled on its own, operand 0 first, so a colon with two
				// initializers yields two generated variables and two inserted statements.
				if(colon.jjtGetChild(0) instanceof ASTArrayInitializer || colon.jjtGetChild(0) instanceof ASTStructInitializer){
					ASTcfscriptStatement statement = createInitializerStatementforColon(colon, colon.jjtGetChild(0), 0);
					adjustInitializerStmtNode(n, statement);
				}
				if(colon.jjtGetChild(1) instanceof ASTArrayInitializer || colon.jjtGetChild(1) instanceof ASTStructInitializer){
					ASTcfscriptStatement statement = createInitializerStatementforColon(colon, colon.jjtGetChild(1), 1);
					adjustInitializerStmtNode(n, statement);
				}
			default:
				;	// ignore all other types of nodes
		}
		
		return n;
	}


	/**
	 * Applies per-node checks and rewrites after preTransform; the returned node differs from n
	 * only for cfparam, literals and runtime calls.
	 */
	public Node transform(Node n)
	{
		Node result = n;
		
		switch(n.id)
		{
			case JJTCFTAG:
			{
				TagNode tag = (TagNode)n;
				// cftag runs for every tag, including cfparam and cflock, before their own
				// rewrite.
				cftag(tag);
				String tagName = tag.getTagName();
				if (tagName.equalsIgnoreCase("CFPARAM"))
				{
					result = transformCFPARAM(tag);
				}
				else
				if (tagName.equalsIgnoreCase("CFLOCK"))
				{
					result = transformCFLOCK(tag);
				}
				break;
			}
	
			case JJTCFLOOP:
				cfloop((ASTcfloop)n);
				break;
	
			case JJTCFTRY:
			    ASTcftry cftry = (ASTcftry)n;
                // The translation context's temp counter value is stored on the try node as its
                // suffix.
                cftry.tryCatchUniqueSuffix = tc.getTempCounter();
			    
			    // The prefix given to the exception is empty for script syntax and "CF" for tag
			    // syntax.
			    if (cftry.catchBlocks.size() == 0 && cftry.finallyStmt == null){
			            if(cftry.isCFScript()){
				    		throw new InvalidTryCatchFinallyException(cftry.getEndToken(), "");
			            } else {
				    		throw new InvalidTryCatchFinallyException(cftry.getEndToken(), "CF");
			            }
				}
				
				// A catch variable may not reuse a name that the enclosing function already
				// declares locally.
				int count = cftry.catchBlocks.size();
				for(int i=0;i<count;i++){
					ASTcfcatch cfcatch = (ASTcfcatch)cftry.catchBlocks.elementAt(i);
					ASTfunctionDefinition functionDef = cfcatch.getFunctionDef();
					if (functionDef != null) {
						if (functionDef.isLocalReference(cfcatch.getVarname()))
							throw new ASTvariableDefinition.CannotRedefineException(cfcatch.getVarname());
					}
				}

				break;

			case JJTSTART:
				ASTstart start = (ASTstart)n;
				// isComponent is checked first, so only non-components are tested for being an
				// interface.
				if (start.isComponent()) tc.setBaseClass(CFComponent.class);
				else if (start.parser.isInterface()) tc.setBaseClass(CFInterface.class);
				
				start.initAttr();
				
				start.factoredNodes = new HashMap();
				start.factorNodes(start.factoredNodes);
				break;
	
			case JJTVARIABLEDEFINITION:
				ASTvariableDefinition vardef = (ASTvariableDefinition)n;
				// Definitions under a CFCATCH ancestor are not registered; n is returned directly
				// instead of leaving the switch.
				if (!vardef.hasAncestor("CFCATCH"))
				  vardef.register();
				return n;

			case JJTFUNCTIONDEFINITION:
				// A non-closure function defined under a cffunction tag gets its own function name
				// as closure name before the nesting check in cffunction.
				Node tagNode = CFMLParserBase.getParentNodeOfType(n, ASTcffunction.class);
				if(tagNode != null && !((ASTfunctionDefinition) n).isClosure()) {
					((ASTfunctionDefinition) n).setNameForClosure(((ASTfunctionDefinition) n).functionName, true);
				}
				cffunction((ASTfunctionDefinition)n);
				break;
			
			case JJTLITERAL:
				result = transformLiteral((ASTliteral)n);
				break;
			
			case JJTRUNTIMECALL:
				result = transformRuntimeCall((ASTruntimeCall)n);
				break;
				
			case JJTCFSCRIPTSTATEMENT:
				ASTcfscriptStatement cfscriptStmt = (ASTcfscriptStatement)n;
							
				switch(cfscriptStmt.getStatementType()) {
					case 3:
						ExprNode lhs = cfscriptStmt.getExpression("LVAL");
						
						if (lhs instanceof ASTruntimeCall) {
							// The error is reported at the start token of the left side.
							throw new InvalidRuntimeCallAsLvarException(lhs.getStartToken());
						}
						
						// mark structure references on the left hand side
						while(lhs!=null) {
							if(!(lhs instanceof VariableReference)) break;
							if(lhs instanceof ASTstructureReference) {
								((ASTstructureReference)lhs).isLHS = true;
							}
							// Follows getStem down the chain until a null or a node that is not a
							// VariableReference, so in a.b.c every structure reference along the
							// chain is flagged.
							lhs = ((VariableReference)lhs).getStem();
						}
						
						/* if the right hand side and left hand side 
						are both of a primitive type we can use a 
						double carrier instead of an object */
						cfscriptStmt.preTransformAssignment(JavaAssembler.doubleClass);
						break;
				}
				
				break;
		}
		
		return result;
	}

	/**
	 * Raised for a try block with no catch blocks and no finally; prefix tells script syntax
	 * (empty) from tag syntax ("CF").
	 */
	public static class InvalidTryCatchFinallyException extends ParseException
	{
		public String prefix;

		InvalidTryCatchFinallyException(Token t, String prefix)
		{
			super(t);
			this.prefix = prefix;
		}
	}

	/**
	 * Raised when the left side of an assignment is a runtime call.
	 */
	public static class InvalidRuntimeCallAsLvarException extends ParseException
	{
		InvalidRuntimeCallAsLvarException(Token t)
		{
			super(t);
		}
	}

	/**
	 * Either routes the loop through the generic tag path by changing its id, or keeps it as a
	 * loop and fills in a default step.
	 */
	private void cfloop(ASTcfloop cfloop) {

		ExprNode query = cfloop.getAttrNode("QUERY");
		ExprNode file = cfloop.getAttrNode("FILE");
		ExprNode groupNode = cfloop.getAttrNode("GROUP");
		
		// Query, file or group loops, or a loop with no attributes, are handled as a generic tag:
		// the tag id routes them through cftag() and later passes.
		if (query != null || file != null || groupNode != null || cfloop.attrList.children == null || cfloop.attrList.children.length == 0) {
			cfloop.id = JJTCFTAG;
			cftag(cfloop);
		} else {
			// A FROM/TO loop without STEP gets a literal step of 1, so from=1 to=5 behaves as if
			// STEP=1 had been written.
			if (cfloop.getAttrNode("FROM") != null && cfloop.getAttrNode("TO") != null && cfloop.getAttrNode("STEP") == null) {
				ASTliteral one = new ASTliteral(new Double(1), cfloop);
				cfloop.putAttrNode("STEP", one);
			}
		}

	}

		
	/**
	 * Rejects a named function defined inside another function; closures may be nested. The
	 * exception carries both name tokens.
	 */
	private void cffunction(ASTfunctionDefinition cffunction)
	{
	    ASTfunctionDefinition enclosing = cffunction.getFunctionDef();
	    if (enclosing != null && !cffunction.isClosure())
			throw new IllegallyNestedFunctionException(cffunction.getNameToken(), enclosing.getNameToken());
	}

	/**
	 * Holds the inner function's name and the enclosing function's token, whose line, column and
	 * name the getters expose.
	 */
	public static class IllegallyNestedFunctionException extends ParseException
	{
		public String funcName;
        Token enclosingFunc;
		
		IllegallyNestedFunctionException(Token funcToken, Token enclosingFunc)
		{
			super(funcToken);
			this.funcName = funcToken.image;
			this.enclosingFunc = enclosingFunc;
		}

        public int getEnclosingLine() {
            return enclosingFunc.beginLine;
        }

        public int getEnclosingColumn() {
            return enclosingFunc.beginColumn;
        }
        
        public String getEnclosingFuncName() {
            return enclosingFunc.image;
        }
	}
	
	/**
	 * Handles only known tags that are neither cfx_ tags nor cfmodule; template-based tags
	 * (JSTTagInfo) are left to cftag. For a function-generating tag with children, the body moves
	 * into a new function with one parameter named attributes, and that function becomes the tag's
	 * only child.
	 */
	private void preTransformCftag(TagNode cftag)
	{
		String tagName = cftag.getTagName();
		if (!tagName.toLowerCase().startsWith("cfx_") && 
		    tc.isKnownTag(tagName) && 
		    !tagName.equalsIgnoreCase("CFMODULE")) {
			TagInfo tagInfo = tc.getTagInfo(cftag.getTagName());
			
			if( tagInfo instanceof JSTTagInfo) {
				return;
			}

			cftag.tagInfo = tagInfo;
			cftag.templateInfo = null;
			cftag.tagClass = cftag.getTagClass(tagInfo);

			if( FunctionGeneratorTag.class.isAssignableFrom(cftag.tagClass) && cftag.children != null ) {
				ASTfunctionDefinition func = new ASTfunctionDefinition();
				func.setParser(cftag.parser);
				func.jjtSetParent(cftag);
				ASTparameterDefinition paramDefn = new ASTparameterDefinition(JJTPARAMETERDEFINITION);
				Token paramToken = new Token();
				paramToken.image = "attributes";
				
				// Synthetic tokens get a zero-width position at the end of the tag's end token.
				paramToken.beginLine = cftag.getEndToken().endLine;
				paramToken.beginColumn = cftag.getEndToken().endColumn;
				paramToken.endLine = paramToken.beginLine;
				paramToken.endColumn = paramToken.beginColumn;
				
				paramDefn.addParameter(paramToken);
				paramDefn.setParser(cftag.parser);
				func.setParameterdefinition(paramDefn);
			
				Token token = new Token();
				String name = tc.getClassName().replace('.', '_');
				// For a tag named cffoo in class a.b, the first generated name is
				// _cffunccffoo_a_b1.
				token.image = "_cffunc" + tagName + "_" +  name  + ++count;
				
				token.beginLine = cftag.getEndToken().endLine;
				token.beginColumn = cftag.getEndToken().endColumn;
				token.endLine = token.beginLine;
				token.endColumn = token.beginColumn;
				
				func.setName(token);
				int childrenLen = cftag.jjtGetNumChildren();
				// Slot 0 holds the parameter definition, followed by the original children in
				// order; every child of the function is reparented to it.
				Node [] newNodes = new Node[childrenLen + 1];
				newNodes[0] = paramDefn;
				if( cftag.children != null )
					System.arraycopy(cftag.children, 0, newNodes, 1, childrenLen);
				func.children = newNodes;
				for(int i=0; i<func.children.length; ++i ) {
					func.children[i].jjtSetParent(func);
				}
				cftag.children = new Node[] {func};
			}
		}
	}

	/**
	 * Maps cfx_ tags to the generic cfx tag and rejects unknown tags. It also validates attributes
	 * and sets tagInfo, templateInfo, tagClass, the tag count, the tag variable name and the slot,
	 * then wraps the body in a TagBodyNode where needed.
	 */
	private void cftag(TagNode cftag)
	{

		String tagName = cftag.getTagName();
		// The rest of the name keeps its original case as the class attribute, so cfx_Image gives
		// class "Image"; cfx_j gets no class attribute.
		if (tagName.toLowerCase().startsWith("cfx_"))
		{
			cftag.setTagName("cfx");
			if (!tagName.equalsIgnoreCase("cfx_j"))
				cftag.putAttrNode("class", new ASTliteral(tagName.substring(4), cftag));
		}
		else if (!tc.isKnownTag(tagName))
		{
			throw new TagInfoNotFoundException(tagName);
		}
		
		// The local tagName is rewritten only for cfmodule with a constant TEMPLATE or NAME value,
		// e.g. foo.cfm becomes CF_foo. A non-constant value throws and is ignored. Tag info is
		// still looked up by getTagName().
		if(tagName.equalsIgnoreCase("CFMODULE")) {
			try{
				ExprNode tagNameNode=cftag.getAttrNode("TEMPLATE");
			    if(tagNameNode==null)
				tagNameNode=cftag.getAttrNode("NAME");
			    tagName=EvaluateEngine._String(tagNameNode);
				if(tagName.length() > 4 &&tagName.toUpperCase().endsWith(".CFM"))
					tagName = "CF_"+tagName.substring(0, tagName.length()-4);
			}
			catch(Exception runtimeName){
				//ignore, can't find compile-time name
			}
		}
		
		TagInfo tagInfo = tc.getTagInfo(cftag.getTagName());
		validate(cftag, tagInfo);
		
		// Template-based tags use cfmodule's tag info with the template kept in templateInfo;
		// names starting with cf_ or cfa_ get CustomTag, any other such tag ImportedTag.
		if( tagInfo instanceof JSTTagInfo) {
			cftag.templateInfo = (JSTTagInfo) tagInfo;
			cftag.tagInfo = tc.getTagInfo("cfmodule");
			
			String ttl = cftag.getTagName().toLowerCase();
			if (ttl.startsWith("cf_") || ttl.startsWith("cfa_")) {
				cftag.tagClass = CustomTag.class;
			} else {
				cftag.tagClass = ImportedTag.class;
			}
			
		} else {
			cftag.tagInfo = tagInfo;
			cftag.templateInfo = null;
			cftag.tagClass = cftag.getTagClass(tagInfo);
			
			if( cftag.tagClass == null) {
				System.out.println("class null");
			}
		}
		
		// tagVar joins the resolved tag name and the count, e.g. name x with count 3 gives x3;
		// slot is the count outside functions and -1 inside one.
		cftag.tagCount = tc.getTagCount();
		cftag.tagVar = cftag.tagInfo.getTagName() + cftag.tagCount;
		cftag.slot = (cftag.getFunctionDef() == null) ? cftag.tagCount : -1;
		
		if (tagName.equalsIgnoreCase("cfquery"))
			cftag.setEscapeSingleQuotes(true);
		
		// A body wrapper is added when the tag declares non-empty body content while isEmpty() is
		// true, or when it has an end tag. Function-generating tags and tags that already hold a
		// TagBodyNode are skipped, so a second visit does not nest wrappers.
		if (((cftag.tagInfo.getBodyContent() != "empty") && cftag.isEmpty()) || cftag.hasEndTag())
			if( !FunctionGeneratorTag.class.isAssignableFrom(cftag.tagClass) && !tagBodyprocessed(cftag) ) { 
				TagBodyNode tagbody = new TagBodyNode(cftag);
				tagbody.children = cftag.children;
				int childrenLen = tagbody.jjtGetNumChildren();
				for(int i=0; i<childrenLen; ++i ) {
				    tagbody.children[i].jjtSetParent(tagbody);
				}
				cftag.children = new Node[]{tagbody};
			}
	}

	/**
	 * Tags that CFMLTagLibrary recognises once "cf" is prefixed, and tags with an arguments
	 * attribute, are not checked; for the rest the attribute map is passed to TagInfo.isValid.
	 */
	private void validate(TagNode cftag, TagInfo tagInfo) {
		
		String tagName = "cf" + tagInfo.getTagName();
		
		if (!CFMLTagLibrary.isCFTag(tagName) && !cftag.containsArgumentsAttr()) {
			TagData tagData = new TagData(cftag.attrMap);
			tagInfo.isValid(tagData);
		}

	}
	
	/**
	 * Only a cfparam without TYPE outside any function is rewritten. In every other case, and for
	 * constant names of three or more parts, the tag node itself is returned.
	 */
	private Node transformCFPARAM(TagNode tag)
	{
		
		Node parent = tag.jjtGetParent();
		Node enclosingFunction = tag.getFunctionDef();
		Node node = tag;
		ExprNode typeExpr = tag.getAttrNode("TYPE");
		if (typeExpr == null && !(enclosingFunction instanceof ASTfunctionDefinition)) {
		
			ExprNode nameExpr = tag.getRequiredAttrNode("NAME");
			
			
			CanonicalStringifiedVariable cName = new CanonicalStringifiedVariable(nameExpr);
			   	
		    	// One part gives checkSimpleParameter(pageVar, DEFAULT). Two parts, e.g.
		    	// NAME="a.b", give checkSimpleParameter(A, "B", "A.B", DEFAULT) with A declared as
		    	// a page variable.
		    	if (cName.getSuccessStatus()) {
			    	String[] canonicalNameArray = cName.getCanonicalNames();    	
			       	if (canonicalNameArray.length == 1) {
			       	
			       		String constantVarName = canonicalNameArray[0];
			       		tc.declarePageVariable(constantVarName);
				
				    	node = ASTtoolkit.statementLevelExpr(
				    		ASTtoolkit.builtin(parent, "checkSimpleParameter", new Node[] {pageVariableReference(parent, constantVarName), tag.getAttrNode("DEFAULT")})
						);
				}
			    	else
			    	if (canonicalNameArray.length == 2) {
			    		String stem = canonicalNameArray[0];
			    		String key = canonicalNameArray[1];
			    		tc.declarePageVariable(stem);
				
				    	node = ASTtoolkit.statementLevelExpr(
				    		ASTtoolkit.builtin(
				    			parent, 
				    			"checkSimpleParameter", 
				    			new Node[] {
				    				pageVariableReference(parent, stem), 
				    				ASTtoolkit.literal(parent, key), 
				    				ASTtoolkit.literal(parent, cName.getBaseString()), 
				    				tag.getAttrNode("DEFAULT")
				    			}
				    		)
						);
			    	}
		    	}
		    	else {
				// A NAME that is not a constant string, or holds an invalid part, is checked at
				// runtime by _checkParam with the name expression and the page instance.
				node = ASTtoolkit.statementLevelExpr(
					ASTtoolkit.builtin(
						parent, 
						"_checkParam", 
						new Node[] {
							nameExpr, 
							tag.getAttrNode("DEFAULT"), 
							ASTtoolkit.pageInstanceExpr(parent, tag)
						}
					)
				);
			}
		}
		
		return node;
	}

	/**
	 * A lock with neither NAME nor SCOPE gets a GENERATEDLOCK attribute holding an RWLock object
	 * built by ASTtoolkit.staticObject.
	 */
	private Node transformCFLOCK(TagNode tag) {
		Node result = tag;
		
		// take care of <cflock> tags that do not have a name or scope attribute
		if (tag.getAttrNode("NAME") == null && tag.getAttrNode("SCOPE") == null) {
			tag.putAttrNode("GENERATEDLOCK", ASTtoolkit.staticObject(tag, RWLock.class));
		}
		
		return result;
	}
	
	/**
	 * Outside functions, IsDefined or ParameterExists with one constant-name argument becomes a
	 * direct builtin call; a non-constant argument leaves the call unchanged. Any other builtin
	 * call, including these two inside a function, has its STEM attribute cleared.
	 */
	private ASTruntimeCall transformRuntimeCall(ASTruntimeCall call) {
	
		ASTruntimeCall result = call;		
		Node parent = call.jjtGetParent();

		if (parent.getFunctionDef() == null && 
		      (call.getFunctionName().equalsIgnoreCase("IsDefined") || 
		       call.getFunctionName().equalsIgnoreCase("ParameterExists"))) {

			Node[] callParams = call.getParameters().children;
			// Zero or several arguments leave the call unchanged.
			if(callParams != null && callParams.length == 1) {

				CanonicalStringifiedVariable cName = new CanonicalStringifiedVariable((ExprNode)callParams[0]);
				
				if (cName.getSuccessStatus()) {
					String[] nameArray = cName.getCanonicalNames(); 
					// IsDefined("a") gives isDefinedCanonicalVariable(A), IsDefined("a.b") gives
					// isDefinedCanonicalVariableAndKey(A, "B", "A.B"), and three or more parts
					// give isDefinedCanonicalName("A.B.C").
					switch (nameArray.length) {	   
						case 1: 
							result = ASTtoolkit.
								builtin(
									parent, 
									"isDefinedCanonicalVariable", 
									new Node[] {
										cName.baseVariableReference(parent)
									}
								);
							break;
						
						case 2:
					    	result = ASTtoolkit.builtin(
					    		parent, 
					    		"isDefinedCanonicalVariableAndKey", 
					    		new Node[] {
					    			cName.baseVariableReference(parent), 
					    			ASTtoolkit.literal(parent, nameArray[1]), 
					    			ASTtoolkit.literal(parent, cName.getBaseString())
					    		}
					    	);
					    	break;
					    	
					    default:
					    	result = ASTtoolkit.builtin(
								parent, 
								"isDefinedCanonicalName", 
								new Node[] {
									ASTtoolkit.literal(parent, cName.getBaseString())
								}
							);
				    }
	    		}
	    	}
		}
		else
		if(call.isBuiltin()){
			// Get rid of STEM if there is one
			call.setNamedAttribute("STEM", null);
		}
		return result;
	}
	

    /**
     * Tokens that are nodes rather than strings are walked postorder with this analyzer, and each
     * is replaced in place by the node the walk returns.
     */
    private Node transformLiteral(ASTliteral literal) {
	Node result = literal;
	
	int i = 0;
	while(i < literal.tokens.size()) {
	     Object o = literal.tokens.get(i);
	     if(!(o instanceof String))  {
	     	Node temp = Treewalker.postorder((Node)o, this);
		literal.tokens.setElementAt(temp,i);
	     }
	     i++;
	}
	return result;    
    }
	
	
	
	// ///////////////////////////////////////////////////////
	// PRIVATE UTILITY CLASSES
	//
	
	
	
	private class CanonicalStringifiedVariable
	{
		/**
		 * successful is set only when the whole constant string splits into parts that
		 * isValidSimpleIdentifier accepts; baseString is the upper-cased constant.
		 */
		private boolean successful;
		private String baseString;
		private String[] canonicalNames;

		/**
		 * A non-constant expression makes EvaluateEngine throw, which marks the object
		 * unsuccessful. A simple identifier yields one part; otherwise each dot-separated token is
		 * checked and the loop stops at the first rejected one.
		 */
		CanonicalStringifiedVariable(ExprNode n)
		{
			try
			{
				baseString = EvaluateEngine._String(n).toUpperCase();
				
				if (CFMLParserBase.isValidSimpleIdentifier(baseString))
                {
                    successful = true;
                    canonicalNames = new String[1];
                    canonicalNames[0] = baseString;
                }
				else
				{
					// break it up into tokens
					StringTokenizer tokenizer = new StringTokenizer(baseString, ".");
					// countTokens is read before any nextToken call, so the array has one slot per
					// token.
					canonicalNames = new String[tokenizer.countTokens()];
					successful = true;

					// validate the tokens
					for (int i=0; successful && i<canonicalNames.length; i++)
					{
						// make sure this token is a valid variable name var
						try
						{
							String nextKey = tokenizer.nextToken();

							// make sure we don't have a badly formed variable reference
							// like foo..bar or foo.bar.
							if (CFMLParserBase.isValidSimpleIdentifier(nextKey))
								canonicalNames[i] = nextKey;
							else
								successful = false;
						}
						catch (Exception tokenizerProblem)
						{
							successful = false;
						}
					}
				}
			}
			catch (Exception notConstantStringExpr)
			{
				successful = false;
			}
		}

		String getBaseString() { return baseString; }
		boolean getSuccessStatus() { return successful; }
		String[] getCanonicalNames() { return canonicalNames; }
		
		// Outside of functions the base name becomes a declared page variable
		// reference; inside functions it is passed as a literal name.
		ExprNode baseVariableReference(Node parent)
		{
			String varName = canonicalNames[0];
			if (parent.getFunctionDef() == null)
				return pageVariableReference(parent, varName);
			else
				return ASTtoolkit.literal(parent, varName);
		}
	}

	// using this method to create an instance field reference is mandatory
	// to ensure that the page variable gets declared.
	private ExprNode pageVariableReference(Node parent, final String varName)
	{
		tc.declarePageVariable(varName);
		InstanceFieldReference ref = new InstanceFieldReference(parent, varName);
		ref.setType(Variable.class);

		return ref;
	}

	/**
	 * Builds a type-3 statement assigning the initializer to a new implicit variable and runs it
	 * through ImplicitInitializerTransformer. Depending on n's id, the variable replaces the
	 * original value as an attribute runtime value, a return's RVAL, a call parameter slot, a
	 * cfargument attribute or a type-10 COLLECTION. The statement is not attached here; the
	 * caller's adjust method inserts it.
	 */
	private ASTcfscriptStatement createInitializerStatement(Node n, Node node,
			int childSequence, TagNode cftag, String attrName) {
		String varName = IMPLICIT_ARRAY_STRUCT_VAR + tc.getImplicitArrayStructCount();
		Token varNameTok = Token.newToken(0);
		varNameTok.image = varName;
		ASTcfscriptStatement statement = new ASTcfscriptStatement(JJTCFSCRIPTSTATEMENT);
		statement.insertedNode = true;
		statement.implicitArrayStructVarName = varName;
		statement.parser = n.parser;
		statement.setStatementType(3);
		// The statement takes the initializer's start token as its position.
		statement.setStartToken(node.getStartToken());

		ASTsimpleVariableReference implictVar = new ASTsimpleVariableReference(varNameTok);
		implictVar.setImplicitVariable(true);
		statement.setNamedAttribute("LVAL", implictVar);
		statement.setNamedAttribute("RVAL", node);
		statement = (ASTcfscriptStatement) ImplicitInitializerTransformer.pretransformInitializer(statement);


		if (n.id == JJTTAGATTRIBUTE) {
			((ASTtagAttribute)n).setRuntimeValue(implictVar);
		} else if (n.id == JJTRETURN)
			n.setNamedAttribute("RVAL", implictVar);
		else if (n.id == JJTFUNCTIONPARAMETERS) {
			n.children[childSequence] = implictVar;
		} else if (n.id == JJTCFARGUMENT) {
			ASTtagAttribute attr = (ASTtagAttribute) ((ASTcfargument)n).attrList.children[childSequence];
			attr.setRuntimeValue(implictVar);
			if (attrName != null)
				((ASTcfargument)n).putAttrNode(attrName, implictVar);
		} else if (n.id == JJTCFSCRIPTSTATEMENT) {
			ASTcfscriptStatement cfscriptstmtNode = (ASTcfscriptStatement) n;
			if(cfscriptstmtNode.stmtType == 10) {
				cfscriptstmtNode.setNamedAttribute("COLLECTION", implictVar);
			}
		}
		
		if (cftag != null) {
			cftag.putAttrNode(attrName, implictVar);
		}
		
		return statement;
	}
	// code snippet for handling array and structure initializer through colon operator with in cfscript statement or functionl calls
	private ASTcfscriptStatement createInitializerStatementforColon(Node n, Node node, int childSequence)
	{
		// Same as createInitializerStatement, but it replaces operand childSequence (0 or 1) of
		// the colon operator and gives the variable the initializer's parser.
		String varName = IMPLICIT_ARRAY_STRUCT_VAR + tc.getImplicitArrayStructCount();
		Token varNameTok = Token.newToken(0);
		varNameTok.image = varName;
		ASTcfscriptStatement statement = new ASTcfscriptStatement(JJTCFSCRIPTSTATEMENT);
		statement.insertedNode = true;
		statement.implicitArrayStructVarName = varName;
		statement.parser = n.parser;
		statement.setStatementType(3);
		statement.setStartToken(node.getStartToken());

		ASTsimpleVariableReference implictVar = new ASTsimpleVariableReference(varNameTok);
		implictVar.setImplicitVariable(true);
		implictVar.parser = node.parser;
		statement.setNamedAttribute("LVAL", implictVar);
		statement.setNamedAttribute("RVAL", node);
		statement = (ASTcfscriptStatement) ImplicitInitializerTransformer.pretransformInitializer(statement);

		n.children[childSequence] = implictVar; 
		
		return statement;
	}
	
	/**
	 * A synthetic initializer loses that flag and moves into a new statement inserted into parent
	 * at n's sibling position, with n's RVAL becoming the implicit variable, and the new statement
	 * is returned. Clearing the flag first means a later call on the same initializer takes the
	 * else branch. A non-synthetic initializer is transformed on n itself.
	 */
	private Node createInitializerStatementforAssignment(ASTcfscriptStatement n, Node parent,
			int childSequence) {
		ArrayStructInitializer rNode = (ArrayStructInitializer) n.getNamedAttribute("RVAL");
		if (rNode.isSynthetic()) {
			rNode.setSynthetic(false);
			String varName = IMPLICIT_ARRAY_STRUCT_VAR + tc.getImplicitArrayStructCount();
			Token varNameTok = Token.newToken(0);
			varNameTok.image = varName;
			ASTcfscriptStatement statement = new ASTcfscriptStatement(JJTCFSCRIPTSTATEMENT);
			statement.insertedNode = true;
			statement.implicitArrayStructVarName = varName;
			statement.parser = n.parser;
			statement.setStatementType(3);
			statement.setStartToken(n.getStartToken());

			ASTsimpleVariableReference implictVar = new ASTsimpleVariableReference(varNameTok);
			implictVar.setImplicitVariable(true);
			implictVar.parser = n.parser;
			statement.setNamedAttribute("LVAL", implictVar);
			statement.setNamedAttribute("RVAL", rNode);
			n.setNamedAttribute("RVAL", implictVar);
			
			// Insertion happens before pretransformInitializer, which then receives a statement
			// that already has a parent.
			parent.jjtInsertChild(statement, childSequence);
			statement = (ASTcfscriptStatement) ImplicitInitializerTransformer.pretransformInitializer(statement);
			
			return statement;
		}
		else {
			ImplicitInitializerTransformer.pretransformInitializer(n);
			return n;
		}
	}

	/**
	 * Climbs from n toward the root, with temp holding the child it came from and sequence that
	 * child's index. The first script statement of type 1, 2, 5, 6, 7 or 10 that
	 * checkConditionForInsertion accepts takes the statement at sequence. E.g. a return at index 2
	 * under a type-1 statement gets the assignment inserted at index 2 there. Otherwise the climb
	 * stops at a tag, loop, function definition, id 4, id 43334 or the root.
	 */
	private void adjustInitializerStmtNode(Node n, ASTcfscriptStatement statement) {
		Node start = n, temp = n;
		int sequence = 0;

		while(start.jjtGetParent() != null && start.id != JJTCFTAG && start.id != JJTCFLOOP && start.id != 4 && start.id != JJTFUNCTIONDEFINITION && start.id != 43334) {
			if(start.id == JJTCFSCRIPTSTATEMENT) {
				ASTcfscriptStatement cfScript = (ASTcfscriptStatement)start;
				
				if((cfScript.getStatementType() == 1 || cfScript.getStatementType() == 2 || cfScript.getStatementType() == 5
					|| cfScript.getStatementType() == 7 
					|| cfScript.getStatementType() == 6
					|| cfScript.getStatementType() == 10)
					&& (checkConditionForInsertion(cfScript, temp))) {
					start.jjtInsertChild(statement, sequence);
					break;
				}
			}	
			sequence = start.siblingSequence;
			temp = start;
			start = start.jjtGetParent();
		}
	
		// After a break, start is the script statement itself, so it is not inserted a second time
		// here.
		if(start.id == JJTCFTAG || start.id == JJTCFLOOP || start.id == 4 || start.id == JJTSTART || (start.id == JJTFUNCTIONDEFINITION && start.id != 43334)) {
			start.jjtInsertChild(statement, sequence);
		}
		statement.jjtSetParent(start);		
		statement.insertedNode = true;
		start.insertedNodeCount++;
		Treewalker.postorder(statement, this);
	
	}
	
	/**
	 * Same climb as adjustInitializerStmtNode, but a stop at a tag or loop inserts the statement
	 * into that node's parent at the tag's own index (sequence), not inside the tag. A function
	 * definition, id 4 or the start node takes it at sequence1, the index of the child the climb
	 * came from. insertedNodeCount rises only for a type-1 statement target.
	 */
	private void adjustInitializerStmtNodeTagAttr(Node n, ASTcfscriptStatement statement) {
		Node start = n, temp = n;
		int sequence = 0,sequence1 = 0;

		while(start.jjtGetParent() != null && start.id != JJTCFTAG && start.id != JJTCFLOOP && start.id != 4 && start.id != JJTFUNCTIONDEFINITION) {
			if(start.id == JJTCFSCRIPTSTATEMENT) {
				ASTcfscriptStatement cfScript = (ASTcfscriptStatement)start;
				if((cfScript.getStatementType() == 1 || cfScript.getStatementType() == 2 || cfScript.getStatementType() == 5
					|| cfScript.getStatementType() == 7 
					|| cfScript.getStatementType() == 6
					|| cfScript.getStatementType() == 10)
					&& (checkConditionForInsertion(cfScript, temp))) {
						start.jjtInsertChild(statement, sequence1);
						if(cfScript.getStatementType() == 1) {
							start.insertedNodeCount++;
						}	
					break;
				}
			}
			sequence1 = start.siblingSequence;
			temp = start;
			start = start.jjtGetParent();
			sequence = start.siblingSequence;
		}
		
		if((start.id == JJTCFTAG || start.id == JJTCFLOOP)){
			if(start.jjtGetParent() != null) {
				start.jjtGetParent().jjtInsertChild(statement, sequence);
				statement.jjtSetParent(start.jjtGetParent());	
			}
		} else if(start.id == 4 || start.id == JJTSTART || start.id == JJTFUNCTIONDEFINITION) {
			start.jjtInsertChild(statement, sequence1);
			statement.jjtSetParent(start);
		}
		
		statement.insertedNode = true;
		Treewalker.postorder(statement, this);	
	}	
	
	/**
	 * Same climb as adjustInitializerStmtNode with id 101 as an extra stop; at a tag stop, the
	 * statement can go into the tag's parent instead of the tag.
	 */
	private void adjustInitializerStmtNodeFuncParams(Node n, ASTcfscriptStatement statement) {
		Node start = n, temp = n;
		int sequence = 0,sequence1 = 0;

		while(start.jjtGetParent() != null && start.id != JJTCFTAG && start.id != JJTCFLOOP && start.id != 4 && start.id != JJTFUNCTIONDEFINITION && start.id != 43334 && start.id != 101) {
			if(start.id == JJTCFSCRIPTSTATEMENT) {
				ASTcfscriptStatement cfScript = (ASTcfscriptStatement)start;
				if((cfScript.getStatementType() == 1 || cfScript.getStatementType() == 2 || cfScript.getStatementType() == 5
					|| cfScript.getStatementType() == 7 
					|| cfScript.getStatementType() == 6
					|| cfScript.getStatementType() == 10)
					&& (checkConditionForInsertion(cfScript, temp))) {
					start.jjtInsertChild(statement, sequence);
					break;
				}
			}
			sequence = start.siblingSequence;
			temp = start;
			start = start.jjtGetParent();
			// After each step up, sequence1 is the index of the node just reached, so at a tag
			// stop it is the tag's index in its parent.
			sequence1 = start.siblingSequence;
		}
		
		// insert the newly added statement in its parent's children list at the appropriate sequence
		if(start.id == JJTCFTAG){
			// Inserted inside the tag only when the child at that index is a tag body; otherwise it goes
			// into the tag's parent before the tag.
			if(start.children != null && (start.jjtGetChild(sequence)).id == JJTTAGBODY) {
				start.jjtInsertChild(statement, sequence);
				statement.jjtSetParent(start);
				start.insertedNodeCount++;
			}
			else if(start.jjtGetParent() != null) {
				Node node = start.jjtGetParent();
				node.jjtInsertChild(statement, sequence1);
				statement.jjtSetParent(node);		
				node.insertedNodeCount++;
			}
		} else if(start.id == 4 || start.id == JJTSTART || start.id == JJTFUNCTIONDEFINITION || start.id == 101 || (start.id == JJTCFLOOP && start.id != 43334)) {
			start.jjtInsertChild(statement, sequence);
		}
		
		// add the required details for newly added node
		if(start.id != JJTCFTAG) {
			statement.jjtSetParent(start);
			start.insertedNodeCount++;
		}
		statement.insertedNode = true;
		Treewalker.postorder(statement, this);	
	}


	/**
	 * Rejects types 5 and 7 outright, type 2 when coming from its PREDICATE, type 6 from its TEST,
	 * and type 10 from its COLLECTION. Type 10 is also rejected when it is temp itself, which
	 * happens when preTransform starts the climb at that statement. Every other case, including
	 * type 1, is accepted.
	 */
	private boolean checkConditionForInsertion(ASTcfscriptStatement cfScript, Node temp) {
		if(cfScript.getStatementType() == 2 && cfScript.getExpression("PREDICATE") == temp) {
			return false;
		} else if(cfScript.getStatementType() == 5 || cfScript.getStatementType() == 7
			|| (cfScript.getStatementType() == 6 &&  cfScript.getExpression("TEST") == temp)){
			return false;
		} else if (cfScript.getStatementType() == 10 && (cfScript.getNamedAttribute("COLLECTION") == temp || cfScript == temp)) {
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * True when any direct child is already a TagBodyNode; a tag with null children counts as not
	 * processed.
	 */
	private boolean tagBodyprocessed(TagNode cftag){
		Node[] children = cftag.children;
		if(children != null)
			for(int i = 0; i < children.length ; i++){
				if( children[i] instanceof TagBodyNode) {
					return true;
				}
			}
		return false;
	}
	
		
}
