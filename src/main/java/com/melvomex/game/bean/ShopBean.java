/*
 * Defines a shop dialog as a style, a title and an ordered array of options, each holding display
 * text, a condition string and an action string. equals and hashCode compare title and options by
 * content and ignore style.
 */
package com.melvomex.game.bean;

import java.io.Serializable;
import java.util.Arrays;

public class ShopBean extends BeanParent implements Serializable {
    private static final long serialVersionUID = 1L;
    public String style;
    public String title;
    public ShopOption[] options;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ShopBean shopBean = (ShopBean) o;

        if (!title.equals(shopBean.title)) return false;
        // Arrays.equals compares element by element with ShopOption.equals, so the same options in
        // a different order do not match.
        return Arrays.equals(options, shopBean.options);

    }

    @Override
    public int hashCode() {
        int result = title.hashCode();
        result = 31 * result + Arrays.hashCode(options);
        return result;
    }

    public static class ShopOption implements Serializable {
        private static final long serialVersionUID = 1L;
        public String text;
        public String condition;
        public String action;

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            ShopOption that = (ShopOption) o;

            // All three fields are read with equals and hashCode on this instance's values, so
            // each must be set.
            if (!text.equals(that.text)) return false;
            if (!condition.equals(that.condition)) return false;
            return action.equals(that.action);

        }

        @Override
        public int hashCode() {
            int result = text.hashCode();
            result = 31 * result + condition.hashCode();
            result = 31 * result + action.hashCode();
            return result;
        }
    }
}
