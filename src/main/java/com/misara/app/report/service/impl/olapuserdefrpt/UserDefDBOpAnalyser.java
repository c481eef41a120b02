/*
 * Sorts a report's user formulas by the database operation each one needs (Sum, Avg, Max, Select,
 * Group by) and records which base-value ids each operation applies to. The constructor does all
 * the work. For each custom value it finds the base-value id named inside the formula's
 * parentheses and files it under its operation type. Formulas without a group-by field go into a
 * separate map. Group-by field ids come from UserDefGroubyFinder. The getters return the id lists
 * a query builder needs. getUserFomulaByObjInfo maps an (operation, id) pair back to its formula.
 */
package com.misara.app.report.service.impl.olapuserdefrpt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserDefDBOpAnalyser {

	/**
	 * Operation type name to base-value ids for grouped queries; markOtherOperation skips ids
	 * already present, but the Select list is not checked for duplicates.
	 */
	private final Map<String,List<String>> mapDBOp2ObjID;
	/**
	 * Same shape for formulas marked as having no group-by field.
	 */
	private final Map<String,List<String>> mapDBOp2ObjIDNoGrpBy;
	/**
	 * Later formulas with the same key replace earlier ones.
	 */
	private final Map<DbObjOpTypeObjID,RptUsrCustomVal> mapObjInfo2UsrFomula;
	
	private List<RptUsrDefineFomulaOneAttr> formulaLst;
	private List<RptUsrBaseVal> baseValLst ;
	
	public  UserDefDBOpAnalyser( List<RptUsrDefineFomulaOneAttr> formulaLst , List<RptUsrBaseVal> baseValLst , UserDefGroubyFinder groubyFinder ) 
	{
		this.formulaLst = formulaLst;
		this.baseValLst = baseValLst;
		
		this.mapDBOp2ObjID = new HashMap<String,List<String>>();
		this.mapDBOp2ObjIDNoGrpBy = new HashMap<String,List<String>>();
		this.mapObjInfo2UsrFomula = new HashMap<DbObjOpTypeObjID,RptUsrCustomVal>();
		
		for( RptUsrDefineFomulaOneAttr tmpFomula : this.formulaLst )
		{
			List<RptUsrCustomVal> tmpCustormValLst = tmpFomula.getCustormValLst();
			for(RptUsrCustomVal tmpCustomVal : tmpCustormValLst)
			{
				// Empty when no base value matches the formula's operand.
				String baseValID = getDBFomulaBaseValID( tmpCustomVal.getStrValFomula() , this.baseValLst) ;
				// Direct selections are recorded before the empty-id check, so an empty id can end
				// up under Select.
				if( tmpCustomVal.isSlctDirectly())
				{
					dealWithSlctOP( baseValID ,  tmpCustomVal );
				}
				else if ( tmpCustomVal.isDBOp(tmpCustomVal.getFomulaType()) && !"".equals(baseValID ))
				{
					String dbOpType = RptUsrFomulaConstData.getStrTypeByIntType( tmpCustomVal.getFomulaType()) ;
					// An integer type with no string name is skipped entirely.
					if( "".equalsIgnoreCase(dbOpType))
					{
						continue;
					}
					else
					{
						if( tmpCustomVal.isNoGroupByField() )
						{
							if( this.mapDBOp2ObjIDNoGrpBy.containsKey(dbOpType) )
							{
								if( ! this.mapDBOp2ObjIDNoGrpBy.get(dbOpType).contains( baseValID) )
								{
									this.mapDBOp2ObjIDNoGrpBy.get(dbOpType).add( baseValID );
								}
							}
							else
							{
								List<String> objLst = new ArrayList<String>();
								objLst.add(baseValID);
								this.mapDBOp2ObjIDNoGrpBy.put( dbOpType ,  objLst );
								
							}
							// The key uses the type converted by getStrTypeByStrTypeNoGrpBy, so
							// lookups for these formulas must use that converted type.
							this.mapObjInfo2UsrFomula.put( new DbObjOpTypeObjID( RptUsrFomulaConstData.getStrTypeByStrTypeNoGrpBy( dbOpType) , baseValID) , tmpCustomVal );
							
						}
						else
						{
							mapObjInfo2UsrFomula.put( new DbObjOpTypeObjID( dbOpType , baseValID) , tmpCustomVal );
						
							markOtherOperation( dbOpType , baseValID  );
						}
					}
				}
			}
			// This runs once per formula, inside the outer loop. With an empty formula list no
			// group-by ids are recorded at all.
			findGroupByItem( groubyFinder );
		}
		
    }

	private void markOtherOperation(String dbOpType, String baseValID) {
		if( this.mapDBOp2ObjID.containsKey(dbOpType) )
		{
			if( ! this.mapDBOp2ObjID.get(dbOpType).contains( baseValID) )
			{
				this.mapDBOp2ObjID.get(dbOpType).add( baseValID );
			}
		}
		else
		{
			List<String> objLst = new ArrayList<String>();
			objLst.add(baseValID);
			this.mapDBOp2ObjID.put( dbOpType ,  objLst );
		}
	}

	private void findGroupByItem(UserDefGroubyFinder groubyFinder) {
		if( groubyFinder != null && groubyFinder.getGroupByFieldId()!= null )
		{
		    for( String tmpObjID : groubyFinder.getGroupByFieldId() )
		    {
		        String dbObjType = "Group by";
		        // If the no-group-by map already holds "Group by", ids go there without a
		        // duplicate check and mapDBOp2ObjID is left untouched.
		        if(this.mapDBOp2ObjIDNoGrpBy.containsKey( dbObjType ) )
                {
                    this.mapDBOp2ObjIDNoGrpBy.get(dbObjType).add( tmpObjID );
                }
		        else if(this.mapDBOp2ObjID.containsKey( dbObjType ) )
		        {
		            List<String> containIDList= this.mapDBOp2ObjID.get(dbObjType);
		            if( ! containIDList.contains( tmpObjID ) )
		            {
		                this.mapDBOp2ObjID.get(dbObjType).add( tmpObjID );
		            }
		        }
		        else
		        {
		            List<String> objLst = new ArrayList<String>();
		            objLst.add(tmpObjID);
		            this.mapDBOp2ObjID.put( dbObjType ,  objLst );
		        }
		    }
		}
	}

	private String getDBFomulaBaseValID( String userDefFomula  , List<RptUsrBaseVal> baseValLst)
	{
		String strRst = "";
		int beginIdx = userDefFomula.indexOf('(');// operand inside parentheses, e.g. SUM(&D_00_001)
		int endIdx = userDefFomula.indexOf(')');
		
		String fomulaObj = "";
		// If "(" sits at index 0 or either parenthesis is missing, the whole formula text is
		// treated as the operand.
		if( beginIdx > 0 && endIdx > 0 )
		{
			fomulaObj = userDefFomula.substring( beginIdx + 1 , endIdx );
		}
		else
		{
			fomulaObj = userDefFomula;
		}
		RptUsrBaseVal tmpBaseVal = null;
		for( RptUsrBaseVal bsVal : baseValLst )
		{
			// The operand may name a base value by label or by its unprefixed name; the first
			// match in list order wins.
			if( bsVal.getStrLable().equals( fomulaObj )
					|| bsVal.getBaseValNameWithoutPreFix().equals(  fomulaObj ))
			{
				tmpBaseVal = bsVal;
				break;
			}
		}
		if( tmpBaseVal != null )
		{
			strRst = String.valueOf( tmpBaseVal.getId());
		}
		return strRst;
	}
	
	
	public List<String> getGroupByOPIdLst()
	{
		// Returns an empty list when absent, unlike the other getters below.
		if( this.mapDBOp2ObjID.containsKey( "Group by"))
		{
			return this.mapDBOp2ObjID.get( "Group by" );
		}
		return new ArrayList<String>();
	}
	
	public List<String> getSumOPIdLst()
	{
		if( this.mapDBOp2ObjID.containsKey( "Sum"))
		{
			return this.mapDBOp2ObjID.get( "Sum" );
		}
		
		// Null when no Sum operation was recorded, so callers must check before iterating.
		return null;
	}
    
    public List<String> getAvgOPIdLst()
    {
        if( this.mapDBOp2ObjID.containsKey( "Avg"))
        {
            return this.mapDBOp2ObjID.get( "Avg" );
        }
        
        return null;
    }
    
    public List<String> getMaxOPIdLst()
    {
        if( this.mapDBOp2ObjID.containsKey( "Max"))
        {
            return this.mapDBOp2ObjID.get( "Max" );
        }
        
        return null;
    }
    
    public List<String> getSumOpNoGrpBy()
    {
        if( this.mapDBOp2ObjIDNoGrpBy.containsKey( "Sum"))
        {
            return this.mapDBOp2ObjIDNoGrpBy.get( "Sum" );
        }
        
        return null;
    }
    
    public List<String> getSlctOpIDLst()
    {
        if( this.mapDBOp2ObjID.containsKey( "Select"))
        {
            return this.mapDBOp2ObjID.get( "Select");
        }
        
        return null;
    }
    
	public String getResTypeID()
	{
		String strRst = "";
		// Returns the first non-zero resource type id, as text, in list order; it returns "" when
		// the list is empty or all ids are zero.
		if( baseValLst.isEmpty())
		{
			return  strRst;
		}
		for(RptUsrBaseVal tmpBaseVal : baseValLst )
		{
			if( tmpBaseVal.getResTypeId() != 0 )
		    {
				
				strRst = String.valueOf( tmpBaseVal.getResTypeId() );
				break;
			}
		}
		
		return strRst;
	}
	
	public RptUsrCustomVal getUserFomulaByObjInfo( DbObjOpTypeObjID dbObjInfo )
	{
		return this.mapObjInfo2UsrFomula.get(dbObjInfo);
	}
	
	public boolean isQryMoreThanOneTime()
	{
		// First pass keeps the first base value seen for each id.
		List<RptUsrBaseVal> firstBaseLst = new ArrayList<RptUsrBaseVal>();
		
		for( RptUsrBaseVal usrBaseVal  : baseValLst )
		{
			if( firstBaseLst.isEmpty())
			{
				firstBaseLst.add( usrBaseVal );
				continue;
			}
			boolean isFind = false;
			for(RptUsrBaseVal baseFirst : firstBaseLst )
			{
				if( usrBaseVal.getId() == baseFirst.getId())
				{
					isFind = true;
					break;
				}
			}
			if( !isFind )
			{
				firstBaseLst.add( usrBaseVal );
			}
		}
		
		for( RptUsrBaseVal tmpBaseInfo : baseValLst )
		{
		
			for(RptUsrBaseVal baseFirst : firstBaseLst )
			{
				// A base value is compared only with the first entry of the same resource type, id
				// and operator. Ids 7 and 7 with right operands "100" and "200" differ, so the
				// result is true.
				boolean checkID =( baseFirst.getResTypeId() == tmpBaseInfo.getResTypeId()
						&& baseFirst.getId() == tmpBaseInfo.getId() ); 
				if( checkID && baseFirst.getOpertor().equals( tmpBaseInfo.getOpertor())
						)
						{
					if( !baseFirst.getValCondition().getLeftObjVal().equals( tmpBaseInfo.getLeftObj())
							|| !baseFirst.getValCondition().getRightObjVal().equals( tmpBaseInfo.getRightObj()))
							{
						return true;
							}
				}
			}
		}
		
		return false;
	}
	
	private void dealWithSlctOP( String baseValID ,  RptUsrCustomVal usrFomula  )
	{
	    // Select ids are appended without a duplicate check.
	    mapObjInfo2UsrFomula.put( new DbObjOpTypeObjID( "Select"  , baseValID) , usrFomula );
        String dbObjType = "Select";
        if( this.mapDBOp2ObjID.containsKey(dbObjType ) )
        {
            this.mapDBOp2ObjID.get(dbObjType).add( baseValID );
        }
        else
        {
            List<String> objLst = new ArrayList<String>();
            objLst.add(baseValID);
            this.mapDBOp2ObjID.put( dbObjType ,  objLst );
        }
	}

	
	public List<RptUsrDefineFomulaOneAttr> getFormulaLst() {
		return formulaLst;
	}

	public void setFormulaLst(List<RptUsrDefineFomulaOneAttr> formulaLst) {
		this.formulaLst = formulaLst;
	}

	public List<RptUsrBaseVal> getBaseValLst() {
		return baseValLst;
	}

	public void setBaseValLst(List<RptUsrBaseVal> baseValLst) {
		this.baseValLst = baseValLst;
	}

}
