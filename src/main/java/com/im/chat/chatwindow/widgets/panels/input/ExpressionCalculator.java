/*
 * Evaluates an arithmetic expression typed just before a trailing "= " in a text and returns the
 * result as a string, or null when any step fails. calculate passes the text through
 * extractExpression, then replacePercent, then evaluateWithParens. evaluateWithParens rewrites
 * innermost bracket groups into their values until none remain, then hands the flat string to
 * evaluateWithoutParens, a two-stack precedence evaluator. The static character tables are filled
 * once and drive every step; no other state is shared.
 */
package com.im.chat.chatwindow.widgets.panels.input;

import android.text.TextUtils;

import com.zenlenix.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExpressionCalculator {
    private static final List<Character> OPERATORS = new ArrayList<>();
    /**
     * Token delimiters for evaluateWithoutParens: both widths of round brackets plus every
     * operator.
     */
    private static final List<Character> OPERATORS_WITH_PARENS = new ArrayList<>();
    private static final List<Character> NUMBER_CHARS = new ArrayList<>();
    /**
     * Characters extractExpression accepts while scanning back from the "=": space, %, digits,
     * dot, operators and brackets.
     */
    private static final List<Character> VALID_EXPRESSION_CHARS = new ArrayList<>();
    /**
     * Characters replacePercent walks back over to find the number in front of a %.
     */
    private static final List<Character> PERCENT_OPERAND_CHARS = new ArrayList<>();
    /**
     * Characters allowed right before a bracket group: both opening brackets plus every operator.
     */
    private static final List<Character> OPEN_PARENS = new ArrayList<>();
    /**
     * Priority 1 for + and -, 2 for the four multiply signs and both divide signs, 3 for ^;
     * brackets get no entry.
     */
    private static final Map<Character, Integer> OPERATOR_PRIORITY = new HashMap<>();

    static {
        final int LOW_PRIORITY = 1;
        final int HIGH_PRIORITY = 2;

        OPERATORS.add('+');
        OPERATOR_PRIORITY.put('+', LOW_PRIORITY);
        OPERATORS.add('-');
        OPERATOR_PRIORITY.put('-', LOW_PRIORITY);

        OPERATORS.add('*');
        OPERATOR_PRIORITY.put('*', HIGH_PRIORITY);
        OPERATORS.add('\u00D7'); // Multiplication operator
        OPERATOR_PRIORITY.put('\u00D7', HIGH_PRIORITY);
        OPERATORS.add('x');
        OPERATOR_PRIORITY.put('x', HIGH_PRIORITY);
        OPERATORS.add('X');
        OPERATOR_PRIORITY.put('X', HIGH_PRIORITY);

        OPERATORS.add('/');
        OPERATOR_PRIORITY.put('/', HIGH_PRIORITY);
        OPERATORS.add('\u00F7'); // Division operator
        OPERATOR_PRIORITY.put('\u00F7', HIGH_PRIORITY);

        OPERATORS.add('^');
        OPERATOR_PRIORITY.put('^', HIGH_PRIORITY + 1);

        OPEN_PARENS.add('(');
        OPEN_PARENS.add('\uFF08'); // Full width left brackets
        OPEN_PARENS.addAll(OPERATORS);

        OPERATORS_WITH_PARENS.add(')');
        OPERATORS_WITH_PARENS.add('(');
        OPERATORS_WITH_PARENS.add('\uFF09'); // Full width right bracket
        OPERATORS_WITH_PARENS.add('\uFF08');
        OPERATORS_WITH_PARENS.addAll(OPERATORS);

        NUMBER_CHARS.add('.');
        NUMBER_CHARS.add('0');
        NUMBER_CHARS.add('1');
        NUMBER_CHARS.add('2');
        NUMBER_CHARS.add('3');
        NUMBER_CHARS.add('4');
        NUMBER_CHARS.add('5');
        NUMBER_CHARS.add('6');
        NUMBER_CHARS.add('7');
        NUMBER_CHARS.add('8');
        NUMBER_CHARS.add('9');

        VALID_EXPRESSION_CHARS.add(' ');
        VALID_EXPRESSION_CHARS.add('%');
        VALID_EXPRESSION_CHARS.addAll(NUMBER_CHARS);
        VALID_EXPRESSION_CHARS.addAll(OPERATORS_WITH_PARENS);

        PERCENT_OPERAND_CHARS.add(' ');
        PERCENT_OPERAND_CHARS.addAll(NUMBER_CHARS);
    }

    /**
     * Example: "2+3*4= " is extracted as "2+3*4", evaluated to "14.0" and returned as "14".
     */
    public static String calculate(String sourceExpression) {
        try {
            // Extract expression from the whole string
            String expression = extractExpression(sourceExpression);
            if (TextUtils.isEmpty(expression)) {
                return null;
            }

            // Return null if the expression has nothing but operators
            if (expression.split("\\*|\\-|\\+|\\/|\\^|\\(|\\\u00f7|\\\u00d7|x|X|%").length < 1) {
                // split drops trailing empty strings, so the array is empty only when the text is
                // made of these delimiters alone, such as "+-".
                return null;
            }

            // Support % operator
            expression = replacePercent(expression);
            if (TextUtils.isEmpty(expression)) {
                return null;
            }

            // Evaluate with parens
            String result = evaluateWithParens(expression);

            // Round the result
            if (!TextUtils.isEmpty(result)) {
                // Rounds to 8 decimals with a dot separator and reparses to drop trailing zeros:
                // 0.1+0.2 gives 0.30000000000000004, formatted as "0.30000000", then "0.3".
                if (!result.contains("e") && !result.contains("E")) {
                    result = String.format(Locale.US, "%.8f", Double.parseDouble(result));
                    result = String.valueOf(Double.parseDouble(result));
                } else {
                    // Exponent forms such as "1.0E7" skip rounding; this parse throws into the
                    // catch only if the text is not a number.
                    Double.parseDouble(result); // Validate the result as a number
                }
            }

            if (!TextUtils.isEmpty(result) && result.endsWith(".0")) {
                // Whole numbers lose their ".0": "14.0" becomes "14".
                result = result.substring(0, result.length() - 2);
            }

            return result;
        } catch (Exception ex) {
            // Parse failures, pops from an empty stack and any other exception from the steps
            // above all end here as a null result.
            LogUtils.logException(ex);
            return null;
        }
    }

    // region PRIVATE METHODS

    // Evaluate the expression without parens
    private static String evaluateWithoutParens(String expression) {
        // Scans once, left to right: number text gathers in sbOperand. At each operator that
        // number is pushed, and stacked operators of higher or equal priority are reduced before
        // the new one is pushed, so equal priorities (including ^) group from the left.
        if (TextUtils.isEmpty(expression)) {
            return null;
        }

        Stack<Character> operators = new Stack<>();
        Stack<Double> operands = new Stack<>();

        StringBuilder sbOperand = new StringBuilder();
        Character c = null, lastChar = null;
        // Starts as operator so a leading operator is rejected; types must alternate, else the
        // expression is bad.
        int lastCharType = 2; // 1: Operand; 2: Operator
        for (int i = 0; i < expression.length(); i++) {
            // lastChar skips spaces, so in "2 - -3" the second '-' is still seen to follow an
            // operator.
            if (c != null && c != ' ') {
                lastChar = c;
            }

            c = expression.charAt(i);
            // A '-' at the start, after an exponent 'E' (from a substituted value like 1.0E-5), or
            // after any operator or '(' is a sign. The empty branch lets it fall through and be
            // appended to the operand.
            if (c == '-' && (lastChar == null || lastChar == 'E' || OPERATORS_WITH_PARENS.contains(lastChar) && lastChar != ')')) {
                // Minus sign
            } else if (OPERATORS_WITH_PARENS.contains(c)) {
                // Add the current operand to the operand stack
                if (!TextUtils.isEmpty(sbOperand.toString().trim())) {
                    if (lastCharType == 1) {
                        // Bad expression: Sequential two operands
                        throw new RuntimeException("bad expression");
                    }

                    operands.add(Double.parseDouble(sbOperand.toString().trim()));
                    lastCharType = 1;
                }

                // Clear sbOperand
                sbOperand.delete(0, sbOperand.length());

                // Bad expression: Two sequential operators
                if (lastCharType == 2) {
                    throw new RuntimeException("bad expression");
                }

                // Add the operator to the operator stack
                // Process if the order priority of the current operator is lower than in the stack
                while (operators.size() > 0
                        && hasHigherOrEqualPriority(operators.get(operators.size() - 1), c)) {
                    // Trace for "2+3*4-1": at '-' the stack holds '+','*', so 3*4=12 and then
                    // 2+12=14 are reduced before '-' is pushed; the end fold gives 13.
                    Character op = operators.pop();
                    Double operand2 = operands.pop(),
                            operand1 = operands.pop();

                    // Cancel this operation
                    if (operand1 == null || operand2 == null) {
                        throw new RuntimeException("bad expression");
                    }

                    Double result = applyOperator(op, operand1, operand2);
                    LogUtils.error("httest", "Cal 111: " + operand1 + op + operand2 + "=" + result);

                    // Cancel this operation
                    if (result == null) {
                        throw new RuntimeException("bad expression");
                    }

                    operands.add(result);
                }

                operators.add(c);
                lastCharType = 2;

                continue;
            }

            sbOperand.append(c);
            // The final character has no operator after it to flush the buffer, so the last number
            // is pushed here. A trailing operator skips this, leaves one operand short, and the
            // method returns null.
            if (i == expression.length() - 1) {
                if (!TextUtils.isEmpty(sbOperand.toString().trim())) {
                    if (lastCharType == 1) {
                        // Bad expression: Sequential two operands
                        throw new RuntimeException("bad expression");
                    }

                    operands.add(Double.parseDouble(sbOperand.toString().trim()));
                    lastCharType = 1;
                }

                // Clear sbOperand
                sbOperand.delete(0, sbOperand.length());
            }
        }

        // A lone number, e.g. "5", comes back as "5.0".
        if (operands.size() == 1 && operators.isEmpty()) {
            return String.valueOf(operands.pop());
        }

        // Operators still stacked rise strictly in priority from bottom to top, so folding from
        // the top is correct: for 2+3*4, 3*4=12 is taken first, then 2+12=14.
        if (operands.size() > 1 && operators.size() > 0) {
            Double operand2 = operands.pop();
            Double operand1 = operands.pop();
            Double result = null;
            while (operators.size() > 0) {
                Character op = operators.pop();

                // Cancel this operation
                if (operand1 == null || operand2 == null) {
                    throw new RuntimeException("bad expression");
                }

                result = applyOperator(op, operand1, operand2);
                LogUtils.error("httest", "Cal 222: " + operand1 + op + operand2 + "=" + result);
                // Each further operator takes the next operand below as its left side and the
                // running result as its right.
                if (operands.size() > 0) {
                    operand1 = operands.pop();
                    operand2 = result;
                }
            }

            return result != null ? String.valueOf(result) : null;
        }

        return null;
    }

    // Evaluate the expression with parens
    private static String evaluateWithParens(String expression) {
        if (TextUtils.isEmpty(expression)) {
            return null;
        }

        StringBuilder sbExpression = new StringBuilder();
        // Base case: text without any bracket goes straight to the flat evaluator.
        if (!expression.contains("(") && !expression.contains(")")
                && !expression.contains("\uFF08") && !expression.contains("\uFF09")) {
            // Don't contain parens
            return evaluateWithoutParens(expression);
        }

        // Match the expression with the most inner parens
        Pattern pattern = Pattern.compile("[\\(\\\uFF08]([^()\uFF08\uFF09]+)[\\\uFF09\\)]");
        // Matches a bracket of either width around text holding no bracket, so only innermost
        // groups match: 2*(3+(1+1)) becomes 2*(3+2.0) in one round, then 2*5.0 in the next.
        Matcher matcher = pattern.matcher(expression);
        int matchCount = 0;
        int end = 0;
        String spack, spred, expr;

        // Split the matched group with the most inner parens
        while (matcher.find()) {
            expr = matcher.group(1);
            spred = expression.substring(end, matcher.start());
            sbExpression.append(spred);

            // Return null if the text before the group doesn't end in an open paren or an operator
            if (!endsWithOpenParen(sbExpression)) {
                // Rejects a group that directly follows a number or a closing bracket, e.g. 2(3),
                // so implied multiplication yields null.
                return null;
            }

            // Evaluate the group
            spack = evaluateWithParens(expr);
            sbExpression.append(spack);

            // end marks where the next match's prefix, or the final tail, begins.
            end = matcher.end();
            matchCount++;
        }

        // MatchCount = 0: Bad parens expression
        if (matchCount == 0) {
            // No innermost group with content means the brackets are unbalanced or empty, e.g.
            // "(2+3" or "()".
            return null;
        }

        // Keeps the text after the last group and evaluates the rebuilt string again, each round
        // removing one level of nesting.
        sbExpression.append(expression.substring(end));

        // Recycle the calculation
        return evaluateWithParens(sbExpression.toString());
    }

    // Extract the expression from the whole string
    private static String extractExpression(String sourceExpression) {
        // Return null if sourceExpression is an invalid expression
        if (TextUtils.isEmpty(sourceExpression) || sourceExpression.length() <= 3) {
            // The text must end in "= " with something before it, so anything of three characters
            // or fewer is rejected.
            return null;
        }

        StringBuilder sbExpression = new StringBuilder();
        // Scans backwards: the last two characters must be ' ' and '=', then accepted characters
        // are collected in reverse until the first other character.
        for (int i = sourceExpression.length() - 1; i >= 0; i--) {
            char c = sourceExpression.charAt(i);
            if (i == sourceExpression.length() - 1) {
                if (c != ' ') {
                    return null;
                }

                continue;
            } else if (i == sourceExpression.length() - 2) {
                if (c != '=') {
                    return null;
                }

                continue;
            }

            if (!VALID_EXPRESSION_CHARS.contains(c)) {
                // At a foreign character other than a newline, the collected text is cut back to
                // its last space, dropping a word glued to the expression. In "abc 12+3= " the 'c'
                // stops the scan and " 12+3" survives, while "abc12+3= " keeps nothing.
                if (c != '\n') {
                    // Drop the chars collected back to the last whitespace
                    while (sbExpression.length() > 0 && sbExpression.charAt(sbExpression.length() - 1) != ' ') {
                        sbExpression.deleteCharAt(sbExpression.length() - 1);
                    }
                }
                break;
            }

            sbExpression.append(c);
        }

        // Return null if expression's length is less than or equal to 1
        if (sbExpression.length() < 2) {
            // Fewer than two collected characters is treated as no usable expression.
            return null;
        }

        // Characters were collected back to front, so reversing restores reading order.
        sbExpression.reverse();
        return sbExpression.toString();
    }

    // Check if the order priority of operator1 is higher than or equals to operator2
    private static boolean hasHigherOrEqualPriority(Character operator1, Character operator2) {
        // Both characters need a priority entry; a bracket here unboxes null and throws, which
        // calculate turns into null.
        return OPERATOR_PRIORITY.get(operator1) >= OPERATOR_PRIORITY.get(operator2);
    }

    // Check if the last non-space char of sb is an open paren or an operator (true if there is none)
    private static boolean endsWithOpenParen(StringBuilder sb) {
        // Spaces are skipped, so in "2 * (3)" the '*' is found before the group.
        if (sb != null && sb.length() > 0) {
            for (int i = sb.length() - 1; i >= 0; i--) {
                char c = sb.charAt(i);
                if (c != ' ') {
                    return OPEN_PARENS.contains(c);
                }
            }
        }

        return true;
    }

    // Apply operator to 2 operands
    private static Double applyOperator(Character operator, Double operand1, Double operand2) {
        // Division follows double rules, so dividing by zero gives infinity or NaN instead of
        // throwing; an unknown operator gives null.
        switch (operator) {

            case '+':
                return operand1 + operand2;

            case '-':
                return operand1 - operand2;

            case '*':
            case '\u00D7':
            case 'x':
            case 'X':
                return operand1 * operand2;

            case '\u00F7':
                return operand1 / operand2;

            case '/':
                return operand1 / operand2;

            case '^':
                return Math.pow(operand1, operand2);

            default:
                return null;
        }
    }

    // Support % operator
    private static String replacePercent(String sourceExpression) {
        int i;
        StringBuilder sb = new StringBuilder(sourceExpression);
        // Each pass rewrites the first remaining %. The number before it is parsed and, together
        // with the %, replaced by that number times 0.01 plus a space, so "2+50%" becomes "2+0.5
        // ".
        while (sb.indexOf("%") >= 0) {
            // Get the operand
            i = sb.indexOf("%");
            int start = -1, end = i;
            for (int j = i - 1; j >= 0; j--) {
                char c = sb.charAt(j);
                if (!PERCENT_OPERAND_CHARS.contains(c)) {
                    start = j + 1;
                    break;
                }
            }
            // No foreign character before the %, so the number starts at index 0.
            if (start < 0) {
                start = 0;
            }

            Double operand;
            try {
                operand = Double.parseDouble(sb.substring(start, end));
            } catch (Exception e) {
                // Cancel this operation if cannot be cast to Double
                LogUtils.logException(e);
                // An empty or malformed number, as in "+%", makes the whole calculation null.
                return null;
            }

            // end + 1 makes the replaced range include the % itself, so the loop ends once every %
            // has been replaced.
            sb.replace(start, end + 1, String.valueOf(operand * 0.01) + " ");
        }

        return sb.toString();
    }
}
