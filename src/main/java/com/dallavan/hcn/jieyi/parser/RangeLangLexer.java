/*
 * Splits a character stream into RangeLang tokens through ANTLR's lexer runtime. Class loading
 * fills the static tables in declaration order: first the vocabulary from the name arrays, then
 * the ATN deserialized from the serialized string, then one DFA per ATN decision. Every instance
 * shares these tables and the prediction-context cache. Each constructor only attaches a
 * LexerATNSimulator over them, and the overridden getters expose the same tables to the runtime.
 */
package com.dallavan.hcn.jieyi.parser;

import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.Lexer;
import org.antlr.v4.runtime.RuntimeMetaData;
import org.antlr.v4.runtime.Vocabulary;
import org.antlr.v4.runtime.VocabularyImpl;
import org.antlr.v4.runtime.atn.ATN;
import org.antlr.v4.runtime.atn.ATNDeserializer;
import org.antlr.v4.runtime.atn.LexerATNSimulator;
import org.antlr.v4.runtime.atn.PredictionContextCache;
import org.antlr.v4.runtime.dfa.DFA;

public class RangeLangLexer extends Lexer {
    static {
        // Runs once at class load and compares the ANTLR runtime on the classpath with the
        // versions named here.
        RuntimeMetaData.checkVersion("4.7", "4.7.1");
    }

    public static final String[] ruleNames = {
            "", "", "", "", "", "INT", "MONTH", "YEAR", "DAY",
            "NEWLINE", "SL_COMMENT"
    };
    public static final Vocabulary VOCABULARY;
    @Deprecated
    public static final String[] tokenNames;
    /**
     * Static, so every lexer instance passes the same cache to its simulator.
     */
    public static final PredictionContextCache sharedContextCache = new PredictionContextCache();
    public static String[] channelNames = {"DEFAULT_TOKEN_CHANNEL", "HIDDEN"};
    public static String[] modeNames = {"DEFAULT_MODE"};
    /**
     * Indexed by token type, as is symbolicNames; type 0 is null in both arrays.
     */
    public static final String[] literalNames = {
            null, "','", "'['", "']'", "'('", "')'", null, "", "", ""
    };
    public static final String[] symbolicNames = {
            null, null, null, null, null, null, "INT", "MONTH", "YEAR", "DAY",
            "NEWLINE", "SL_COMMENT"
    };
    /**
     * Encoded lexer state machine, read once by the deserializer for _ATN; the token type numbers
     * in the name arrays must agree with it.
     */
    public static final String _serializedATN =
		"\3\u608b\ua72a\u8133\ub9ed\u417c\u3be7\u7786\u5964\2\r@\b\1\4\2\t\2\4"+
		"\3\t\3\4\4\t\4\4\5\t\5\4\6\t\6\4\7\t\7\4\b\t\b\4\t\t\t\4\n\t\n\4\13\t"+
		"\13\4\f\t\f\3\2\3\2\3\3\3\3\3\4\3\4\3\5\3\5\3\6\3\6\3\7\6\7%\n\7\r\7\16"+
		"\7&\3\b\3\b\3\t\3\t\3\n\3\n\3\13\5\13\60\n\13\3\13\3\13\3\13\3\13\3\f"+
		"\3\f\3\f\3\f\7\f:\n\f\f\f\16\f=\13\f\3\f\3\f\2\2\r\3\3\5\4\7\5\t\6\13"+
		"\7\r\b\17\t\21\n\23\13\25\f\27\r\3\2\4\3\2\62;\4\2\f\f\17\17\2B\2\3\3"+
		"\2\2\2\2\5\3\2\2\2\2\7\3\2\2\2\2\t\3\2\2\2\2\13\3\2\2\2\2\r\3\2\2\2\2"+
		"\17\3\2\2\2\2\21\3\2\2\2\2\23\3\2\2\2\2\25\3\2\2\2\2\27\3\2\2\2\3\31\3"+
		"\2\2\2\5\33\3\2\2\2\7\35\3\2\2\2\t\37\3\2\2\2\13!\3\2\2\2\r$\3\2\2\2\17"+
		"(\3\2\2\2\21*\3\2\2\2\23,\3\2\2\2\25/\3\2\2\2\27\65\3\2\2\2\31\32\7.\2"+
		"\2\32\4\3\2\2\2\33\34\7]\2\2\34\6\3\2\2\2\35\36\7_\2\2\36\b\3\2\2\2\37"+
		" \7*\2\2 \n\3\2\2\2!\"\7+\2\2\"\f\3\2\2\2#%\t\2\2\2$#\3\2\2\2%&\3\2\2"+
		"\2&$\3\2\2\2&\'\3\2\2\2\'\16\3\2\2\2()\7o\2\2)\20\3\2\2\2*+\7{\2\2+\22"+
		"\3\2\2\2,-\7f\2\2-\24\3\2\2\2.\60\7\17\2\2/.\3\2\2\2/\60\3\2\2\2\60\61"+
		"\3\2\2\2\61\62\7\f\2\2\62\63\3\2\2\2\63\64\b\13\2\2\64\26\3\2\2\2\65\66"+
		"\7\61\2\2\66\67\7\61\2\2\67;\3\2\2\28:\n\3\2\298\3\2\2\2:=\3\2\2\2;9\3"+
		"\2\2\2;<\3\2\2\2<>\3\2\2\2=;\3\2\2\2>?\b\f\2\2?\30\3\2\2\2\6\2&/;\3\b"+
		"\2\2";
    /**
     * Built at class load before the later static block that sizes _decisionToDFA, which relies on
     * this field already being set.
     */
    public static final ATN _ATN =
            new ATNDeserializer().deserialize(_serializedATN.toCharArray());
    public static final DFA[] _decisionToDFA;

    static {
        VOCABULARY = new VocabularyImpl(literalNames, symbolicNames);
        tokenNames = new String[symbolicNames.length];
        // Prefer the literal name, then the symbolic name, else mark the token invalid
        for (int i = 0; i < tokenNames.length; i++) {
            // Worked cases: type 1 keeps its literal ','; type 6 has no literal and becomes INT;
            // type 0 has neither and becomes <INVALID>.
            tokenNames[i] = VOCABULARY.getLiteralName(i);
            if (tokenNames[i] == null) {
                tokenNames[i] = VOCABULARY.getSymbolicName(i);
            }

            if (tokenNames[i] == null) {
                tokenNames[i] = "<INVALID>";
            }
        }
    }

    static {
        // One DFA per decision, held statically so DFA states built while lexing are reused by
        // every later instance.
        _decisionToDFA = new DFA[_ATN.getNumberOfDecisions()];
        for (int i = 0; i < _ATN.getNumberOfDecisions(); i++) {
            _decisionToDFA[i] = new DFA(_ATN.getDecisionState(i), i);
        }
    }

    public RangeLangLexer(CharStream input) {
        super(input);
        // Replaces the runtime's interpreter with one bound to this class's shared ATN, DFA array
        // and cache; nextToken drives this simulator.
        _interp = new LexerATNSimulator(this, _ATN, _decisionToDFA, sharedContextCache);
    }

    @Override
    public String getGrammarFileName() {
        return "RangeLang.g4";
    }

    @Override
    public String[] getRuleNames() {
        return ruleNames;
    }

    @Override
    public ATN getATN() {
        return _ATN;
    }

    @Override
    @Deprecated
    public String[] getTokenNames() {
        return tokenNames;
    }

    @Override
    public Vocabulary getVocabulary() {
        // Single vocabulary built at class load from literalNames and symbolicNames.
        return VOCABULARY;
    }
}
