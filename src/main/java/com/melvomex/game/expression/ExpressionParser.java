/*
 * Turns script text into expression trees. Whitespace is stripped and the text is split on
 * semicolons, and each segment is parsed into one tree whose root goes into nodes. nextToken scans
 * tokens from the current segment, using pending to return an index operand right after its
 * bracket operator. parseExpression reads operand and operator pairs and places each new operator
 * by comparing its precedence with operators already in the tree. segment and pos carry the scan
 * state between these methods, and all parsing happens inside the constructor.
 */
package com.melvomex.game.expression;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 要点：
 * 1.\n 不作为分隔，用;做分隔
 */
public class ExpressionParser {
    private String segment;
    private int pos;

    /**
     * Token read ahead: the index after '[' is scanned while the bracket is consumed, then handed
     * out on the next call.
     */
    private Expression pending;
    private List<Expression> nodes;

    public ExpressionParser(String text) {
        this(text, ";");
    }

    private ExpressionParser(String text, String pattern) {

        // Whitespace is removed everywhere, including inside string literals.
        text = text.replaceAll("[ \r\t\n]", "");

        // Splitting happens before tokenizing, so a ';' inside quotes also ends a statement.
        String[] strArray = text.split(pattern);
        nodes = new ArrayList<Expression>();
        for (int i = 0; i < strArray.length; i++) {
            segment = strArray[i];
            pos = 0;
            if (!TextUtils.isEmpty(segment)) {
                Expression expression = parseExpression(null);
                if (expression == null) {
                    continue;
                }
                // The returned node is not always the top: for 'a+b*c-d' the call returns '+',
                // which ended up as the left child of '-', so parent links are climbed to the
                // root.
                while (expression.getParent() != null) {
                    expression = expression.getParent();
                }
                nodes.add(expression);
            }
        }
    }

    public List<Expression> getNodes() {
        return nodes;
    }

    /**
     * Reads one operand and the operator after it, then attaches them relative to prev, the
     * operator placed last. Operands and operators must alternate, and structure comes only from
     * precedence.
     */
    private Expression parseExpression(Expression.BinaryOperator prev) {
        Expression result = prev;
        Expression left = nextToken();
        // An operand where an operator is expected fails this cast with ClassCastException.
        Expression.BinaryOperator root = (Expression.BinaryOperator) nextToken();

        // End of segment: the last operand completes prev, or stands alone as the whole statement.
        if (root == null) {
            if (prev == null) {
                result = left;
            } else {
                prev.setRight(left);
            }
            return result;
        }

        if (prev == null) {
            root.setLeft(left);
            result = parseExpression(root);
        } else {
            // prev binds at least as tightly, so it is complete. The code then climbs through
            // ancestors that also bind at least as tightly, e.g. in 'a*b+c' '+' at 4 climbs past
            // '*' at 3 and takes the product as its left child.
            if (root.precedence() >= prev.precedence()) {
                prev.setRight(left);
                Expression.BinaryOperator pointer = prev.getParent();
                while (pointer != null && root.precedence() >= pointer.precedence()) {
                    prev = pointer;
                    pointer = pointer.getParent();
                }

                // A looser ancestor remains, so the new operator takes over that ancestor's right
                // subtree. For 'x=a*b+c', '+' takes 'a*b' and becomes the right child of '='.
                if (pointer != null) {
                    root.setLeft(pointer.right);
                    pointer.setRight(root);
                } else {
                    root.setLeft(prev);
                }
                result = parseExpression(root);
            } else {
                // The new operator binds tighter, so it nests as prev's right child around the
                // operand, e.g. '*' in 'a+b*c'. The recursion's result is ignored and prev stays
                // the result.
                root.setLeft(left);
                prev.setRight(root);

                parseExpression(root);
            }
        }
        return result;
    }

    /**
     * Returns a leaf for an identifier, number or string, a fresh operator node with its text set
     * for a symbol, and null at the end of the segment.
     */
    private Expression nextToken() {
        if (pending != null) {
            Expression result = pending;
            pending = null;
            return result;
        } else {

            if (pos < segment.length()) {
                char first = segment.charAt(pos);
                char second = 0;
                if (pos < segment.length() - 1) {
                    second = segment.charAt(pos + 1);
                }

                Expression.BinaryOperator op = null;
                if (Character.isLetter(first) || first == '_') {
                    return readIdentifier(); // 变量
                } else if (Character.isDigit(first)) {
                    return readNumber(); // 数字
                } else if (first == '"') {
                    pos++;
                    return readString('"');
                } else {
                    switch (first) {
                        case '.':
                            op = new Expression.MemberAccessOperator();
                            pos++;
                            break;
                        case '+':
                        case '-':
                        case '/':
                        case '*':
                        case '%':
                            // A following '=' makes a compound assignment such as '+=', whose text
                            // is the arithmetic symbol alone.
                            if (second == '=') {
                                op = new Expression.AssignOperator();
                                op.setText("" + first);
                                pos += 2;
                            } else {
                                op = new Expression.ArithmeticOperator();
                                op.setText("" + first);
                                pos += 1;
                            }
                            break;
                        case '[': {
                            pos++;
                            // A digit after '[' means an array index read as a number, after which
                            // pos skips the ']'. Anything else is read as an unquoted map key up
                            // to ']'.
                            char firstRight = segment.charAt(pos);
                            if (Character.isDigit(firstRight)) {
                                op = new Expression.ArrayIndexOperator();
                                pending = readNumber();
                                pos++;
                            } else {
                                op = new Expression.MapIndexOperator();
                                pending = readString(']');
                            }
                            break;
                        }
                        case '>':
                        case '<':
                            op = new Expression.ComparisonOperator();
                            if (second == '=') {
                                op.setText(first + "=");
                                pos += 2;
                            } else {
                                op.setText("" + first);
                                pos += 1;
                            }
                            break;
                        case '=':
                            if (second == '=') {
                                op = new Expression.ComparisonOperator();
                                op.setText("==");
                                pos += 2;
                            } else {
                                op = new Expression.AssignOperator();
                                pos += 1;
                            }
                            break;
                        case '!':
                            if (second == '=') {
                                op = new Expression.ComparisonOperator();
                                op.setText("!=");
                            } else {
                                throw new RuntimeException("语法不支持");
                            }
                            pos += 2;
                            break;
                        case '&':
                            if (second == '&') {
                                op = new Expression.LogicalAndOperator();
                            } else {
                                throw new RuntimeException("语法不支持");
                            }
                            pos += 2;
                            break;
                        case '|':
                            if (second == '|') {
                                op = new Expression.LogicalOrOperator();
                            } else {
                                throw new RuntimeException("语法不支持");
                            }
                            pos += 2;
                            break;
                        case '?':
                            pos++;
                            op = new Expression.TernaryOperator();
                            break;
                        case ':':
                            pos++;
                            op = new Expression.ColonOperator();
                            break;
                        case ',':
                            pos++;
                            op = new Expression.SequenceOperator();
                            break;
                    }
                    return op;
                }
            }
        }
        return null;
    }

    /**
     * Identifiers hold only letters and underscores, so a digit ends one.
     */
    private Expression.VariableRef readIdentifier() {
        StringBuilder sb = new StringBuilder();
        do {
            char t = segment.charAt(pos);
            if (Character.isLetter(t) || t == '_') {
                sb.append(t);
                pos++;
            } else {
                break;
            }
        } while (pos < segment.length());

        Expression.VariableRef ref = new Expression.VariableRef();
        ref.setText(sb.toString());
        return ref;
    }

    /**
     * Digits and dots go to Float.valueOf, so '1.5' gives 1.5 and a second dot fails with
     * NumberFormatException.
     */
    private Expression.NumberLiteral readNumber() {
        StringBuilder sb = new StringBuilder();
        do {
            char t = segment.charAt(pos);
            if (Character.isDigit(t) || t == '.') {
                sb.append(t);
                pos++;
            } else {
                break;
            }
        } while (pos < segment.length());
        Expression.NumberLiteral literal = new Expression.NumberLiteral();
        literal.setValue(Float.valueOf(sb.toString()));
        return literal;
    }

    /**
     * Consumes the closing character but leaves it out of the text, and there are no escapes. A
     * missing closer runs past the end with StringIndexOutOfBoundsException.
     */
    private Expression.StringLiteral readString(char quote) {
        StringBuilder sb = new StringBuilder();
        while (true) {
            char t = segment.charAt(pos);
            pos++;
            if (t == quote) {
                break;
            }
            sb.append(t);
        }
        Expression.StringLiteral literal = new Expression.StringLiteral();
        literal.setText(sb.toString());
        return literal;
    }
}
