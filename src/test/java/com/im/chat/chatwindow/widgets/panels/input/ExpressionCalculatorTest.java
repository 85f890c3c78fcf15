package com.im.chat.chatwindow.widgets.panels.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Calculate inline: the input panel hands the text up to the cursor, ending in "= ", to
 * ExpressionCalculator and inserts what it returns.
 */
@RunWith(RobolectricTestRunner.class)
public class ExpressionCalculatorTest {

    @Test
    public void typedExpressionGivesItsResult() {
        assertEquals("36", ExpressionCalculator.calculate("12*3= "));
        assertEquals("15", ExpressionCalculator.calculate("the sum 12+3= "));
        assertEquals("0.3", ExpressionCalculator.calculate("0.1+0.2= "));
        assertEquals("3.5", ExpressionCalculator.calculate("7\u00F72= "));
    }

    @Test
    public void operatorPrecedenceParensSignsAndPercent() {
        assertEquals("7", ExpressionCalculator.calculate("1+2*3= "));
        assertEquals("-9", ExpressionCalculator.calculate("1-2*3-4= "));
        assertEquals("9", ExpressionCalculator.calculate("2*(3+4)-5= "));
        assertEquals("2", ExpressionCalculator.calculate("1-(2-3)= "));
        assertEquals("-6", ExpressionCalculator.calculate("3*-2= "));
        assertEquals("1.5", ExpressionCalculator.calculate("50%+1= "));
        // A power binds tighter than a product: 2 + 3 * 16.
        assertEquals("50", ExpressionCalculator.calculate("2+3*4^2= "));
        assertEquals("18", ExpressionCalculator.calculate("2*3^2= "));
    }

    @Test
    public void smallPercentAndSmallGroupGiveTheirResult() {
        // 0.05% is 0.0005 and the group 0.0001*2 is 0.0002: both are written as "5.0E-4" and
        // "2.0E-4" on the way, and the minus after the E is the exponent's sign.
        assertEquals("2.0005", ExpressionCalculator.calculate("2+0.05%= "));
        assertEquals("1.0002", ExpressionCalculator.calculate("(0.0001*2)+1= "));
    }

    @Test
    public void textThatIsNoExpressionGivesNothing() {
        assertNull(ExpressionCalculator.calculate("1+1="));      // no trailing space yet
        assertNull(ExpressionCalculator.calculate("abc12+3= ")); // number glued to a word
        assertNull(ExpressionCalculator.calculate("5= "));        // a lone number
        assertNull(ExpressionCalculator.calculate("(2+3)(4)= ")); // no operator between groups
        assertNull(ExpressionCalculator.calculate("2**3= "));
    }
}
