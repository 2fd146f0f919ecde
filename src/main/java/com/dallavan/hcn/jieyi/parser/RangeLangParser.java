/*
 * Parses a comma-separated list of date ranges into a parse tree. Each range is two value-and-unit
 * bounds with a bracket or parenthesis on each side. prog() calls range() once and again after
 * every comma, and range() picks one of four bracket pairings by adaptive prediction. Each bound
 * goes through value(), which matches an integer and then calls unit() for month, year or day. All
 * four rule methods catch recognition errors, report them, recover and still return their context.
 * The ATN, DFA array and context cache are static, built once at class load and shared by every
 * instance.
 */
package com.dallavan.hcn.jieyi.parser;

import org.antlr.v4.runtime.NoViableAltException;
import org.antlr.v4.runtime.Parser;
import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.RecognitionException;
import org.antlr.v4.runtime.RuntimeMetaData;
import org.antlr.v4.runtime.TokenStream;
import org.antlr.v4.runtime.Vocabulary;
import org.antlr.v4.runtime.VocabularyImpl;
import org.antlr.v4.runtime.atn.ATN;
import org.antlr.v4.runtime.atn.ATNDeserializer;
import org.antlr.v4.runtime.atn.ParserATNSimulator;
import org.antlr.v4.runtime.atn.PredictionContextCache;
import org.antlr.v4.runtime.dfa.DFA;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.TerminalNode;

public class RangeLangParser extends Parser {
  static { RuntimeMetaData.checkVersion("4.7", "4.7.1"); }

  /**
   * Holds one DFA per prediction decision, filled in the last static block once _ATN exists.
   * Because it is static, every parser instance reuses and grows the same prediction cache.
   */
  public static final DFA[] decisionToDFA;
  /**
   * Prediction-context cache handed to every instance's ATN simulator.
   */
  public static final PredictionContextCache sharedContextCache =
    new PredictionContextCache();
  /**
   * Indexed by rule index (prog 0, range 1, value 2, unit 3), matching getRuleIndex in each
   * context and the third argument each rule passes to enterRule.
   */
  public static final String[] ruleNames = {
    "prog", "range", "value", "unit"
  };

  /**
   * Indexed by token type: 1 is the comma, 2 and 3 the square brackets, 4 and 5 the parentheses.
   * The match calls below use these same numbers.
   */
  public static final String[] _LITERAL_NAMES = {
    null, "','", "'['", "']'", "'('", "')'", null, "", "", ""
  };
  /**
   * Indexed by token type: 6 INT, 7 MONTH, 8 YEAR, 9 DAY. Types 10 and 11 are never matched by any
   * rule in this parser.
   */
  public static final String[] _SYMBOLIC_NAMES = {
    null, null, null, null, null, null, "INT", "MONTH", "YEAR", "DAY", "NEWLINE", 
    "SL_COMMENT"
  };
  public static final Vocabulary VOCABULARY = new VocabularyImpl(_LITERAL_NAMES, _SYMBOLIC_NAMES);

  @Deprecated
  public static final String[] tokenNames;
  static {
    // Sized from the symbolic array, the longer of the two, so every token type up to 11 gets an
    // entry.
    tokenNames = new String[_SYMBOLIC_NAMES.length];
    for (int i = 0; i < tokenNames.length; i++) {
      // Prefers the literal name, falls back to the symbolic one, and uses <INVALID> when a type
      // has neither, as type 0 does.
      tokenNames[i] = VOCABULARY.getLiteralName(i);
      if (tokenNames[i] == null) {
        tokenNames[i] = VOCABULARY.getSymbolicName(i);
      }

      if (tokenNames[i] == null) {
        tokenNames[i] = "<INVALID>";
      }
    }
  }

  @Override
  @Deprecated
  public String[] getTokenNames() {
    return tokenNames;
  }

  @Override
  public Vocabulary getVocabulary() {
    return VOCABULARY;
  }

  @Override
  public String getGrammarFileName() { return "RangeLang.g4"; }

  @Override
  public String[] getRuleNames() { return ruleNames; }

  @Override
  public ATN getATN() { return _ATN; }

  public RangeLangParser(TokenStream input) {
    super(input);
    // Each parser gets its own simulator, but it reads and fills the static DFA array and context
    // cache, so prediction work from one parse carries over to later ones.
    _interp = new ParserATNSimulator(this,_ATN,decisionToDFA,sharedContextCache);
  }
  /**
   * Root node for the whole list; its children are the range nodes and the comma tokens between
   * them.
   */
  public static class ProgContext extends ParserRuleContext {
    public ProgContext(ParserRuleContext parent, int invokingState) {
      super(parent, invokingState);
    }
    @Override public int getRuleIndex() { return 0; }
    /**
     * Entering this node calls the listener's exitProg and leaving it calls enterProg.
     * TreeListener relies on this pairing and uses exitProg to empty its list before any range is
     * visited.
     */
    @Override
    public void enterRule(ParseTreeListener listener) {
      if ( listener instanceof RangeLangListener ) ((RangeLangListener)listener).exitProg(this);
    }
    @Override
    public void exitRule(ParseTreeListener listener) {
      if ( listener instanceof RangeLangListener ) ((RangeLangListener)listener).enterProg(this);
    }
  }

  /**
   * Matches range (',' range)*: one range is required and each further one must follow a comma.
   * Example: for '[' INT DAY ',' INT DAY ']' ',' '(' INT MONTH ',' INT MONTH ')' it calls range(),
   * sees the comma, matches it, calls range() again and stops at the next non-comma token. Input
   * after the last range simply ends the loop here.
   */
  public final ProgContext prog() throws RecognitionException {
    ProgContext _localctx = new ProgContext(_ctx, getState());
    enterRule(_localctx, 0, 0);
    try {
      enterOuterAlt(_localctx, 1);
      {
      setState(8);
      range();
      setState(13);
      // Gives the error strategy a chance to recover at the loop decision before the next token is
      // examined.
      _errHandler.sync(this);
      // Token type 1, the comma, is the only token that continues the list.
      int _la = _input.LA(1);
      while (_la==1) {
        {
        {
        setState(9);
        match(1);
        setState(10);
        range();
        setState(15);
        _errHandler.sync(this);
        }
        }
        _la = _input.LA(1);
      }
      }
    }
    catch (RecognitionException re) {
      // Keeps the exception on the context, reports it and recovers, so the caller still gets a
      // node, possibly with missing children.
      _localctx.exception = re;
      _errHandler.reportError(this, re);
      _errHandler.recover(this, re);
    }
    finally {
      exitRule();
    }
    return _localctx;
  }

  /**
   * Placeholder for a range. range() replaces it with one of the four labeled subclasses, which
   * take the placeholder's tree position through copyRangeFrom.
   */
  public static class RangeContext extends ParserRuleContext {
    public RangeContext(ParserRuleContext parent, int invokingState) {
      super(parent, invokingState);
    }
    @Override public int getRuleIndex() { return 1; }
   
    /**
     * Lets the labeled subclasses start empty and then copy parent, invoking state and token span
     * from the placeholder.
     */
    public RangeContext() { }
    public void copyRangeFrom(RangeContext ctx) {
      super.copyFrom(ctx);
    }
  }
  /**
   * Node for '[' value ',' value ']', built by the first alternative.
   */
  public static class ClosedRangeContext extends RangeContext {
    public ClosedRangeContext(RangeContext ctx) { copyRangeFrom(ctx); }
    @Override
    public void enterRule(ParseTreeListener listener) {
      if ( listener instanceof RangeLangListener ) ((RangeLangListener)listener).enterClosedRange(this);
    }
    @Override
    public void exitRule(ParseTreeListener listener) {
      if ( listener instanceof RangeLangListener ) ((RangeLangListener)listener).exitClosedRange(this);
    }
  }
  /**
   * Node for '[' value ',' value ')', built by the fourth alternative. Entering calls
   * exitLeftClosedRightOpenRange and leaving calls enterLeftClosedRightOpenRange, so TreeListener
   * creates this range in the former and saves it in the latter.
   */
  public static class LeftClosedRightOpenRangeContext extends RangeContext {
    public LeftClosedRightOpenRangeContext(RangeContext ctx) { copyRangeFrom(ctx); }
    @Override
    public void enterRule(ParseTreeListener listener) {
      if ( listener instanceof RangeLangListener ) ((RangeLangListener)listener).exitLeftClosedRightOpenRange(this);
    }
    @Override
    public void exitRule(ParseTreeListener listener) {
      if ( listener instanceof RangeLangListener ) ((RangeLangListener)listener).enterLeftClosedRightOpenRange(this);
    }
  }
  /**
   * Node for '(' value ',' value ')'; its hooks call the enter and exit callbacks of the same
   * name.
   */
  public static class OpenRangeContext extends RangeContext {
    public OpenRangeContext(RangeContext ctx) { copyRangeFrom(ctx); }
    @Override
    public void enterRule(ParseTreeListener listener) {
      if ( listener instanceof RangeLangListener ) ((RangeLangListener)listener).enterOpenRange(this);
    }
    @Override
    public void exitRule(ParseTreeListener listener) {
      if ( listener instanceof RangeLangListener ) ((RangeLangListener)listener).exitOpenRange(this);
    }
  }
  /**
   * Node for '(' value ',' value ']'. Its hooks are crossed in the same way as the '[' ... ')'
   * node.
   */
  public static class LeftOpenRightClosedRangeContext extends RangeContext {
    public LeftOpenRightClosedRangeContext(RangeContext ctx) { copyRangeFrom(ctx); }
    @Override
    public void enterRule(ParseTreeListener listener) {
      if ( listener instanceof RangeLangListener ) ((RangeLangListener)listener).exitLeftOpenRightClosedRange(this);
    }
    @Override
    public void exitRule(ParseTreeListener listener) {
      if ( listener instanceof RangeLangListener ) ((RangeLangListener)listener).enterLeftOpenRightClosedRange(this);
    }
  }

  /**
   * Both square-bracket alternatives start with '[' and both parenthesis ones with '(', so one
   * token cannot choose between them. adaptivePredict looks ahead as far as the closing token and
   * returns 1 to 4. Example: for '(' INT YEAR ',' INT YEAR ']' it returns 3, and the node becomes
   * a LeftOpenRightClosedRangeContext.
   */
  public final RangeContext range() throws RecognitionException {
    RangeContext _localctx = new RangeContext(_ctx, getState());
    enterRule(_localctx, 2, 1);
    try {
      setState(40);
      _errHandler.sync(this);
      // No default branch is needed: when no alternative fits, adaptivePredict throws
      // NoViableAltException, which the catch below handles.
      switch ( getInterpreter().adaptivePredict(_input,1,_ctx) ) {
      case 1:
        // Swapping in the labeled node before enterOuterAlt lets the parser put it into the tree
        // in the placeholder's place.
        _localctx = new ClosedRangeContext(_localctx);
        enterOuterAlt(_localctx, 1);
        {
        setState(16);
        match(2);
        setState(17);
        value();
        setState(18);
        match(1);
        setState(19);
        value();
        setState(20);
        match(3);
        }
        break;
      case 2:
        _localctx = new OpenRangeContext(_localctx);
        enterOuterAlt(_localctx, 2);
        {
        setState(22);
        match(4);
        setState(23);
        value();
        setState(24);
        match(1);
        setState(25);
        value();
        setState(26);
        match(5);
        }
        break;
      case 3:
        _localctx = new LeftOpenRightClosedRangeContext(_localctx);
        enterOuterAlt(_localctx, 3);
        {
        setState(28);
        match(4);
        setState(29);
        value();
        setState(30);
        match(1);
        setState(31);
        value();
        setState(32);
        match(3);
        }
        break;
      case 4:
        _localctx = new LeftClosedRightOpenRangeContext(_localctx);
        enterOuterAlt(_localctx, 4);
        {
        setState(34);
        match(2);
        setState(35);
        value();
        setState(36);
        match(1);
        setState(37);
        value();
        setState(38);
        match(5);
        }
        break;
      }
    }
    catch (RecognitionException re) {
      // If prediction failed, _localctx is still the plain RangeContext, so a listener receives no
      // range callback for this range.
      _localctx.exception = re;
      _errHandler.reportError(this, re);
      _errHandler.recover(this, re);
    }
    finally {
      exitRule();
    }
    return _localctx;
  }

  /**
   * One bound: an INT token followed by a unit node.
   */
  public static class ValueContext extends ParserRuleContext {
    public ValueContext(ParserRuleContext parent, int invokingState) {
      super(parent, invokingState);
    }
    @Override public int getRuleIndex() { return 2; }
    @Override
    public void enterRule(ParseTreeListener listener) {
      if ( listener instanceof RangeLangListener ) ((RangeLangListener)listener).enterValue(this);
    }
    @Override
    public void exitRule(ParseTreeListener listener) {
      if ( listener instanceof RangeLangListener ) ((RangeLangListener)listener).exitValue(this);
    }
    /**
     * Returns the first child token of type 6, or null when error recovery left none.
     */
    public TerminalNode INT() { return getToken(6, 0); }
  }

  /**
   * Matches INT and then calls unit(), so the unit node becomes this value's child and is visited
   * after this value is entered.
   */
  public final ValueContext value() throws RecognitionException {
    ValueContext _localctx = new ValueContext(_ctx, getState());
    enterRule(_localctx, 4, 2);
    try {
      enterOuterAlt(_localctx, 1);
      {
      setState(42);
      match(6);
      setState(43);
      unit();
      }
    }
    catch (RecognitionException re) {
      _localctx.exception = re;
      _errHandler.reportError(this, re);
      _errHandler.recover(this, re);
    }
    finally {
      exitRule();
    }
    return _localctx;
  }

  /**
   * Placeholder for a unit; unit() replaces it with the labeled subclass for the token it sees.
   */
  public static class UnitContext extends ParserRuleContext {
    public UnitContext(ParserRuleContext parent, int invokingState) {
      super(parent, invokingState);
    }
    @Override public int getRuleIndex() { return 3; }
   
    public UnitContext() { }
    public void copyUnitFrom(UnitContext ctx) {
      super.copyFrom(ctx);
    }
  }
  /**
   * Node for a MONTH token. Entering calls exitUnitMonth and leaving calls enterUnitMonth, so
   * TreeListener's enterUnitMonth runs as the node is left.
   */
  public static class UnitMonthContext extends UnitContext {
    public UnitMonthContext(UnitContext ctx) { copyUnitFrom(ctx); }
    @Override
    public void enterRule(ParseTreeListener listener) {
      if ( listener instanceof RangeLangListener ) ((RangeLangListener)listener).exitUnitMonth(this);
    }
    @Override
    public void exitRule(ParseTreeListener listener) {
      if ( listener instanceof RangeLangListener ) ((RangeLangListener)listener).enterUnitMonth(this);
    }
  }
  /**
   * Node for a DAY token; its hooks call callbacks of the same name.
   */
  public static class UnitDayContext extends UnitContext {
    public UnitDayContext(UnitContext ctx) { copyUnitFrom(ctx); }
    @Override
    public void enterRule(ParseTreeListener listener) {
      if ( listener instanceof RangeLangListener ) ((RangeLangListener)listener).enterUnitDay(this);
    }
    @Override
    public void exitRule(ParseTreeListener listener) {
      if ( listener instanceof RangeLangListener ) ((RangeLangListener)listener).exitUnitDay(this);
    }
  }
  /**
   * Node for a YEAR token; its hooks call callbacks of the same name.
   */
  public static class UnitYearContext extends UnitContext {
    public UnitYearContext(UnitContext ctx) { copyUnitFrom(ctx); }
    @Override
    public void enterRule(ParseTreeListener listener) {
      if ( listener instanceof RangeLangListener ) ((RangeLangListener)listener).enterUnitYear(this);
    }
    @Override
    public void exitRule(ParseTreeListener listener) {
      if ( listener instanceof RangeLangListener ) ((RangeLangListener)listener).exitUnitYear(this);
    }
  }

  /**
   * Each unit is one distinct token, so a single lookahead picks the alternative: 7 MONTH, 8 YEAR,
   * 9 DAY. Any other token throws NoViableAltException, which the catch below reports and recovers
   * from, leaving the plain UnitContext in the tree.
   */
  public final UnitContext unit() throws RecognitionException {
    UnitContext _localctx = new UnitContext(_ctx, getState());
    enterRule(_localctx, 6, 3);
    try {
      setState(48);
      _errHandler.sync(this);
      switch (_input.LA(1)) {
      case 7:
        _localctx = new UnitMonthContext(_localctx);
        enterOuterAlt(_localctx, 1);
        {
        setState(45);
        match(7);
        }
        break;
      case 8:
        _localctx = new UnitYearContext(_localctx);
        enterOuterAlt(_localctx, 2);
        {
        setState(46);
        match(8);
        }
        break;
      case 9:
        _localctx = new UnitDayContext(_localctx);
        enterOuterAlt(_localctx, 3);
        {
        setState(47);
        match(9);
        }
        break;
      default:
        throw new NoViableAltException(this);
      }
    }
    catch (RecognitionException re) {
      _localctx.exception = re;
      _errHandler.reportError(this, re);
      _errHandler.recover(this, re);
    }
    finally {
      exitRule();
    }
    return _localctx;
  }

  /**
   * Serialized form of the state machine the simulator runs; the setState numbers in the rule
   * methods refer to its states.
   */
  public static final String _serializedATN =
		"\3\u608b\ua72a\u8133\ub9ed\u417c\u3be7\u7786\u5964\3\r\65\4\2\t\2\4\3"+
		"\t\3\4\4\t\4\4\5\t\5\3\2\3\2\3\2\7\2\16\n\2\f\2\16\2\21\13\2\3\3\3\3\3"+
		"\3\3\3\3\3\3\3\3\3\3\3\3\3\3\3\3\3\3\3\3\3\3\3\3\3\3\3\3\3\3\3\3\3\3\3"+
		"\3\3\3\3\3\3\3\3\5\3+\n\3\3\4\3\4\3\4\3\5\3\5\3\5\5\5\63\n\5\3\5\2\2\6"+
		"\2\4\6\b\2\2\2\66\2\n\3\2\2\2\4*\3\2\2\2\6,\3\2\2\2\b\62\3\2\2\2\n\17"+
		"\5\4\3\2\13\f\7\3\2\2\f\16\5\4\3\2\r\13\3\2\2\2\16\21\3\2\2\2\17\r\3\2"+
		"\2\2\17\20\3\2\2\2\20\3\3\2\2\2\21\17\3\2\2\2\22\23\7\4\2\2\23\24\5\6"+
		"\4\2\24\25\7\3\2\2\25\26\5\6\4\2\26\27\7\5\2\2\27+\3\2\2\2\30\31\7\6\2"+
		"\2\31\32\5\6\4\2\32\33\7\3\2\2\33\34\5\6\4\2\34\35\7\7\2\2\35+\3\2\2\2"+
		"\36\37\7\6\2\2\37 \5\6\4\2 !\7\3\2\2!\"\5\6\4\2\"#\7\5\2\2#+\3\2\2\2$"+
		"%\7\4\2\2%&\5\6\4\2&\'\7\3\2\2\'(\5\6\4\2()\7\7\2\2)+\3\2\2\2*\22\3\2"+
		"\2\2*\30\3\2\2\2*\36\3\2\2\2*$\3\2\2\2+\5\3\2\2\2,-\7\b\2\2-.\5\b\5\2"+
		".\7\3\2\2\2/\63\7\t\2\2\60\63\7\n\2\2\61\63\7\13\2\2\62/\3\2\2\2\62\60"+
		"\3\2\2\2\62\61\3\2\2\2\63\t\3\2\2\2\5\17*\62";
  /**
   * Must come before the static block below, because static initializers run in textual order and
   * that block reads _ATN.
   */
  public static final ATN _ATN =
    new ATNDeserializer().deserialize(_serializedATN.toCharArray());
  static {
    // Ties each DFA to its decision state; range()'s adaptivePredict call uses decision 1.
    decisionToDFA = new DFA[_ATN.getNumberOfDecisions()];
    for (int i = 0; i < _ATN.getNumberOfDecisions(); i++) {
      decisionToDFA[i] = new DFA(_ATN.getDecisionState(i), i);
    }
  }
}
