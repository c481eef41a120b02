/*
 * Decides whether a query Filter may be used to build a database query by checking every operator,
 * expression name and expression value against fixed whitelists and character rules. isPassCheck
 * hands a Filter to isValiedByFilter, which checks the top-level operator and then the data and
 * inventory conditions in turn through isFilterConditionOK. Each expression in a condition must
 * pass a name check, a value check and an operator check, in that order. The first failed check
 * ends the walk with false, and null parts at any level count as passing.
 */
package com.misara.app.report.securitycheck.dbopchecker;

import com.huawei.bsp.log.Logger;
import com.huawei.bsp.log.OssLogFactory;
import com.misara.app.report.securitycheck.SecurityCheckInf;
import com.misara.cbb.dataquery.history.req.Condition;
import com.misara.cbb.dataquery.history.req.Expression;
import com.misara.cbb.dataquery.history.req.Filter;
import com.misara.cbb.sdk.check.SecurityCheck;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class SecurityCheckForFilter implements SecurityCheckInf
{
    private static final Logger LOGGER = OssLogFactory.getLogger(SecurityCheckForFilter.class);
    
    /**
     * The object under test; a null object passes and only a Filter is validated further.
     */
    private final Object obj2Chk;    
    // filter的操作符和expression名白名单
    List<String> lstOperatorWhiteName = new ArrayList<String>();
    /**
     * Expression names found in this list skip the character check that every other name must
     * pass.
     */
    List<String> lstExpNameWhilteName = new ArrayList<String>(); 
    
    public SecurityCheckForFilter(final Object obj2Chk) {
        super();
        this.obj2Chk = obj2Chk;
        // Operators are compared case-sensitively after trimming, so "AND" is rejected while " and
        // " is accepted.
        this.lstOperatorWhiteName.add("and");
        this.lstOperatorWhiteName.add("or");
        this.lstOperatorWhiteName.add(">");
        this.lstOperatorWhiteName.add(">=");
        this.lstOperatorWhiteName.add("<");
        this.lstOperatorWhiteName.add("<=");
        this.lstOperatorWhiteName.add("=");
        this.lstOperatorWhiteName.add("!=");
        this.lstOperatorWhiteName.add("in");
        this.lstOperatorWhiteName.add("like");   
        this.lstOperatorWhiteName.add("not in");
        this.lstOperatorWhiteName.add("not like"); 
        this.lstOperatorWhiteName.add("is"); 
        this.lstOperatorWhiteName.add("is not");
        // Repeated entries such as "in" and "not in" do not change any result, since the lookup
        // stops at the first match.
        this.lstOperatorWhiteName.add("in");
        this.lstOperatorWhiteName.add("not in");
        
        this.lstExpNameWhilteName.add("res_ins_id");
        this.lstExpNameWhilteName.add("begin_time");
        this.lstExpNameWhilteName.add("end_time");
        this.lstExpNameWhilteName.add("update_time");
        this.lstExpNameWhilteName.add("status");
        this.lstExpNameWhilteName.add("time_id");
        this.lstExpNameWhilteName.add("insert_time_id");
    }

    @Override
    public boolean isPassCheck() {
        // A missing object passes, while any object that is not a Filter fails.
        if(null == this.obj2Chk){
            return true;
        }
        if(this.obj2Chk instanceof Filter){
            return isValiedByFilter((Filter)this.obj2Chk);
        }
        return false;
    }
    
   private boolean isOperatorInWhiteNameLst(final String strOperator){
       // A null operator counts as allowed, so an expression or filter with no operator passes
       // this step.
       if( null == strOperator){
           return true;
       }
       boolean isRst = false;        
       String strOpAfterTrim = strOperator.trim();
       for (final String tmpStrOperator : this.lstOperatorWhiteName) 
       {
           if(tmpStrOperator.equals(strOpAfterTrim)){
               //算子在白名单中            
               isRst = true;
               break;
           }
       }
       return isRst;
   }
   
   private boolean isExpNameInWhiteNameLst(final String strExpName){
       // A null name counts as whitelisted; an empty name is rejected earlier by the caller.
       if( null == strExpName){
           return true;
       }
       boolean isRst = false;  
       String strOpAfterTrim = strExpName.trim();
       for (final String tmpStrOperator : this.lstExpNameWhilteName) 
       {
           if(tmpStrOperator.equals(strOpAfterTrim)){
               isRst = true;
               break;
           }
       }
       return isRst;
   }
   
   private boolean isNumAndString(final String str){
       // The character class also holds the '|' character, so names made of ASCII letters, digits
       // and '|' pass: "col1" passes while "col_1" fails.
       return str.matches("[0-9|A-Z|a-z]*");
   }
   
   // in算子的值"(a,b)"拆成各项，其他算子的值为一项
   private List<String> getValues(final Expression exp){
       // Only the exact, untrimmed operator "in" splits its value: "(1, 2,abc)" is trimmed,
       // stripped of outer parentheses and split on commas with surrounding spaces into
       // ["1","2","abc"]. Any other operator yields a one-item list, which holds null when the
       // value is null.
       if("in".equals(exp.getOperator()) && null != exp.getValue()){
           return Arrays.asList(StringUtils.strip(exp.getValue().trim(), "()").split("\\s*,\\s*"));
       }
       return Collections.singletonList(exp.getValue());
   }
   
   //对single condition 进行检查，
   private boolean isFilterConditionOK(final Condition dataCondition){
       if(null != dataCondition)
       {
           final List<Expression> expList = dataCondition.getCondList();
           if(null != expList)
           {
               for(final Expression exp: expList)   
               {
                   // Null entries are skipped rather than failing the condition.
                   if(null == exp){
                       continue;
                   }
                   // An empty name fails outright, because the name checks below would let a null
                   // name through.
                   if("".equals(exp.getName()))
                   {
                       return false;
                   }
                   // 需对expression的名字进行检查
                   if(!isExpNameInWhiteNameLst(exp.getName())){
                       //不在白名单中时才进行 字符或数字检查
                       if(!isNumAndString(exp.getName())){
                           return false;
                       }
                   }                    
                   // 1014的指定类型值不做值检查
                   if(null != exp.getName() && exp.getName().equals(INVENTORY_1050_1014) && null != exp.getValue() && !"null".equals(exp.getValue().trim()) && TYPE.equals(exp.getValue())){
                       LOGGER.info("INVENTORY_1050_1014");
                   }else{
                       // 检查值是否合法，in算子逐项判定
                       for(final String value : getValues(exp))
                       { 
                           // An item fails only when it is not null, is not the text "null", is
                           // not numeric after trimming, and is rejected by both
                           // SecurityCheck.isSqlStr and SecurityCheck.isDigits; for example " 42 "
                           // passes the numeric test.
                           if((null != value) 
                               && (!"null".equals(value.trim()))
                               && (!StringUtils.isNumeric(value.trim()))       
                               && (!SecurityCheck.isSqlStr(value))
                               && (!SecurityCheck.isDigits(value))){// 针对数字做一次放过
                               return false;
                           }
                       } 
                   }

                   // 检查算子是否合法
                   if(!isOperatorInWhiteNameLst(exp.getOperator())){
                       return false;
                   }
               }
           }
       }
       // Reached when the condition or its list is null, or when every expression passed.
       return true;
   }
     
   private boolean isValiedByFilter(final Filter fiter)
   {
       if(null == fiter)
       {
           return true;
       }             
       
       boolean isRst = true;
       // The top-level operator is checked first; a filter whose operator is null passes this
       // step.
       isRst = isOperatorInWhiteNameLst(fiter.getOperator()); 
       
       if(!isRst)
       { 
           return isRst;
       } 
       
       {
           final Condition dataCondition = fiter.getDataFilter();  
           isRst = isFilterConditionOK(dataCondition);
           if(!isRst)
           { 
               return isRst;
           } 
       }
       {
           // The inventory condition is checked only after the data condition has passed; either
           // condition may be null and still pass.
           final Condition invCondition = fiter.getInvFilter();
           isRst = isFilterConditionOK(invCondition);
           if(!isRst)
           { 
               return isRst;
           } 
       }
       return true;
   }


   /**
    * Expression name whose value may equal TYPE exactly to bypass the value checks.
    */
   private static final String INVENTORY_1050_1014 = "1014";

   private static final String TYPE = "('ASG','CSG')";


    
}
