/*
 * Spring component that answers the alarm-link call by passing the alarm info string to the
 * injected AlarmLink bean and returning its string as is.
 */
package com.huawei.clouddragon.utrafficreportservice.impl;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.clouddragon.utrafficreportservice.AlarmLink;
import com.huawei.clouddragon.utrafficreportservice.delegate.AlarmLinkResourceDelegate;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 告警联动
 *
 */
@Component
public class AlarmLinkResourceDelegateImpl implements AlarmLinkResourceDelegate {

	@Autowired
    private AlarmLink alarmLink;
	
	
	public AlarmLinkResourceDelegateImpl() {
	}
	
	/**
	 * see {@link AlarmLinkResourceDelegate#getAlarmLink(HttpContext, String)}
	 */
	public String getAlarmLink(HttpContext context, String alarmInfo) throws ServiceException{		
		// The HTTP context is not forwarded; only the alarm info reaches AlarmLink.
		return alarmLink.getAlarmLink(alarmInfo);
	}
	
}
