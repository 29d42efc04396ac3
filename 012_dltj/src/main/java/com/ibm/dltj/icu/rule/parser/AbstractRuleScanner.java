package com.ibm.dltj.icu.rule.parser;

import com.ibm.dltj.icu.rule.parser.nodes.ParseNode;
import com.ibm.dltj.icu.rule.parser.nodes.ParseNodeEndMark;
import com.ibm.dltj.icu.rule.parser.nodes.ParseNodeFactory;
import com.ibm.dltj.icu.rule.parser.nodes.ParseNodeUSet;
import com.ibm.dltj.icu.rule.parser.nodes.ParseNodeVarRef;
import com.ibm.icu.text.UnicodeSet;

import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The rule scanner is responsible for the basic syntax parsing of the rule grammar.
 * It drives the state machine in {@link RuleStateTable}, builds {@link ParseNode}s
 * through {@link ParseNodeFactory} and hands finished rules and assignments to
 * {@link #flatten(ParseNode)}.
 *
 * The base method for the parsing is {@link #parse(RuleCharReader)}.
 * This may safely be called multiple times.
 */
public abstract class AbstractRuleScanner {
    
    /**
     * Holds the states that transitions push. A transition whose next state is "pop" resumes from
     * the top entry.
     */
    private final List _stateStack = new ArrayList(10);
    private final RuleSymbolTable _symbols = new RuleSymbolTable();
    
    /** The node stack. */
    private final ParseNodeStack _nodeStack = new ParseNodeStack();
    
    /** Set when the current rule needs a look-ahead end mark. */
    private boolean _lookAheadRule;  
    /**
     * Incremented by doExprStart. Tag value nodes and look-ahead end marks record the value current
     * when they are built.
     */
    private int _expressionNum;         /* Ordinal number of the expression being parsed.    */
    private int _optionStartIndex;      /* Start index in rules string of current option     */
    
    /**
     * Maps set source text ("any", a one-char string or a set expression) to its ParseNodeUSet, so
     * equal text shares one node.
     */
    private final Map _setTable = new TreeMap();

    /**
     * Keyed by Integer tag value. Because it is a TreeMap, getTagValueNodes returns the nodes in
     * ascending tag order.
     */
    private Map _tagValueNodes = new TreeMap();
    
    // When true, we will continue after an error.
    private final boolean _continueOnError;

    private static final String ANY = "any";

    public static String getCopyright() {
        return "\n\n(C) Copyright Example Corp. 2006, 2007.\n\n";
    }

    public AbstractRuleScanner() {
        this(false);
    }
    
    protected AbstractRuleScanner(boolean continueOnError) {
        _continueOnError = continueOnError;
    }

    public Collection getTagValueNodes() {
        return _tagValueNodes.values();
    }

    /**
     * Main parse method. Runs the state machine until the rules are exhausted.
     */
    public void parse(RuleCharReader ruleReader) {
        // Every piece of scanner state is reset here, which is what lets parse run again on the
        // same instance.
        _stateStack.clear();
        _symbols.clear();
        _nodeStack.clear();
        
        _lookAheadRule = false;
        _expressionNum = 0;
        _optionStartIndex = 0;
        _setTable.clear();
        
        _tagValueNodes.clear();
        RuleChar rc = ruleReader.nextChar();    // Read the first char from the rules
        RuleState state = RuleStateTable.STATE_START;

        // The loop ends on STATE_EXIT, or earlier when an action asks to stop.
        while (state != RuleStateTable.STATE_EXIT) {
            RuleStateTransition transition = state.findMatching(rc);  // Find the matching row.
            
            // Perform the action specified by this row in the table
            if (!doParseActions(transition.getAction(), rc, ruleReader)) {
                // Stopping here skips the push and the read, so the reader stays on the character
                // that failed.
                break;
            }

            // Put the state on the state stack, if there is one.
            RuleState pushState = transition.getPushState();
            if (pushState != null) {
                _stateStack.add(pushState);
            }

            // Advance the current input character, except when transition table specifies
            //   staying on the current char.
            
            if (transition.isNextChar()) {
                rc = ruleReader.nextChar();
            }
            
            // Get the next state.
            // Either from the current row, if specified.
            // Or take it from the state stack. 

            if (transition.isNextStatePop()) {
                if (_stateStack.isEmpty()) {
                    // A pop with an empty stack means the input does not fit the state table, and
                    // that cannot be recovered.
                    throw new IllegalStateException();
                }
                state = (RuleState)_stateStack.remove(_stateStack.size()-1);
            } else {
                state = transition.getNextState();
            }
        }
    }

    //-------------------------------------------------------------------------------------------
    //
    //   doParseActions    The Rule Parser Action Switch.
    //
    //         The integer parseAction number selects which action to perform.
    //         doParseActions is simply a big switch statement on the action number,
    //                 with a case (and a call to a corresponding Action method) for each action.
    //         Returns false when parsing should stop.
    //
    //-------------------------------------------------------------------------------------------
    private boolean doParseActions(int parseAction, RuleChar rc, RuleCharReader ruleReader) {

        // Each action runs before the state push and before the next read, so it sees rc and the
        // reader still positioned on it.
        boolean continueParse = true;
        
        // Action numbers come from RuleStateTable. Any number without a case does nothing and
        // parsing goes on.
        switch (parseAction) {
        
        case RuleStateTable.doExprOrOperator:
            // Folds pending operators of precedence precOpCat or higher first, so the popped node is a
            // complete operand.
            _nodeStack.fixOpStack(ParseNode.precOpCat, ruleReader);
            ParseNode operandNode = _nodeStack.pop();
            ParseNode orOp = _nodeStack.pushNewNode(ParseNode.opOr);
            orOp.setLeftHandNode(operandNode);
            break;

        case RuleStateTable.doOptionEnd:
            endOptions(ruleReader);
            break;

        case RuleStateTable.doRuleErrorAssignExpr:
            ruleReader.error("U_BRK_ASSIGN_ERROR");
            break;

        case RuleStateTable.doTagValue:
            endTagValue(ruleReader);
            break;

        case RuleStateTable.doEndAssign:
            endAssignment(ruleReader);
            break;

        case RuleStateTable.doRuleError:
            ruleReader.error("U_BRK_RULE_SYNTAX");
            break;

        case RuleStateTable.doVariableNameExpectedErr:
            ruleReader.error("U_BRK_VAR_NAME_EXPECTED");
            break;

        case RuleStateTable.doRuleChar:
            ParseNode charNode = _nodeStack.pushNewNode(ParseNode.setRef);
            charNode.setTextFromCurrent(ruleReader);
            // A literal char becomes a one-char set. getCharString throws for code points above
            // the BMP.
            findSetFor(rc.getCharString(), charNode, null);
            break;

        case RuleStateTable.doLParen:
            _nodeStack.pushNewNode(ParseNode.opLParen);
            break;

        case RuleStateTable.doSlash:
            ParseNode lookAheadNode = _nodeStack.pushNewNode(ParseNode.lookAhead);
            lookAheadNode.setValue(_expressionNum);
            lookAheadNode.setTextFromCurrent(ruleReader);
            // Tells endOfRule to append a look-ahead end mark to this rule.
            _lookAheadRule = true;
            break;

        case RuleStateTable.doStartTagValue:
            ParseNode tagNode = _nodeStack.pushNewNode(ParseNode.tag);
            tagNode.setFirstPos(ruleReader.getScanIndex());
            tagNode.setLastPos(ruleReader.getNextIndex());
            break;

        case RuleStateTable.doDotAny:
            ParseNode newAnySetNode = _nodeStack.pushNewNode(ParseNode.setRef);
            newAnySetNode.setTextFromCurrent(ruleReader);
            findSetFor(ANY, newAnySetNode, null);
            break;

        case RuleStateTable.doScanUnicodeSet:
            // The UnicodeSet constructor throws IllegalArgumentException for a malformed set.
            // Parsing goes on only in continue-on-error mode.
            try {
                scanSet(ruleReader);
            } catch (IllegalArgumentException e) {
                ruleReader.error("U_BRK_BAD_UNICODESET");
                continueParse = _continueOnError;
            }
            break;

        case RuleStateTable.doExprRParen:
            // precLParen folds down to the open paren node and removes it, leaving the enclosed
            // expression.
            _nodeStack.fixOpStack(ParseNode.precLParen, ruleReader);
            break;

        case RuleStateTable.doStartVariableName:
            ParseNode varRefNode = _nodeStack.pushNewNode(ParseNode.varRef);
            varRefNode.setFirstPos(ruleReader.getScanIndex());
            break;

        case RuleStateTable.doTagExpectedError:
            ruleReader.error("U_BRK_MALFORMED_RULE_TAG");
            break;

        case RuleStateTable.doTagDigit:
            // Adds one digit to the value of the node on top, so a multi-digit number builds up
            // one char at a time.
            _nodeStack.top().incValueFromDigit(rc);
            break;

        case RuleStateTable.doUnaryOpStar:
            ParseNode starNode = _nodeStack.pop();
            ParseNode starOp = _nodeStack.pushNewNode(ParseNode.opStar);
            starOp.setFirstPos(ruleReader.getScanIndex());
            starOp.setLeftHandNode(starNode);
            break;

        case RuleStateTable.doEndVariableName:
            endVariableName(ruleReader);
            break;

        case RuleStateTable.doUnaryOpQuestion:
            ParseNode queryNode = _nodeStack.pop();
            ParseNode queryOp = _nodeStack.pushNewNode(ParseNode.opQuestion);
            queryOp.setFirstPos(ruleReader.getScanIndex());
            queryOp.setLeftHandNode(queryNode);
            break;

        case RuleStateTable.doErrorExit:
            if (!_continueOnError) {
                // If we are not probing the code, stop parsing.
                continueParse = false;
            }
            break;

        case RuleStateTable.doStartAssign:
            startAssignment(ruleReader);
            break;

        case RuleStateTable.doEndOfRule:
            endOfRule(ruleReader);
            break;

        case RuleStateTable.doUnaryOpPlus:
            ParseNode plusNode = _nodeStack.pop();
            ParseNode plusOp = _nodeStack.pushNewNode(ParseNode.opPlus);
            plusOp.setFirstPos(ruleReader.getScanIndex());
            plusOp.setLeftHandNode(plusNode);
            break;

        case RuleStateTable.doExprStart:
            _nodeStack.pushNewNode(ParseNode.opStart);
            _expressionNum++;
            break;

        case RuleStateTable.doOptionStart:
            _optionStartIndex = ruleReader.getScanIndex();
            break;

        case RuleStateTable.doExprCatOperator:
            _nodeStack.fixOpStack(ParseNode.precOpCat, ruleReader);
            ParseNode leftNode = _nodeStack.pop();
            ParseNode catOp = _nodeStack.pushNewNode(ParseNode.opCat);
            catOp.setFirstPos(ruleReader.getScanIndex());
            catOp.setLeftHandNode(leftNode);
            break;

        case RuleStateTable.doCheckVarDef:
            // endVariableName leaves the left-hand node null when the name has no symbol table
            // entry.
            if (_nodeStack.top().getLeftHandNode() == null) {
                ruleReader.error("U_BRK_UNDEFINED_VARIABLE");
                if (!_continueOnError) {
                    continueParse = false;
                }
            }
            break;

        case RuleStateTable.doTagExtTypeStart:
            ParseNode extNode = _nodeStack.pushNewNode(ParseNode.tagExtTypeName);
            extNode.setFirstPos(ruleReader.getScanIndex());
            break;

        case RuleStateTable.doTagExtTypeEnd:
            endTagExtTypeName(ruleReader);
            break;

        case RuleStateTable.doTagExtFeatureNameStart:
            ParseNode extFeatureNode = _nodeStack.pushNewNode(ParseNode.tagExtFeatureName);
            extFeatureNode.setFirstPos(ruleReader.getScanIndex());
            break;

        case RuleStateTable.doTagExtFeatureNameEnd:
            endTagExtFeatureName(ruleReader);
            break;

        case RuleStateTable.doTagExtFeatureValueStart:
            ParseNode extFeatureVal = _nodeStack.pushNewNode(ParseNode.tagExtFeatureValue);
            extFeatureVal.setFirstPos(ruleReader.getNextIndex());
            break;

        case RuleStateTable.doTagExtFeatureValueEnd:
            endTagExtFeatureValue(ruleReader);
            break;

        case RuleStateTable.doTagExtEnd:
            endTagExt();
            break;

        default:
            break;
        }
        return continueParse;
    }

    private void endOptions(RuleCharReader ruleReader) {
        // The option text runs from the index saved by doOptionStart up to the scan index.
        String option = ruleReader.getRules().substring(_optionStartIndex, ruleReader.getScanIndex());

        final String validOptions[] = {"chain", "LBCMNoChain", "forward", "reverse", "safe_forward", "safe_reverse", 
                "lookAheadHardBreak"};
        
        boolean recognized = false;
        for (int i = 0; i < validOptions.length; i++) {
            String s = validOptions[i];
            if (s.equals(option)) {
                recognized = true;
            }
        }
        if (!recognized) {
            ruleReader.error("U_BRK_UNRECOGNIZED_OPTION");
        }
        // An unrecognized option is still passed on after the error is reported.
        endOption(option);
    }
    
    protected abstract void endOption(String option);

    private void endTagExtTypeName(RuleCharReader ruleReader) {
        ParseNode tagValVar = _nodeStack.top();
        tagValVar.setLastPos(ruleReader.getScanIndex());
        tagValVar.setTextFromPositions(ruleReader.getRules());
    }
    
    private void endTagExtFeatureName(RuleCharReader ruleReader) {
        ParseNode tagValVar = _nodeStack.top();
        tagValVar.setLastPos(ruleReader.getScanIndex());
        tagValVar.setTextFromPositions(ruleReader.getRules());
    }
    
    /**
     * Expects, from top down: the value node, the name node, then the type node. Each new name
     * node links the previous chain as its left-hand node, so the type node always points at the
     * most recently parsed feature first.
     */
    private void endTagExtFeatureValue(RuleCharReader ruleReader) {
        
        ParseNode extValueNode = _nodeStack.pop();
        extValueNode.setLastPos(ruleReader.getScanIndex());
        extValueNode.setTextFromPositions(ruleReader.getRules());
        
        ParseNode extNameNode = _nodeStack.pop();
        extNameNode.setRightHandNode(extValueNode);
        
        ParseNode extTypeNode = _nodeStack.top();
        ParseNode extIteratorNode = extTypeNode.getLeftHandNode();
        if (extIteratorNode != null) {
            extNameNode.setLeftHandNode(extIteratorNode);
        }
        extTypeNode.setLeftHandNode(extNameNode);
    }

    /**
     * Hangs the finished type node under the tag value node below it.
     */
    private void endTagExt() {
        ParseNode extTypeNode = _nodeStack.pop();
        ParseNode tagValNode = _nodeStack.top();
        tagValNode.setLeftHandNode(extTypeNode);
    }

    /**
     * A tag seen again without extensions is only a reference and is ignored. With extensions, it
     * replaces an entry that had none, or is an error if the entry had some.
     */
    private void endTagValue(RuleCharReader ruleReader) {

        ParseNode tagValVar = _nodeStack.top();
        tagValVar.setLastPos(ruleReader.getNextIndex());
        tagValVar.setTextFromPositions(ruleReader.getRules());

        Integer thisTagEntry = new Integer(tagValVar.getValue());
        if (_tagValueNodes.containsKey(thisTagEntry)) {
            // Tag value is already used.
            // Not allowed to add more tags.  Error if the tag included extensions, else
            //                                it was just a reference to a tag value that already exists.
            if (tagValVar.getLeftHandNode() != null) {
                ParseNode oldEntry = (ParseNode)_tagValueNodes.get(thisTagEntry);
                if (oldEntry.getLeftHandNode() != null) {
                    ruleReader.error("U_BRK_DUPLICATE_TAG_VALUE");
                } else {
                    // The new definition has extensions, the old one doesn't
                    // Replace the old without extensions with the new.
                    addTagValue(thisTagEntry, tagValVar);
                }
            }
        } else {
            // this tag value has not been seen before.  Add it to the table.
            addTagValue(thisTagEntry, tagValVar);
        }
    }
    
    /**
     * Records a tag value node in {@link #_tagValueNodes}.
     * Intended for subclassing.
     */
    protected void addTagValue(Integer thisTagEntry, ParseNode tagValVar) {
        _tagValueNodes.put(thisTagEntry, tagValVar);
    }

    private void endVariableName(RuleCharReader ruleReader) {
        ParseNode variableNameNode = _nodeStack.top();
        // The +1 skips the first char at firstPos so that it is not part of the stored name.
        variableNameNode.setFirstPos(variableNameNode.getFirstPos() + 1);
        variableNameNode.setLastPos(ruleReader.getScanIndex());
        variableNameNode.setTextFromPositions(ruleReader.getRules());
        
        // Stays null for an undefined name, and doCheckVarDef reports that.
        variableNameNode.setLeftHandNode(_symbols.lookupNode(variableNameNode.getText()));
    }

    private void endOfRule(RuleCharReader ruleReader) {
        // precStart folds everything down to the start node and removes it, leaving one rule tree.
        _nodeStack.fixOpStack(ParseNode.precStart, ruleReader);
        
        // For a look-ahead rule the tree becomes cat(rule, endMark), and the end mark carries this
        // rule's _expressionNum.
        if (_lookAheadRule) {
            ParseNode thisRule = _nodeStack.pop();
            ParseNodeEndMark endMarkNode = 
                (ParseNodeEndMark)ParseNodeFactory.newNode(ParseNode.endMark);
            endMarkNode.setValue(_expressionNum);
            endMarkNode.setLookAheadEnd(true);
            ParseNode catSeq = ParseNodeFactory.newNode(ParseNode.opCat);
            catSeq.setFirstPos(thisRule.getFirstPos());
            catSeq.setLeftHandNode(thisRule);
            catSeq.setRightHandNode(endMarkNode);
            _nodeStack.push(catSeq);
        }
        
        flatten(_nodeStack.pop());
        _lookAheadRule = false;
        
        // Clearing the stack keeps leftover nodes from reaching the next rule.
        _nodeStack.clear();
    }

    private void startAssignment(RuleCharReader ruleReader) {
        // The next-to-top node records where the expression text starts. endAssignment copies that
        // position onto the expression node.
        _nodeStack.getNextToTop().setFirstPos(ruleReader.getNextIndex());
        _nodeStack.pushNewNode(ParseNode.opStart);
    }

    private void endAssignment(RuleCharReader ruleReader) {
        _nodeStack.fixOpStack(ParseNode.precStart, ruleReader);
        
        // After the fold the stack holds, top down: the expression, the variable node, then the
        // node from startAssignment.
        ParseNode varExpressionNode = _nodeStack.pop();
        ParseNodeVarRef varNode = (ParseNodeVarRef)_nodeStack.pop();
        ParseNode varRefNode = _nodeStack.pop();
        
        varExpressionNode.setFirstPos(varRefNode.getFirstPos());
        varExpressionNode.setLastPos(ruleReader.getScanIndex());
        varExpressionNode.setTextFromPositions(ruleReader.getRules());

        varNode.setLeftHandNode(varExpressionNode);
        
        // The entry is added before flatten, so later references to the name resolve through the
        // symbol table.
        _symbols.addEntry(varNode, ruleReader);

        // The flag is true only while flatten runs, so flatten can tell a definition from a
        // reference.
        varNode.setAssignment(true);
        flatten(varNode);
        varNode.setAssignment(false);
    }
    
    private void scanSet(RuleCharReader ruleReader) {
        ParsePosition parsePosition = ruleReader.getParsePosition();
        String rules = ruleReader.getRules();
        UnicodeSet uset = new UnicodeSet(rules, parsePosition, _symbols);
        // ParsePosition ends one past the set's last char.
        ruleReader.skipTo(parsePosition.getIndex() - 1);   // the next read advances past the end of the set

        ParseNode newSetNode = _nodeStack.pushNewNode(ParseNode.setRef);
        newSetNode.setTextFromCurrent(ruleReader);
        findSetFor(newSetNode.getText(), newSetNode, uset);
    }
    
    private void findSetFor(String s, ParseNode node, UnicodeSet setForVar) {

        //  If this set was previously referenced, reuse its node.
        ParseNode usetNode = (ParseNode)_setTable.get(s);
        // Set text seen before reuses its node, so a repeated set is built only once.
        if (usetNode != null) {
            node.setLeftHandNode(usetNode);
            return;
        }
        
        UnicodeSet theSet;
        if (setForVar != null) {
            theSet = setForVar;
        } else {
            if (s.equals(ANY)) {
                // "any" covers every code point, 0 through 0x10FFFF.
                theSet = new UnicodeSet(0, 0x10FFFF);
            } else {
                char c = s.charAt(0);
                theSet = new UnicodeSet(c, c);
            }
        }

        ParseNodeUSet matchNode = (ParseNodeUSet)ParseNodeFactory.newNode(ParseNode.uset);
        matchNode.setInputSet(theSet);
        matchNode.setText(s);       
        node.setLeftHandNode(matchNode);
      
        _setTable.put(s, matchNode);
    }

    protected abstract void flatten(ParseNode newNode);
}
