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
  static { RuntimeMetaData.a("4.7", "4.7.1"); }

  public static final DFA[] decisionToDFA;
  public static final PredictionContextCache sharedContextCache =
    new PredictionContextCache();
  public static final String[] ruleNames = {
    "prog", "range", "value", "unit"
  };

  public static final String[] _LITERAL_NAMES = {
    null, "','", "'['", "']'", "'('", "')'", null, "", "", ""
  };
  public static final String[] _SYMBOLIC_NAMES = {
    null, null, null, null, null, null, "INT", "MONTH", "YEAR", "DAY", "NEWLINE", 
    "SL_COMMENT"
  };
  public static final Vocabulary VOCABULARY = new VocabularyImpl(_LITERAL_NAMES, _SYMBOLIC_NAMES);

  @Deprecated
  public static final String[] tokenNames;
  static {
    tokenNames = new String[_SYMBOLIC_NAMES.length];
    for (int i = 0; i < tokenNames.length; i++) {
      tokenNames[i] = VOCABULARY.b(i);
      if (tokenNames[i] == null) {
        tokenNames[i] = VOCABULARY.a(i);
      }

      if (tokenNames[i] == null) {
        tokenNames[i] = "<INVALID>";
      }
    }
  }

  @Override
  @Deprecated
  public String[] h() {
    return tokenNames;
  }

  @Override
  public Vocabulary i() {
    return VOCABULARY;
  }

  @Override
  public String[] f() { return ruleNames; }

  @Override
  public ATN b() { return _ATN; }

  public RangeLangParser(TokenStream input) {
    super(input);
    d = new ParserATNSimulator(this,_ATN,decisionToDFA,sharedContextCache);
  }
  public static class ProgContext extends ParserRuleContext {
    public ProgContext(ParserRuleContext parent, int invokingState) {
      super(parent, invokingState);
    }
    @Override public int d() { return 0; }
    @Override
    public void a(ParseTreeListener listener) {
      if ( listener instanceof RangeLangListener ) ((RangeLangListener)listener).exitProg(this);
    }
    @Override
    public void b(ParseTreeListener listener) {
      if ( listener instanceof RangeLangListener ) ((RangeLangListener)listener).enterProg(this);
    }
  }

  public final ProgContext prog() throws RecognitionException {
    ProgContext _localctx = new ProgContext(j, g());
    a(_localctx, 0, 0);
    try {
      a(_localctx, 1);
      {
      a(8);
      range();
      a(13);
      g.d(this);
      int _la = h.b(1);
      while (_la==1) {
        {
        {
        a(9);
        b(1);
        a(10);
        range();
        a(15);
        g.d(this);
        }
        }
        _la = h.b(1);
      }
      }
    }
    catch (RecognitionException re) {
      _localctx.g = re;
      g.b(this, re);
      g.a(this, re);
    }
    finally {
      l();
    }
    return _localctx;
  }

  public static class RangeContext extends ParserRuleContext {
    public RangeContext(ParserRuleContext parent, int invokingState) {
      super(parent, invokingState);
    }
    @Override public int d() { return 1; }
   
    public RangeContext() { }
    public void copyRangeFrom(RangeContext ctx) {
      super.a(ctx);
    }
  }
  public static class ClosedRangeContext extends RangeContext {
    public ClosedRangeContext(RangeContext ctx) { copyRangeFrom(ctx); }
    @Override
    public void a(ParseTreeListener listener) {
      if ( listener instanceof RangeLangListener ) ((RangeLangListener)listener).enterClosedRange(this);
    }
    @Override
    public void b(ParseTreeListener listener) {
      if ( listener instanceof RangeLangListener ) ((RangeLangListener)listener).exitClosedRange(this);
    }
  }
  public static class LeftClosedRightOpenRangeContext extends RangeContext {
    public LeftClosedRightOpenRangeContext(RangeContext ctx) { copyRangeFrom(ctx); }
    @Override
    public void a(ParseTreeListener listener) {
      if ( listener instanceof RangeLangListener ) ((RangeLangListener)listener).exitLeftClosedRightOpenRange(this);
    }
    @Override
    public void b(ParseTreeListener listener) {
      if ( listener instanceof RangeLangListener ) ((RangeLangListener)listener).enterLeftClosedRightOpenRange(this);
    }
  }
  public static class OpenRangeContext extends RangeContext {
    public OpenRangeContext(RangeContext ctx) { copyRangeFrom(ctx); }
    @Override
    public void a(ParseTreeListener listener) {
      if ( listener instanceof RangeLangListener ) ((RangeLangListener)listener).enterOpenRange(this);
    }
    @Override
    public void b(ParseTreeListener listener) {
      if ( listener instanceof RangeLangListener ) ((RangeLangListener)listener).exitOpenRange(this);
    }
  }
  public static class LeftOpenRightClosedRangeContext extends RangeContext {
    public LeftOpenRightClosedRangeContext(RangeContext ctx) { copyRangeFrom(ctx); }
    @Override
    public void a(ParseTreeListener listener) {
      if ( listener instanceof RangeLangListener ) ((RangeLangListener)listener).exitLeftOpenRightClosedRange(this);
    }
    @Override
    public void b(ParseTreeListener listener) {
      if ( listener instanceof RangeLangListener ) ((RangeLangListener)listener).enterLeftOpenRightClosedRange(this);
    }
  }

  public final RangeContext range() throws RecognitionException {
    RangeContext _localctx = new RangeContext(j, g());
    a(_localctx, 2, 1);
    try {
      a(40);
      g.d(this);
      switch ( e().a(h,1,j) ) {
      case 1:
        _localctx = new ClosedRangeContext(_localctx);
        a(_localctx, 1);
        {
        a(16);
        b(2);
        a(17);
        value();
        a(18);
        b(1);
        a(19);
        value();
        a(20);
        b(3);
        }
        break;
      case 2:
        _localctx = new OpenRangeContext(_localctx);
        a(_localctx, 2);
        {
        a(22);
        b(4);
        a(23);
        value();
        a(24);
        b(1);
        a(25);
        value();
        a(26);
        b(5);
        }
        break;
      case 3:
        _localctx = new LeftOpenRightClosedRangeContext(_localctx);
        a(_localctx, 3);
        {
        a(28);
        b(4);
        a(29);
        value();
        a(30);
        b(1);
        a(31);
        value();
        a(32);
        b(3);
        }
        break;
      case 4:
        _localctx = new LeftClosedRightOpenRangeContext(_localctx);
        a(_localctx, 4);
        {
        a(34);
        b(2);
        a(35);
        value();
        a(36);
        b(1);
        a(37);
        value();
        a(38);
        b(5);
        }
        break;
      }
    }
    catch (RecognitionException re) {
      _localctx.g = re;
      g.b(this, re);
      g.a(this, re);
    }
    finally {
      l();
    }
    return _localctx;
  }

  public static class ValueContext extends ParserRuleContext {
    public ValueContext(ParserRuleContext parent, int invokingState) {
      super(parent, invokingState);
    }
    @Override public int d() { return 2; }
    @Override
    public void a(ParseTreeListener listener) {
      if ( listener instanceof RangeLangListener ) ((RangeLangListener)listener).enterValue(this);
    }
    @Override
    public void b(ParseTreeListener listener) {
      if ( listener instanceof RangeLangListener ) ((RangeLangListener)listener).exitValue(this);
    }
    public TerminalNode INT() { return a(6, 0); }
  }

  public final ValueContext value() throws RecognitionException {
    ValueContext _localctx = new ValueContext(j, g());
    a(_localctx, 4, 2);
    try {
      a(_localctx, 1);
      {
      a(42);
      b(6);
      a(43);
      unit();
      }
    }
    catch (RecognitionException re) {
      _localctx.g = re;
      g.b(this, re);
      g.a(this, re);
    }
    finally {
      l();
    }
    return _localctx;
  }

  public static class UnitContext extends ParserRuleContext {
    public UnitContext(ParserRuleContext parent, int invokingState) {
      super(parent, invokingState);
    }
    @Override public int d() { return 3; }
   
    public UnitContext() { }
    public void copyUnitFrom(UnitContext ctx) {
      super.a(ctx);
    }
  }
  public static class UnitMonthContext extends UnitContext {
    public UnitMonthContext(UnitContext ctx) { copyUnitFrom(ctx); }
    @Override
    public void a(ParseTreeListener listener) {
      if ( listener instanceof RangeLangListener ) ((RangeLangListener)listener).exitUnitMonth(this);
    }
    @Override
    public void b(ParseTreeListener listener) {
      if ( listener instanceof RangeLangListener ) ((RangeLangListener)listener).enterUnitMonth(this);
    }
  }
  public static class UnitDayContext extends UnitContext {
    public UnitDayContext(UnitContext ctx) { copyUnitFrom(ctx); }
    @Override
    public void a(ParseTreeListener listener) {
      if ( listener instanceof RangeLangListener ) ((RangeLangListener)listener).enterUnitDay(this);
    }
    @Override
    public void b(ParseTreeListener listener) {
      if ( listener instanceof RangeLangListener ) ((RangeLangListener)listener).exitUnitDay(this);
    }
  }
  public static class UnitYearContext extends UnitContext {
    public UnitYearContext(UnitContext ctx) { copyUnitFrom(ctx); }
    @Override
    public void a(ParseTreeListener listener) {
      if ( listener instanceof RangeLangListener ) ((RangeLangListener)listener).enterUnitYear(this);
    }
    @Override
    public void b(ParseTreeListener listener) {
      if ( listener instanceof RangeLangListener ) ((RangeLangListener)listener).exitUnitYear(this);
    }
  }

  public final UnitContext unit() throws RecognitionException {
    UnitContext _localctx = new UnitContext(j, g());
    a(_localctx, 6, 3);
    try {
      a(48);
      g.d(this);
      switch (h.b(1)) {
      case 7:
        _localctx = new UnitMonthContext(_localctx);
        a(_localctx, 1);
        {
        a(45);
        b(7);
        }
        break;
      case 8:
        _localctx = new UnitYearContext(_localctx);
        a(_localctx, 2);
        {
        a(46);
        b(8);
        }
        break;
      case 9:
        _localctx = new UnitDayContext(_localctx);
        a(_localctx, 3);
        {
        a(47);
        b(9);
        }
        break;
      default:
        throw new NoViableAltException(this);
      }
    }
    catch (RecognitionException re) {
      _localctx.g = re;
      g.b(this, re);
      g.a(this, re);
    }
    finally {
      l();
    }
    return _localctx;
  }

  public static final ATN _ATN =
    new ATNDeserializer().a("".toCharArray());
  static {
    decisionToDFA = new DFA[_ATN.a()];
    for (int i = 0; i < _ATN.a(); i++) {
      decisionToDFA[i] = new DFA(_ATN.a(i), i);
    }
  }
}
