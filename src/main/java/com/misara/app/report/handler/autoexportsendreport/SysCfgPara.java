package com.misara.app.report.handler.autoexportsendreport;

/**
 * 系统参数配置项，即 svc-sysconfig 的 paraconfig 接口返回的一项，与公共的 SysCfgPara 相同
 */
public class SysCfgPara extends com.misara.cbb.pubbean.para.SysCfgPara {
}
