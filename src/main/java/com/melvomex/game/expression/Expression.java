/*
 * Defines the node types of a small expression tree that scripts use to read and write game state
 * held in a GameContext. Leaves are literals and variable references. Every operator is a
 * BinaryOperator with a left and a right child and a precedence number, which ExpressionParser
 * uses to shape the tree; a lower number binds tighter. Evaluation walks the tree recursively,
 * reaches GameContext fields and nested objects by reflection, and treats all numbers as floats.
 * Assignment goes through the target node's assign method, and AssignOperator then releases the
 * subtree so that a map loaded by an index node goes back to MapPool.
 */
package com.melvomex.game.expression;

import android.text.TextUtils;

import com.melvomex.game.bean.GameInformation;
import com.melvomex.game.bean.MapBean;
import com.melvomex.game.data.AssetPaths;
import com.melvomex.game.data.MapPool;
import com.melvomex.game.image.GameContext;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.Map;

public abstract class Expression {

    protected Expression left;

    protected Expression right;

    protected String text;

    /**
     * Back-link to the enclosing operator; the parser climbs these links to find each statement's
     * root and to splice new operators into the tree.
     */
    private BinaryOperator parent;

    public abstract Object evaluate(GameContext context);

    public BinaryOperator getParent() {
        return parent;
    }

    public void setParent(BinaryOperator parent) {
        this.parent = parent;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setLeft(Expression left) {
        this.left = left;
        // Children can only be attached to operator nodes, because the cast fails with
        // ClassCastException on a leaf. Setting the back-link here keeps the parent chain that the
        // parser walks in step with the tree.
        this.left.setParent((BinaryOperator) this);
    }

    public void setRight(Expression right) {
        this.right = right;
        this.right.setParent((BinaryOperator) this);
    }

    /**
     * Default for nodes that cannot be assigned to, such as literals or arithmetic; only
     * MapIndexOperator, ArrayIndexOperator, MemberAccessOperator and VariableRef override it. op
     * is 0 for plain '=', or the arithmetic symbol of a compound form such as '+='.
     */
    public void assign(GameContext gameContext, char op, Object value) {
        throw new RuntimeException("语法不正确");
    }

    /**
     * Recurses through both children; ArrayIndexOperator overrides it to hand a loaded MapBean
     * back to MapPool, and AssignOperator calls it after each write.
     */
    public void release(){
        if (left != null){
            left.release();
        }
        if (right != null){
            right.release();
        }
    }

    protected void assignField(Object target, Field field, char op, Object value) {
        field.setAccessible(true);
        Object realValue;
        // A compound assignment reads the current field value and combines the two, e.g. a field
        // holding 3 with '+=' 2 gives 5.0f.
        if (op != 0) {
            try {
                realValue = compute(field.get(target), value, op);
            } catch (IllegalAccessException e) {
                throw new RuntimeException("语法不正确", e);
            }
        } else {
            realValue = value;
        }

        try {
            Class<?> fieldType = field.getType();
            // compute returns a float, so numbers are narrowed to the field's primitive type
            // before set, e.g. 5.0f is stored as 5 in an int field; Field.set rejects a Float for
            // an int field.
            if (realValue instanceof Number) {
                if (fieldType.equals(int.class)) {
                    field.set(target, ((Number) realValue).intValue());
                } else if (fieldType.equals(float.class)) {
                    field.set(target, ((Number) realValue).floatValue());
                }
            } else {
                field.set(target, realValue);
            }
        } catch (Exception e) {
            throw new RuntimeException("语法不正确", e);
        }
    }

    /**
     * Both operands are widened to float, so whole numbers combine without truncation, e.g. 7 / 2
     * gives 3.5. Non-numeric operands, or a symbol with no case here, throw.
     */
    protected Number compute(Object left, Object right, char op) {
        if (left instanceof Number && right instanceof Number) {
            float v1 = ((Number) left).floatValue();
            float v2 = ((Number) right).floatValue();
            switch (op) {
                case '+':
                    return v1 + v2;
                case '-':
                    return v1 - v2;
                case '*':
                    return v1 * v2;
                case '/':
                    return v1 / v2;
            }
        }

        throw new RuntimeException("语法不正确");
    }

    @Override
    public String toString() {
        return (left != null ? left.toString() : "") +
                (text != null ? text : "") +
                (right != null ? right.toString() : "");
    }

    /**
     * Comma operator: evaluates left and then right for their side effects and yields the right
     * value, e.g. 'a=1,b=2' runs both assignments. At 98 it binds looser than every operator
     * except ':' and '?'.
     */
    public static class SequenceOperator extends BinaryOperator {
        public SequenceOperator() {
            this.text = ",";
        }

        @Override
        public int precedence() {
            return 98;
        }

        @Override
        public Object evaluate(GameContext context) {
            Object value = null;
            if (left != null) {
                value = left.evaluate(context);
            }

            if (right != null) {
                value = right.evaluate(context);
            }
            return value;
        }
    }

    /**
     * Only holds the two branches of a conditional, since TernaryOperator reads its children
     * directly; its own evaluate returns null.
     */
    public static class ColonOperator extends BinaryOperator {
        public ColonOperator() {
            this.text = ":";
        }

        @Override
        public int precedence() {
            return 99;
        }

        @Override
        public Object evaluate(GameContext context) {
            return null;
        }
    }

    /**
     * Trace for 'c?a:b': '?' takes c as its left child, then ':' at 99 binds tighter than '?' at
     * 100, so ':' becomes the right child holding a and b. Only the chosen branch is evaluated.
     */
    public static class TernaryOperator extends BinaryOperator {
        public TernaryOperator() {
            this.text = "?";
        }

        @Override
        public Object evaluate(GameContext context) {
            // A non-Boolean condition fails here with ClassCastException, or with
            // NullPointerException when it yields null.
            boolean leftValue = (boolean) left.evaluate(context);
            // right应该是:
            if (!(right instanceof ColonOperator)) {
                throw new RuntimeException("语法不正确");
            }

            return leftValue ? right.left.evaluate(context) : right.right.evaluate(context);
        }

        @Override
        public int precedence() {
            return 100;
        }
    }

    /**
     * The symbol is set by the parser. '*' at 3 groups before '+' at 4, so 'a+b*c' is a+(b*c).
     */
    public static class ArithmeticOperator extends BinaryOperator {

        @Override
        public int precedence() {
            if ("+-".contains(text)) {
                // + -
                return 4;
            } else if ("*/%".contains(text)) {
                // * / %
                return 3;
            } else {
                return 4;
            }
        }

        @Override
        public Object evaluate(GameContext context) {
            return compute(left.evaluate(context), right.evaluate(context), text.charAt(0));
        }
    }

    /**
     * Both operands are always evaluated, so a side effect on the right runs even when the left is
     * already true; each operand must be a Boolean.
     */
    public static class LogicalOrOperator extends BinaryOperator {
        public LogicalOrOperator() {
            this.text = "||";
        }

        @Override
        public int precedence() {
            return 12;
        }

        @Override
        public Object evaluate(GameContext context) {
            Object leftValue = left.evaluate(context);
            Object rightValue = right.evaluate(context);
            if ((leftValue instanceof Boolean) && (rightValue instanceof Boolean)) {
                return (Boolean) leftValue || (Boolean) rightValue;
            }

            throw new RuntimeException("语法不正确");
        }
    }

    /**
     * Same rules as '||'; at 11 it binds tighter than '||' at 12, so 'a||b&&c' groups as
     * a||(b&&c).
     */
    public static class LogicalAndOperator extends BinaryOperator {
        public LogicalAndOperator() {
            this.text = "&&";
        }

        @Override
        public int precedence() {
            return 11;
        }

        @Override
        public Object evaluate(GameContext context) {
            Object leftValue = left.evaluate(context);
            Object rightValue = right.evaluate(context);
            if ((leftValue instanceof Boolean) && (rightValue instanceof Boolean)) {
                return (Boolean) leftValue && (Boolean) rightValue;
            }

            throw new RuntimeException("语法不正确");
        }
    }

    /**
     * At 6 it binds looser than arithmetic, so 'a+1>b' compares the sum.
     */
    public static class ComparisonOperator extends BinaryOperator {
        @Override
        public int precedence() {
            return 6;
        }

        /**
         * 对于数值类型，有> >= < <= == !=
         */
        @Override
        public Object evaluate(GameContext context) {
            Object leftValue = left.evaluate(context);
            Object rightValue = right.evaluate(context);

            Object result;
            // Numbers compare as floats, so an int field holding 3 equals the literal 3, which is
            // stored as 3.0f.
            if (leftValue instanceof Number && rightValue instanceof Number) {
                float leftF = ((Number) leftValue).floatValue();
                float rightF = ((Number) rightValue).floatValue();
                switch (text) {
                    case ">":
                        result = leftF > rightF;
                        break;
                    case ">=":
                        result = leftF >= rightF;
                        break;
                    case "<":
                        result = leftF < rightF;
                        break;
                    case "<=":
                        result = leftF <= rightF;
                        break;
                    case "==":
                        result = leftF == rightF;
                        break;
                    case "!=":
                        result = leftF != rightF;
                        break;
                    default:
                        throw new RuntimeException("语法不正确");
                }
            } else if (leftValue instanceof String && rightValue instanceof String) {
                // Strings support only equality, compared by content.
                String leftStr = (String) leftValue;
                String rightStr = (String) rightValue;
                switch (text) {
                    case "==":
                        result = TextUtils.equals(leftStr, rightStr);
                        break;
                    case "!=":
                        result = !TextUtils.equals(leftStr, rightStr);
                        break;
                    default:
                        throw new RuntimeException("语法不正确");
                }
            } else {
                // Any other pair, including null or mixed types, compares by reference, which is
                // how 'x==null' works.
                switch (text) {
                    case "==":
                        result = leftValue == rightValue;
                        break;
                    case "!=":
                        result = leftValue != rightValue;
                        break;
                    default:
                        throw new RuntimeException("语法不正确");
                }
            }
            return result;
        }
    }

    /**
     * Plain '=' has no text; compound forms such as '+=' carry only the arithmetic symbol, which
     * evaluate passes on as op.
     */
    public static class AssignOperator extends BinaryOperator {

        @Override
        public int precedence() {
            return 14;
        }

        @Override
        public Object evaluate(GameContext context) {
            // The right side is computed before the target resolves. TextUtils.isEmpty treats the
            // null text of plain '=' as empty, so op stays 0.
            Object rightValue = right.evaluate(context);
            char op = 0;
            if (!TextUtils.isEmpty(text)) {
                op = text.charAt(0);
            }
            left.assign(context, op, rightValue);
            // Releasing after the write lets a MapBean loaded by an index node in this statement
            // return to MapPool. The assignment itself yields null.
            this.release();
            return null;
        }

        @Override
        public String toString() {
            return (left != null ? left.toString() : "") +
                    (text != null ? text : "") +
                    "=" +
                    (right != null ? right.toString(): "");
        }
    }

    /**
     * Indexes a Map by a key written unquoted between brackets, e.g. keys[red], which the parser
     * turns into a StringLiteral. Reading a missing key yields null.
     */
    public static class MapIndexOperator extends BinaryOperator {
        @Override
        public Object evaluate(GameContext context) {
            Object container = left.evaluate(context);
            Object index = right.evaluate(context);
            if (!(index instanceof String)) {
                throw new RuntimeException("语法不正确");
            }

            if (!(container instanceof Map)) {
                throw new RuntimeException("语法不正确");
            }

            return ((Map) container).get(index);
        }

        @Override
        public void assign(GameContext context, char op, Object value) {
            Object container = left.evaluate(context);
            Object index = right.evaluate(context);
            if (!(index instanceof String)) {
                throw new RuntimeException("语法不正确");
            }
            if (!(container instanceof Map)) {
                throw new RuntimeException("语法不正确");
            }

            Object finalValue;
            String indexName = (String) index;
            if (op != 0) {
                Object current = ((Map) container).get(index);
                // For a compound assignment, a missing key takes the right value unchanged, e.g.
                // '+=1' on an absent key stores 1.
                if (current == null) {
                    finalValue = value;
                } else {
                    finalValue = compute(current, value, op);
                }
            } else {
                finalValue = value;
            }

            // Writes are accepted only into the three maps held by the game main object, matched
            // by identity. keys and gameArgs store the value truncated to int, tools stores a
            // clone of the ToolProperty rather than the evaluated instance, and any other map
            // throws.
            if (container == context.getGameMain().keys) {
                context.getGameMain().keys.put(indexName, ((Number) finalValue).intValue());
            } else if (container == context.getGameMain().tools && finalValue instanceof GameInformation.ToolProperty) {
                GameInformation.ToolProperty tool = (GameInformation.ToolProperty) ((GameInformation.ToolProperty) finalValue).clone();
                context.getGameMain().tools.put(indexName, tool);
            } else if (container == context.getGameMain().gameArgs) {
                context.getGameMain().gameArgs.put(indexName, ((Number) finalValue).intValue());
            } else {
                throw new RuntimeException("不支持的map赋值,请添加Map实例");
            }
        }

        @Override
        public int precedence() {
            // Precedence 1 makes indexing bind tighter than every other operator, e.g. 'a[2]+1'
            // adds to the element.
            return 1;
        }

        @Override
        public String toString() {
            return (left != null ? left.toString() : "") +
                    "[" +
                    (right != null ? right.toString(): "") +
                    "]";
        }
    }

    /**
     * Indexes a Java array by a number truncated to int, or loads a MapBean by index when the
     * container is the keyword map. The loaded bean is kept in a field so that release can return
     * it to MapPool.
     */
    public static class ArrayIndexOperator extends BinaryOperator {

        private MapBean mapBean;

        @Override
        public int precedence() {
            return 1;
        }

        @Override
        public Object evaluate(GameContext context) {
            Object container = left.evaluate(context);
            Object index = right.evaluate(context);
            if (!(index instanceof Number)) {
                throw new RuntimeException("语法不正确");
            }

            int intIndex = ((Number) index).intValue();
            // VariableRef turns the bare word map into the string "map", so map[3] loads the asset
            // at AssetPaths.getMapPath(3).
            if (container instanceof String && TextUtils.equals("map", (String) container)){
                return loadMap(intIndex);
            }

            // Array.get reads arrays of any element type and boxes primitives; a non-array
            // container throws IllegalArgumentException.
            return Array.get(container, intIndex);
        }

        @Override
        public void assign(GameContext context, char op, Object value) {
            Object container = left.evaluate(context);
            Object index = right.evaluate(context);
            if (!(index instanceof Number)) {
                throw new RuntimeException("语法不正确");
            }

            int intIndex = ((Number) index).intValue();

            Object finalValue;
            // A compound form reads the element first and combines the values as floats through
            // compute.
            if (op != 0) {
                Object leftVal = Array.get(container, intIndex);
                finalValue = compute(leftVal, value, op);
            } else {
                finalValue = value;
            }
            Array.set(container, intIndex, finalValue);
        }

        private MapBean loadMap(int index){
            mapBean = AssetPaths.loadMap(AssetPaths.getMapPath(index));
            return mapBean;
        }

        /**
         * When this node has loaded a map, only the bean is recycled and the children are not
         * visited.
         */
        @Override
        public void release() {
            if (mapBean != null){
                MapPool.recycle(mapBean);
            }else {
                super.release();
            }
        }

        @Override
        public String toString() {
            return (left != null ? left.toString() : "") +
                    "[" +
                    (right != null ? right.toString(): "") +
                    "]";
        }
    }

    /**
     * The right child is never evaluated; only its text is used as the field name on the object
     * the left side yields.
     */
    public static class MemberAccessOperator extends BinaryOperator {
        public MemberAccessOperator() {
            text = ".";
        }

        @Override
        public int precedence() {
            return 1;
        }

        @Override
        public Object evaluate(GameContext context) {
            Object leftValue = left.evaluate(context);
            try {
                // getDeclaredField sees only fields declared by the runtime class itself, not
                // inherited ones. A missing field, or a null left value, becomes the wrapped
                // syntax error.
                Field field = leftValue.getClass().getDeclaredField(right.text);
                field.setAccessible(true);
                return field.get(leftValue);
            } catch (Exception e) {
                throw new RuntimeException("语法不正确", e);
            }
        }

        @Override
        public void assign(GameContext context, char op, Object value) {
            Object leftObj = left.evaluate(context);
            try {
                Field field = leftObj.getClass().getDeclaredField(right.text);
                assignField(leftObj, field, op, value);
            } catch (Exception e) {
                throw new RuntimeException("语法不正确", e);
            }
        }
    }

    /**
     * The words null, map, true and false are keywords; any other name is read as a field of the
     * GameContext's runtime class.
     */
    public static class VariableRef extends Expression {
        @Override
        public Object evaluate(GameContext context) {
            Object result;

            if ("null".equals(text)) {
                result = null;
            } else if ("map".equals(text)) {
                result = "map";
            } else if ("true".equals(text)) {
                result = true;
            } else if ("false".equals(text)) {
                result = false;
            } else {
                try {
                    Field field = context.getClass().getDeclaredField(this.text);
                    field.setAccessible(true);
                    result = field.get(context);
                } catch (Exception e) {
                    throw new RuntimeException("语法不正确", e);
                }
            }
            return result;
        }

        /**
         * Assignment does no keyword check and always resolves a GameContext field by name.
         */
        @Override
        public void assign(GameContext context, char op, Object value) {
            try {
                Field field = context.getClass().getDeclaredField(text);
                assignField(context, field, op, value);
            } catch (Exception e) {
                throw new RuntimeException("语法不正确", e);
            }
        }
    }

    /**
     * Every number literal is held as a float, so evaluate returns a Float even for whole numbers
     * such as 3.
     */
    public static class NumberLiteral extends Expression {
        private float value;

        public void setValue(float value) {
            this.value = value;
        }

        @Override
        public Object evaluate(GameContext context) {
            return value;
        }

        @Override
        public String toString() {
            return String.valueOf(value);
        }
    }

    /**
     * Evaluates to its text without quotes; toString adds them back.
     */
    public static class StringLiteral extends Expression {

        @Override
        public Object evaluate(GameContext context) {
            return text;
        }

        @Override
        public String toString() {
            return "\"" + text + "\"";
        }
    }

    /**
     * The parser compares these precedence values: a lower number binds tighter, and an equal one
     * groups left to right.
     */
    public abstract static class BinaryOperator extends Expression {
        public abstract int precedence();
    }
}
