/*
 * Contract for dealers that compute user-defined formula report data from a QueryConditionDto and
 * a purpose string. Two checks decide whether the report needs region or province dimension
 * expansion. Three fetch methods take the same condition, purpose and DBOperObjIDStorer and return
 * rows either grouped or without group-by. RptUsrFomulaDBCalFactory hands out the Sum
 * implementation for operation code 1.
 */
package com.misara.app.report.service.impl;

import com.ralledor.framework.report.dto.QueryConditionDto;
import com.misara.app.report.service.impl.olapuserdefrpt.DBDataOneRowAfterQry;
import com.misara.app.report.service.impl.olapuserdefrpt.DBOperObjIDStorer;

import java.util.List;

interface RptUsrFomulaDBDealerInf
{
    /**
     * 判断报表是否需要扩展维度
     * 
     * @return boolean
     */
    boolean isRegionReportExpand(QueryConditionDto queryCondition, String purpose);
    
    /**
     * 判断报表是否需要扩展省级维度
     * 
     * @return boolean
     */
    boolean isProvinceReportExpand(QueryConditionDto queryCondition, String purpose);
    
    /**
     * 获取结果
     * 
     * @param queryCondition 参数内容
     * @param purpose 目的
     * @return List<DBDataOneRowAfterQry>
     */
    List<DBDataOneRowAfterQry> getRst(final QueryConditionDto queryCondition,
        final String purpose,
        final DBOperObjIDStorer sumGroup);
    
    /**
     * 获取结果，不带groupby的，这时总共一行
     * 
     * @param queryCondition 参数内容
     * @param purpose 目的
     * @return DBDataOneRowAfterQry
     */
    DBDataOneRowAfterQry getRstNoGroupBy(final QueryConditionDto queryCondition,
        final String purpose,
        final DBOperObjIDStorer sumGroup);
    
    /**
     * Takes the same arguments as getRstNoGroupBy but returns the rows as a list instead of a
     * single row.
     */
    List<DBDataOneRowAfterQry> getListRstNoGroupBy(final QueryConditionDto queryCondition,
        final String purpose,
        final DBOperObjIDStorer sumGroup);
    
}
