package com.misara.app.report.service.impl.olapuserdefrpt;

/**
 * 根据公式描述 来定义计算对象之间的关系
 * 
 * 
 */
public interface IUsrFomulaCalulatorOper {

	
	/**
	 * 功能描述  根据 左 右 操作对象来进行计算  并把结果返回
	 * @param leftOperObj
	 * @param rightOperObj
	 * @return
	 */
	public abstract double doCalculate(double leftOperObj, double rightOperObj);

}
