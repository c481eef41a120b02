/*
 * Validates a history-data query by walking its parts in a fixed order: type, properties,
 * indicators, filter and sort order. Each string is handed to ParameterCheckUtil.checkString with
 * a pattern chosen for that field. The filter holds three optional conditions, each with a list of
 * expressions and a criteria string. Null or empty parts are skipped, but a null request or one of
 * another type is rejected with code 1000006 and HTTP status 400. A ServiceException from any step
 * ends the walk, so later parts go unchecked.
 */
package com.misara.website.app.report.service.check.impl;

import com.huawei.bsp.biz.util.CollectionUtil;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.misara.cbb.data.history.HistoryDataReq;
import com.misara.cbb.dataquery.history.req.Column;
import com.misara.cbb.dataquery.history.req.Condition;
import com.misara.cbb.dataquery.history.req.Expression;
import com.misara.cbb.dataquery.history.req.Filter;
import com.misara.cbb.dataquery.history.req.Order;
import com.misara.website.app.report.service.check.IParameterCheck;
import com.misara.website.app.report.service.check.ParameterCheckUtil;

import java.util.List;

/**
 * history data api param check.
 */
public class HistoryDataReqCheck implements IParameterCheck {

	private static final int MAX_LENGTH = 256;
	/**
	 * Letters, digits and underscores, e.g. "col_1"; used for expression ids, the order type, and
	 * the column name and type.
	 */
	private static final String CONDITION_ID_PATTERN = "[0-9_a-zA-Z]+";
	/**
	 * Four or five digits; used for properties, indicators and expression names, so "1234567" or
	 * "abc" does not fit.
	 */
	private static final String CONDITION_NAME_PATTERN = "[0-9]{4,5}";

	/**
	 * check HistoryDataReq.
	 * 
	 */
	@Override
	public void checkParameter(Object object) throws ServiceException {
		if (object == null) {
			throw new ServiceException("1000006", 400);
		}
		if (object instanceof HistoryDataReq) {
			HistoryDataReq req = (HistoryDataReq) object;
			checkParamter(req);
		} else {
			throw new ServiceException("1000006", 400);
		}
	}

	private void checkParamter(HistoryDataReq req) throws ServiceException {
		if (req != null) {
			String type = req.getType();
			checkType(type);

			List<String> properties = req.getProperties();
			checkProperties(properties);

			List<String> indicators = req.getIndicators();
			checkIndicators(indicators);

			Filter filter = req.getFilter();
			checkFilter(filter);

			Order order = req.getOrder();
			checkOrder(order);
		}
	}

	private void checkType(String type) throws ServiceException {
		ParameterCheckUtil.checkString("[^\\n\\r\"'()%/^|&$><\\\\[\\\\].]+", type);
	}

	private void checkProperties(List<String> properties) throws ServiceException {
		// Properties and indicators share checkStrings and so the four-or-five-digit pattern; a
		// list that CollectionUtil.isEmpty reports as empty is not checked.
		if (CollectionUtil.isEmpty(properties)) {
			return;
		}
		checkStrings(properties);
	}

	private void checkIndicators(List<String> indicators) throws ServiceException {
		if (CollectionUtil.isEmpty(indicators)) {
			return;
		}
		checkStrings(indicators);
	}

	private void checkStrings(List<String> strings) throws ServiceException {
		if (CollectionUtil.isEmpty(strings)) {
			return;
		}
		for (String s : strings) {
			ParameterCheckUtil.checkString(CONDITION_NAME_PATTERN, s);
		}
	}

	/**
	 * Each of the three conditions is optional and checked the same way, through its expression
	 * list and then its criteria.
	 */
	private void checkFilter(Filter filter) throws ServiceException {
		if (filter != null) {
			Condition extFilter = filter.getExtFilter();
			checkFilterCondition(extFilter);

			Condition invFilter = filter.getInvFilter();
			checkFilterCondition(invFilter);

			Condition dataFilter = filter.getDataFilter();
			checkFilterCondition(dataFilter);
		}
	}

	private void checkFilterCondition(Condition condition) throws ServiceException {
		if (condition != null) {
			List<Expression> condList = condition.getCondList();
			checkExpressions(condList);

			String criteria = condition.getCriteria();
			checkFilterCriteria(criteria);
		}
	}

	private void checkExpressions(List<Expression> expressions) throws ServiceException {
		if (CollectionUtil.isEmpty(expressions)) {
			return;
		}
		for (Expression expression : expressions) {
			checkExpression(expression);
		}
	}

	private void checkExpression(Expression expression) throws ServiceException {
		if (expression != null) {
			String id = expression.getId();
			checkExpressionId(id);

			String name = expression.getName();
			checkExpressionName(name);

			String operator = expression.getOperator();
			checkExpressionOperator(operator);

			String value = expression.getValue();
			checkExpressionValue(value);
		}
	}

	private void checkExpressionId(String id) throws ServiceException {
		ParameterCheckUtil.checkString(CONDITION_ID_PATTERN, id);
	}

	private void checkExpressionName(String name) throws ServiceException {
		ParameterCheckUtil.checkString(CONDITION_NAME_PATTERN, name);
	}

	/**
	 * The operator pattern leaves < > and = allowed, so comparisons such as ">=" fit, while
	 * quotes, ^, $, backslash and line breaks are excluded.
	 */
	private void checkExpressionOperator(String operator) throws ServiceException {
		ParameterCheckUtil.checkString("[^\\n\\r\"'^$\\\\]+", operator, MAX_LENGTH);
	}

	private void checkExpressionValue(String value) throws ServiceException {
		// Values may not contain line breaks, quotes, | [ ] ^ $ & ; backtick < > or backslash, so
		// "a>b" falls outside the pattern while "100" fits.
		ParameterCheckUtil.checkString("[^\\n\\r\"\\|\\[\\]\\^'$&;`<>\\\\]+", value);
	}

	private void checkFilterCriteria(String criteria) throws ServiceException {
		// Criteria may hold only letters, digits, commas, parentheses, whitespace, underscores and
		// hyphens, e.g. "(1,2) and 3".
		ParameterCheckUtil.checkString("[a-z,A-Z0-9()\\s_-]+", criteria, MAX_LENGTH);
	}

	private void checkOrder(Order order) throws ServiceException {
		if (order != null) {
			String type = order.getType();
			checkOrderType(type);
			Column column = order.getColumn();
			checkOrderColumn(column);
		}
	}

	private void checkOrderType(String type) throws ServiceException {
		ParameterCheckUtil.checkString(CONDITION_ID_PATTERN, type);
	}

	private void checkOrderColumn(Column column) throws ServiceException {
		// A null column is skipped; otherwise both its name and its type are checked against the
		// id pattern.
		if (column != null) {
			ParameterCheckUtil.checkString(CONDITION_ID_PATTERN, column.getName());
			ParameterCheckUtil.checkString(CONDITION_ID_PATTERN, column.getType());
		}
	}

}
