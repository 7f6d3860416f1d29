/*
 * Runs script text against a GameContext by parsing the source afresh with ExpressionParser on
 * each call, then either executing every semicolon-separated statement in order or evaluating a
 * single statement for its value.
 */
package com.melvomex.game.expression;

import com.melvomex.game.image.GameContext;

import java.util.List;

public class ExpressionEvaluator {

    public static void execute(GameContext context, String src) {
        List<Expression> list = new ExpressionParser(src).getNodes();
        for (Expression expression : list) {
            if (expression != null) {
                try {
                    expression.evaluate(context);
                } catch (Exception e) {
                    // Wraps the failure with the full source text so that the failing script can
                    // be identified.
                    throw new RuntimeException(src, e);
                }
            }
        }
    }

    public static boolean evaluateBoolean(GameContext context, String src) {
        Object value = evaluate(context, src);
        if (!(value instanceof Boolean)) {
            throw new RuntimeException("条件式语法错误：" + src);
        }

        return (boolean) value;
    }

    public static Object evaluate(GameContext context, String src) {
        List<Expression> list = new ExpressionParser(src).getNodes();
        if (list == null || list.size() > 1) {
            throw new RuntimeException("计算式返回结果不正常:" + src);
        }

        return list.get(0).evaluate(context);
    }

    public static int parseSize(int base, String src) {
        if (src.endsWith("%")) {
            // A trailing '%' scales base, e.g. base 200 with '12.5%' gives 25; otherwise the text
            // must be a plain integer.
            return (int) (Float.valueOf(src.substring(0, src.length() - 1)) * base / 100f);
        } else {
            return Integer.valueOf(src);
        }
    }
}
