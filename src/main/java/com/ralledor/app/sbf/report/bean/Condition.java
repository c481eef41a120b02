/*
 * Bean that pairs an operator string with a left and a right operand of any type.
 */
package com.ralledor.app.sbf.report.bean;

import lombok.Getter;
import lombok.Setter;

/**
 *
 * 条件
 *
 */
@Getter
@Setter
public class Condition {
    private String op;

    private Object leftOpObj;

    private Object rightOpObj;

}
