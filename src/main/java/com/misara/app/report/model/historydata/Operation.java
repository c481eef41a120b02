/*
 * Defines the operators used to render a comparison as text: each constant's toString gives the
 * operator symbol, and getValueEx formats the operand. NumberOper leaves values unquoted, while
 * StringOper wraps them in single quotes and doubles any embedded quotes. The list operators
 * produce a parenthesized, comma-separated list.
 */
package com.misara.app.report.model.historydata;

import com.misara.app.report.util.Util;

import java.util.List;

public final class Operation {

    public static enum FieldOper {or, and}

    public static enum NumberOper implements OperationType {
        Equal("="),
        NotEql("!="),
        GreaterThan(">"),
        GreaterThanOrEql(">="),
        LesserThan("<"),
        LesserThanOrEql("<="),
        SpecialLesserThan("less_than"),
        /**
         * Wraps the value's text in parentheses without quoting, so 1,2,3 becomes (1,2,3).
         */
        In("in") {
            @Override
            public String getValueEx(Object value) {
                return "(" + value.toString() + ")";
            }
        };

        private final String operator;

        private NumberOper(String operator) {
            this.operator = operator;
        }

        public String getValueExp(String value) {
            return value;
        }

        /**
         * Returns the symbol rather than the constant name, so NotEql gives !=.
         */
        public String toString() {
            return this.operator;
        }

        /**
         * Numbers keep their own text, unquoted; a null value throws NullPointerException.
         */
        public String getValueEx(Object value) {
            return value.toString();
        }
    }

    public static enum StringOper implements OperationType {
        Equal("="),
        NotEql("!="),
        GreaterThan(">"),
        GreaterThanOrEql(">="),
        LesserThan("<"),
        LesserThanOrEql("<="),
        Like("like"),
        NotLike("not like"),
        In("in") {
            @Override
            public String getValueEx(Object value) {
                // A List becomes a quoted list; any other value is quoted as one literal, so x
                // gives 'x'.
                return value instanceof List ? getListValueEx(value) : super.getValueEx(value);
            }
        },
        IsNot("is not") {
            @Override
            public String getValueEx(Object value) {
                // Always takes the list form; a value that is not a List comes back as plain,
                // unquoted text.
                return getListValueEx(value);
            }
        },
        IS("is") {
            @Override
            public String getValueEx(Object value) {
                // The string null passes through bare; anything else is quoted.
                if ("null".equals(value)) {
                    return value.toString();
                } else {
                    return super.getValueEx(value);
                }
            }
        },
        NotIn("not in") {
            @Override
            public String getValueEx(Object value) {
                return getListValueEx(value);
            }
        };

        private final String operator;

        private StringOper(String operator) {
            this.operator = operator;
        }

        /**
         * Joins only the String elements as quoted literals: [a, O'Neil, 5] gives ('a','O''Neil'),
         * and the 5 is skipped.
         */
        private static String getListValueEx(Object value) {
            if (!(value instanceof List)) {
                return value.toString();
            }
            String result;
            StringBuilder exp = new StringBuilder();
            List<Object> objList = (List<Object>) value;
            for (Object valueObj : objList) {
                if (valueObj instanceof String) {
                    exp.append("'").append(quoteLiteral(valueObj)).append("'").append(",");
                } else {
                    continue;
                }
            }
            if (exp.toString().endsWith(",")) {
                exp.deleteCharAt(exp.length() - 1);
            }
            result = exp.toString();
            // Parentheses are added only when Util.isNullOrEmpty does not flag the joined text, so
            // an unflagged list with no String elements stays bare.
            if (!Util.isNullOrEmpty(result)) {
                result = "(" + result + ")";
            }
            return result;
        }

        private static String quoteLiteral(Object value) {
            // Doubling single quotes keeps a quote inside the value from ending the literal early.
            return String.valueOf(value).replace("'", "''");
        }

        public String getValueEx(Object value) {
            // A Java null does not equal the string null, so String.valueOf turns it into the
            // quoted text 'null'.
            if ("null".equals(value)) {
                return value.toString();
            } else {
                return "'" + quoteLiteral(value) + "'";
            }
        }

        public String toString() {
            return this.operator;
        }
    }

}
