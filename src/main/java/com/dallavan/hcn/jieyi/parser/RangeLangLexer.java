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
        RuntimeMetaData.a("4.7", "4.7.1");
    }

    public static final String[] ruleNames = {
            "", "", "", "", "", "INT", "MONTH", "YEAR", "DAY",
            "NEWLINE", "SL_COMMENT"
    };
    public static final Vocabulary VOCABULARY;
    @Deprecated
    public static final String[] tokenNames;
    public static final PredictionContextCache sharedContextCache = new PredictionContextCache();
    public static String[] channelNames = {"DEFAULT_TOKEN_CHANNEL", "HIDDEN"};
    public static String[] modeNames = {"DEFAULT_MODE"};
    public static final String[] literalNames = {
            null, "','", "'['", "']'", "'('", "')'", null, "", "", ""
    };
    public static final String[] symbolicNames = {
            null, null, null, null, null, null, "INT", "MONTH", "YEAR", "DAY",
            "NEWLINE", "SL_COMMENT"
    };
    public static final ATN _ATN =
            new ATNDeserializer().a("".toCharArray());
    public static final DFA[] _decisionToDFA;

    static {
        VOCABULARY = new VocabularyImpl(literalNames, symbolicNames);
        tokenNames = new String[symbolicNames.length];
        // Prefer the literal name, then the symbolic name, else mark the token invalid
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

    static {
        _decisionToDFA = new DFA[_ATN.a()];
        for (int i = 0; i < _ATN.a(); i++) {
            _decisionToDFA[i] = new DFA(_ATN.a(i), i);
        }
    }

    public RangeLangLexer(CharStream input) {
        super(input);
        d = new LexerATNSimulator(this, _ATN, _decisionToDFA, sharedContextCache);
    }

    @Override
    public ATN b() {
        return _ATN;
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
}
