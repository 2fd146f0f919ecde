/*
 * Builds a list of DateRange objects while a RangeLang parse tree is walked. A range callback
 * creates current with its closed flags. enterValue parses the integer into lastValue, and the
 * unit callback that follows passes it to setBound with a unit letter. The range's closing
 * callback then moves current into ranges. Because some parser nodes call their callbacks crossed,
 * the creating and saving method names differ between range kinds.
 */
package com.dallavan.hcn.jieyi.parser;

import java.util.LinkedList;
import java.util.List;

public class TreeListener extends RangeLangBaseListener {
    /**
     * Finished ranges in walk order; getRanges returns this same list.
     */
    public List<DateRange> ranges = new LinkedList<>();
    /**
     * Range being filled; null between ranges.
     */
    public DateRange current = null;

    // The first value of a range fills its left bound, the next one its right bound.
    public final void setBound(Integer value, Character unit) {
        // Relies on a range callback having set current first. Example: for '[' INT DAY ',' INT
        // MONTH ')' with texts 3 and 5, the left bound gets 3 and 'd', the right bound 5 and 'm'.
        if (current.leftValue == null) {
            current.leftValue = value;
            current.leftUnit = unit;
        } else {
            current.rightValue = value;
            current.rightUnit = unit;
        }
    }

    /**
     * The prog node calls this on entry, so the list is emptied before the first range is added.
     */
    @Override
    public void exitProg(RangeLangParser.ProgContext ctx) {
        super.exitProg(ctx);
        ranges.clear();
    }

    /**
     * Adds current only when one was created, and clearing it afterwards keeps a later save from
     * adding it again.
     */
    public final void saveRange() {
        if (current != null)
            ranges.add(current);
        current = null;
    }

    @Override
    public void enterClosedRange(RangeLangParser.ClosedRangeContext ctx) {
        super.enterClosedRange(ctx);
        current = new DateRange();
        current.leftClosed = true;
        current.rightClosed = true;
    }

    @Override
    public void exitClosedRange(RangeLangParser.ClosedRangeContext ctx) {
        super.exitClosedRange(ctx);
        saveRange();
    }

    @Override
    public void exitOpenRange(RangeLangParser.OpenRangeContext ctx) {
        super.exitOpenRange(ctx);
        saveRange();
    }

    @Override
    public void enterOpenRange(RangeLangParser.OpenRangeContext ctx) {
        super.enterOpenRange(ctx);
        current = new DateRange();
        current.leftClosed = false;
        current.rightClosed = false;
    }

    @Override
    public void exitLeftOpenRightClosedRange(RangeLangParser.LeftOpenRightClosedRangeContext ctx) {
        super.exitLeftOpenRightClosedRange(ctx);
        current = new DateRange();
        current.leftClosed = false;
        current.rightClosed = true;
    }

    @Override
    public void enterLeftOpenRightClosedRange(RangeLangParser.LeftOpenRightClosedRangeContext ctx) {
        super.enterLeftOpenRightClosedRange(ctx);
        saveRange();
    }

    @Override
    public void exitLeftClosedRightOpenRange(RangeLangParser.LeftClosedRightOpenRangeContext ctx) {
        super.exitLeftClosedRightOpenRange(ctx);
        current = new DateRange();
        current.leftClosed = true;
        current.rightClosed = false;
    }

    @Override
    public void enterLeftClosedRightOpenRange(RangeLangParser.LeftClosedRightOpenRangeContext ctx) {
        super.enterLeftClosedRightOpenRange(ctx);
        saveRange();
    }

    /**
     * Integer of the most recent value, read by the unit callback that follows, since the unit
     * node is the value's child.
     */
    public Integer lastValue = null;

    @Override
    public void enterValue(RangeLangParser.ValueContext ctx) {
        super.enterValue(ctx);
        // Text that does not fit an int makes parseInt throw NumberFormatException.
        lastValue = Integer.parseInt(ctx.INT().getText());
    }

    @Override
    public void exitUnitDay(RangeLangParser.UnitDayContext ctx) {
        super.exitUnitDay(ctx);
        setBound(lastValue, 'd');
    }

    @Override
    public void enterUnitMonth(RangeLangParser.UnitMonthContext ctx) {
        super.enterUnitMonth(ctx);
        setBound(lastValue, 'm');
    }

    @Override
    public void exitUnitYear(RangeLangParser.UnitYearContext ctx) {
        super.exitUnitYear(ctx);
        setBound(lastValue, 'y');
    }

    public List getRanges() {
        return ranges;
    }
}
