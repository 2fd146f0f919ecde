/*
 * Tests of the age-range notation read by AppointChooseCardActivity: each string goes through the
 * generated RangeLangLexer and RangeLangParser, and a ParseTreeWalker drives a TreeListener that
 * collects one DateRange per range. '[' and ']' mark a closed end, '(' and ')' an open one, and
 * the units d, m and y follow each number. Syntax errors are gathered through an added error
 * listener instead of being thrown.
 */
package com.dallavan.hcn.jieyi.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import org.antlr.v4.runtime.BaseErrorListener;
import org.antlr.v4.runtime.CharStreams;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.RecognitionException;
import org.antlr.v4.runtime.Recognizer;
import org.antlr.v4.runtime.tree.ParseTreeWalker;
import org.junit.Test;

/** The department age range as AppointChooseCardActivity reads it: lexer, parser, TreeListener. */
public class RangeLangTest {

    /**
     * JUnit 4 creates a new instance for each test, so every test starts with an empty error log.
     */
    private final StringBuilder errors = new StringBuilder();

    private List<DateRange> parse(String text) {
        RangeLangParser parser = new RangeLangParser(new CommonTokenStream(new RangeLangLexer(CharStreams.fromString(text))));
        // Added alongside the parser's default listeners; every syntax error message is appended
        // here, one per line.
        parser.addErrorListener(new BaseErrorListener() {
            @Override
            public void syntaxError(Recognizer<?, ?> r, Object symbol, int line, int pos, String msg, RecognitionException e) {
                errors.append(msg).append('\n');
            }
        });
        TreeListener listener = new TreeListener();
        // prog() parses the whole input before the walk, so the listener only sees the tree the
        // parser built, including its error recovery.
        new ParseTreeWalker().walk(listener, parser.prog());
        return listener.getRanges();
    }

    @Test
    public void closedOpenYearRange() {
        List<DateRange> ranges = parse("[0y,14y)");
        assertEquals(1, ranges.size());
        DateRange r = ranges.get(0);
        assertEquals(Integer.valueOf(0), r.leftValue);
        assertEquals(Character.valueOf('y'), r.leftUnit);
        assertTrue(r.leftClosed);
        assertEquals(Integer.valueOf(14), r.rightValue);
        assertEquals(false, r.rightClosed);
        assertEquals("", errors.toString());
    }

    @Test
    public void everyBracketKindAndUnitInOneList() {
        List<DateRange> ranges = parse("[1d,28d],(1m,6m),(0y,3y],[6y,18y)");
        assertEquals(4, ranges.size());
        // One row per range, left end then right end: "(0y,3y]" gives false, true.
        boolean[][] closed = {{true, true}, {false, false}, {false, true}, {true, false}};
        char[] units = {'d', 'm', 'y', 'y'};
        for (int i = 0; i < 4; i++) {
            assertEquals(closed[i][0], ranges.get(i).leftClosed);
            assertEquals(closed[i][1], ranges.get(i).rightClosed);
            assertEquals(Character.valueOf(units[i]), ranges.get(i).rightUnit);
        }
        assertEquals(Integer.valueOf(18), ranges.get(3).rightValue);
    }

    @Test
    public void malformedRangeIsReportedNotThrown() {
        // Without the comma the parser reports "no viable alternative", returns normally and the
        // listener collects no range.
        List<DateRange> ranges = parse("[0y14y)");
        assertTrue(errors.toString(), errors.toString().contains("no viable alternative"));
        assertTrue(ranges.isEmpty());
    }
}
