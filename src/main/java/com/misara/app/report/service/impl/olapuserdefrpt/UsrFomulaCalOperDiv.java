/*
 * Returns first / second × 100, so 1 and 4 give 25.0; a near-zero divisor gives 0.
 */
package com.misara.app.report.service.impl.olapuserdefrpt;

public class UsrFomulaCalOperDiv implements IUsrFomulaCalulatorOper {

	@Override
	public double doCalculate(double firstVal, double secondVal) {
		if( Math.abs( secondVal -  0 ) < 0.000001 )
		{
			return 0;
		}
		return (double) firstVal / secondVal * 100.0 ;
	}

}
