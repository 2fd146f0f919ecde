package com.dallavan.hcn.jieyi.parser;

import org.antlr.v4.runtime.tree.ParseTreeListener;

/**
 * This interface defines a complete listener for a parse tree produced by
 * {@link RangeLangParser}.
 */
public interface RangeLangListener extends ParseTreeListener {
    /**
     * Enter a parse tree of type {@link RangeLangParser.ProgContext}.
     *
     * @param ctx the parse tree
     */
    void enterProg(RangeLangParser.ProgContext ctx);

    /**
     * Exit a parse tree of type {@link RangeLangParser.ProgContext}.
     *
     * @param ctx the parse tree
     */
    void exitProg(RangeLangParser.ProgContext ctx);

    /**
     * Enter a parse tree of type {@link RangeLangParser.ClosedRangeContext}.
     *
     * @param ctx the parse tree
     */
    void enterClosedRange(RangeLangParser.ClosedRangeContext ctx);

    /**
     * Exit a parse tree of type {@link RangeLangParser.ClosedRangeContext}.
     *
     * @param ctx the parse tree
     */
    void exitClosedRange(RangeLangParser.ClosedRangeContext ctx);

    /**
     * Enter a parse tree of type {@link RangeLangParser.OpenRangeContext}.
     *
     * @param ctx the parse tree
     */
    void enterOpenRange(RangeLangParser.OpenRangeContext ctx);

    /**
     * Exit a parse tree of type {@link RangeLangParser.OpenRangeContext}.
     *
     * @param ctx the parse tree
     */
    void exitOpenRange(RangeLangParser.OpenRangeContext ctx);

    /**
     * Enter a parse tree of type {@link RangeLangParser.LeftOpenRightClosedRangeContext}.
     *
     * @param ctx the parse tree
     */
    void enterLeftOpenRightClosedRange(RangeLangParser.LeftOpenRightClosedRangeContext ctx);

    /**
     * Exit a parse tree of type {@link RangeLangParser.LeftOpenRightClosedRangeContext}.
     *
     * @param ctx the parse tree
     */
    void exitLeftOpenRightClosedRange(RangeLangParser.LeftOpenRightClosedRangeContext ctx);

    /**
     * Enter a parse tree of type {@link RangeLangParser.LeftClosedRightOpenRangeContext}.
     *
     * @param ctx the parse tree
     */
    void enterLeftClosedRightOpenRange(RangeLangParser.LeftClosedRightOpenRangeContext ctx);

    /**
     * Exit a parse tree of type {@link RangeLangParser.LeftClosedRightOpenRangeContext}.
     *
     * @param ctx the parse tree
     */
    void exitLeftClosedRightOpenRange(RangeLangParser.LeftClosedRightOpenRangeContext ctx);

    /**
     * Enter a parse tree of type {@link RangeLangParser.UnitYearContext}.
     *
     * @param ctx the parse tree
     */
    void enterUnitYear(RangeLangParser.UnitYearContext ctx);

    /**
     * Exit a parse tree of type {@link RangeLangParser.UnitYearContext}.
     *
     * @param ctx the parse tree
     */
    void exitUnitYear(RangeLangParser.UnitYearContext ctx);

    /**
     * Enter a parse tree of type {@link RangeLangParser.UnitMonthContext}.
     *
     * @param ctx the parse tree
     */
    void enterUnitMonth(RangeLangParser.UnitMonthContext ctx);

    /**
     * Exit a parse tree of type {@link RangeLangParser.UnitMonthContext}.
     *
     * @param ctx the parse tree
     */
    void exitUnitMonth(RangeLangParser.UnitMonthContext ctx);

    /**
     * Enter a parse tree of type {@link RangeLangParser.UnitDayContext}.
     *
     * @param ctx the parse tree
     */
    void enterUnitDay(RangeLangParser.UnitDayContext ctx);

    /**
     * Exit a parse tree of type {@link RangeLangParser.UnitDayContext}.
     *
     * @param ctx the parse tree
     */
    void exitUnitDay(RangeLangParser.UnitDayContext ctx);

    /**
     * Enter a parse tree of type {@link RangeLangParser.ValueContext}.
     *
     * @param ctx the parse tree
     */
    void enterValue(RangeLangParser.ValueContext ctx);

    /**
     * Exit a parse tree of type {@link RangeLangParser.ValueContext}.
     *
     * @param ctx the parse tree
     */
    void exitValue(RangeLangParser.ValueContext ctx);
}
