/*
 * Tests one cell value against a user-defined report condition made of an operator and a left and
 * right operand, all held as text. The ConditionDto constructor turns null parts into empty
 * strings and rewrites "==" as "=". isFitForCondition picks the kind of test. An empty or GroupBy
 * operator always passes. "&&" re-parses each operand's text into a sub-condition and requires
 * both to pass. CSLCT and like are substring tests. Every other operator goes to
 * isFitForNumCondition, which compares against the number returned by getCompareDataDouble.
 */
package com.misara.app.report.service.impl.olapuserdefrpt;

import com.ralledor.framework.report.dto.ConditionDto;
import com.misara.cbb.common.log.MisaRaLogger;
import com.misara.cbb.common.log.MisaRaLoggerFactory;

import org.springframework.util.StringUtils;

public class RptUsrValCondition  {
    
    
    private static final MisaRaLogger LOGGER = MisaRaLoggerFactory
            .getLogger(RptUsrValCondition.class);
 
    private static final String STR_GROUPBY = "GroupBy";
    private static final String STR_AND = "&&";
    /**
     * Tolerance for "=" and "!=": numbers closer than 1e-9 count as equal, so 2.0000000001 equals
     * 2.
     */
    private static final double DVERY_SMALL_VAL = 0.000000001;
    /**
     * Stands in for any number that cannot be parsed, both for the tested value and for the
     * operand it is compared with.
     */
    private static final double ILLEGAL_VALUE = -999999;
    /**
     * Defaults of "" mean a condition built from a null ConditionDto, or from the no-arg
     * constructor, has an empty operator and so matches every value.
     */
    private String oprator = "";
    private String leftObjVal = "";
    private String rightObjVal = "";
    
    
    public RptUsrValCondition( ConditionDto paramCondition)
    {
     
        if( paramCondition == null)
        {
            return;
        }
        
        
        if( paramCondition.getOperator() != null)
        {
        	// Mapping "==" to "=" sends it to the tolerant equality branch of
        	// isFitForNumCondition.
        	if ( "==".equals(paramCondition.getOperator()))
        	{
        		oprator = "=";
        	}
        	else
        	{
        		oprator = paramCondition.getOperator();
        	}
        }
        
        if( paramCondition.getLeftOpObject() != null)
        {
            // Operands are kept as toString text; for "&&" conditions parseObjString later reads
            // this text back.
            leftObjVal = paramCondition.getLeftOpObject().toString();
        }
        
        if( paramCondition.getRightOpObject() != null)
        {
            rightObjVal = paramCondition.getRightOpObject().toString();
        }
    }  
    public RptUsrValCondition(String op , String leftObjVal , String rightObjVal)
    {
        this.oprator = op;
        this.leftObjVal = leftObjVal;
        this.rightObjVal = rightObjVal;
    }
    
    public boolean isFitForCondition( String val )
    {
        if(  "".equals(oprator) || STR_GROUPBY.equals(oprator) )
        {
            return true;//无条件
        }
        
        if( STR_AND.equals(oprator) )//合并的条件
        {
            boolean isFixLeft = true;
            boolean isFixRight = true;
            // A side whose text mentions GroupBy is a grouping marker and counts as matched;
            // leftObjVal and rightObjVal must be non-null here.
            if( !leftObjVal.contains(STR_GROUPBY) )
            {
                // The sub-condition carries only an operator and a right operand, e.g.
                // "{left_op_obj=aa,right_op_obj=100,op=>=}" gives ">=" against 100.
                RptUsrValCondition leftCodintion = parseObjString(leftObjVal);
                isFixLeft = leftCodintion.isFitForCondition(val);
            }
            
            if( !rightObjVal.contains(STR_GROUPBY) )
            {
                RptUsrValCondition rightCodintion = parseObjString(rightObjVal);
                isFixRight = rightCodintion.isFitForCondition(val);
            }
            
            return isFixLeft && isFixRight;
        }
        if( "CSLCT".equals(oprator))
        {
        	// All % signs are removed, so "%abc%" becomes "abc"; a null or empty value always
        	// passes, and any other value passes if it contains that text.
        	String city = rightObjVal.replaceAll("%", "");
        	return StringUtils.isEmpty(val) || val.contains(city);
        }
        if( "like".equals(oprator))
        {
        	if( null == val)
        	{
        		return false;
        	}
        	// Unlike CSLCT, a null value fails here.
        	return isFitForStrCondition(val);
        }
        double numVal;
        try {
        	// A missing number never satisfies a numeric condition.
        	if("".equals(val) || null == val)
        	{
        		return false;
        	}
            
            numVal = new Double(val);
        } catch (NumberFormatException e) {
            LOGGER.debug("[ServiceException]: NumberFormatException e {}" , e.getMessage());
            // Unparsable text such as "n/a" is compared as -999999 rather than rejected outright.
            numVal = ILLEGAL_VALUE;
        }
        return isFitForNumCondition(numVal);
    }
    
    
    /**
     * Splits on commas and looks for "op=" and "right_op_obj=" pieces; the text after the marker
     * becomes the operator or the operand. A piece without a marker is ignored and the matching
     * value stays null.
     */
    private RptUsrValCondition parseObjString( String objValString )
    {
        //格式  {op=right,right=100}    {left_op_obj=aa,right_op_obj=100,op=right}
        String newString1 = objValString.replace("{" , "");
        String newString2 = newString1.replace("}", "");
        
        String[] objValArray = newString2.split(",");
        String[] oprArray = null;
        String[] valArray = null;
        for( String val : objValArray )
        {
            if( val.contains("op=") )
            {
                oprArray = val.split("op=");
            }
            if( val.contains("right_op_obj=") )
            {
                valArray = val.split("right_op_obj=");
                // % is stripped so the operand parses as a number, e.g. "%100%" gives "100".
                valArray[1] = valArray[1].replace("%", "");
            }
        }
        
        
        String op = null;
        if( oprArray != null && oprArray.length > 1 )
        {
            op = oprArray[1];
        }
        
        String rightObjVal = null;
        if( valArray!=null  && valArray.length > 1 )
        {
            rightObjVal = valArray[1];
        }
        
        // A null left operand is treated as blank by getCompareDataDouble, so the right operand is
        // the value compared against.
        return new RptUsrValCondition( op , null , rightObjVal );
    }
    
    public boolean isFitForNumCondition( double  dVal )
    { 
        double dVal2Compare = getCompareDataDouble();
        
        if( ">=".equals(oprator) )
        {
            return dVal >= dVal2Compare;
        }
        else if( "=".equals(oprator) ) 
        {
            // Equality uses the tolerance, not ==, so results of floating-point rounding still
            // match.
            return Math.abs(dVal - dVal2Compare) < DVERY_SMALL_VAL;
        }
        else if(  ">".equals(oprator))//大于
        {
            return dVal > dVal2Compare;
        }         
        else if( "<".equals(oprator) )//小于
        {
            return dVal < dVal2Compare;
        }
        else if( "<=".equals(oprator) )//小于等于
        {
            return dVal <= dVal2Compare;
        }
        else if( "!=".equals(oprator) )//不等
        {
            return Math.abs(dVal - dVal2Compare) > DVERY_SMALL_VAL;
        }
        
        // An operator none of the branches knows is logged and treated as a match.
        LOGGER.warn("[Commoninfo]: "+" isFitForCondition" +  " unknown operator {}" , oprator);
        return true;
    }
    
    public boolean isFitForStrCondition( String strVal )
    { 
        String compareValue = getCompareStrValue();
        // Only leading and trailing % vanish after the trim; inner ones turn into spaces, so
        // "%a%b%" is tested as "a b". rightObjVal must be non-null.
        compareValue = compareValue.replace('%', ' ');   //去掉%
        compareValue = compareValue.trim();
       return strVal.contains( compareValue );
    }
    
    private String getCompareStrValue( )
    { 
       return rightObjVal;
    }
    
    private double getCompareDataDouble( )
    { 
        String data2Compare = "";
        // The right operand overrides the left when both are non-blank; left "5" with right ""
        // compares against 5.0.
        if( org.apache.commons.lang3.StringUtils.isNotBlank(leftObjVal))
        {
            data2Compare = leftObjVal;
        }
        
        if( org.apache.commons.lang3.StringUtils.isNotBlank(rightObjVal))
        {
            data2Compare = rightObjVal;
        }
        
        double  dData2Compare;
        
                
        try 
        {
            dData2Compare = new Double(data2Compare);
        } 
        catch (NumberFormatException e)
        {
            // Both operands blank means parsing "" fails, and the comparison runs against -999999.
            LOGGER.error("[ServiceException]: " + " getCompareDataDouble NumberFormatException e" , e.getMessage());
            dData2Compare = ILLEGAL_VALUE;
        }
        
        return dData2Compare;
    }
    

    public RptUsrValCondition() {
       
    }
    public String getOprator() {
        return oprator;
    }
    public String getLeftObjVal() {
        return leftObjVal;
    }
    public String getRightObjVal() {
        return rightObjVal;
    }
    public void setOprator(String oprator) {
        this.oprator = oprator;
    }
    public void setLeftObjVal(String leftObjVal) {
        this.leftObjVal = leftObjVal;
    }
    public void setRightObjVal(String rightObjVal) {
        this.rightObjVal = rightObjVal;
    }
   
}
