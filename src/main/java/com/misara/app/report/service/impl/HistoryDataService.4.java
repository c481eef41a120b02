package com.misara.app.report.service.impl;

import com.alibaba.fastjson.JSON;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.huawei.bsp.biz.rest.RestfulBackendProxy;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.util.restclient.RestfulOptions;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;
import com.huawei.cloudsop.common.tokenhelper.util.rpc.RestAdapter;
import com.ralledor.framework.report.service.HistoryDQService;
import com.ralledor.framework.report.util.HistoryDQConvertUtil;
import com.ralledor.framework.report.util.ModelConvertUtil;
import com.misara.app.report.model.historydata.DataTimePoint;
import com.misara.app.report.model.historydata.ExportHisDataReq;
import com.misara.app.report.model.historydata.TopnRsp;
import com.misara.app.report.service.inf.IHistoryDataService;
import com.misara.app.report.util.RestTransferUtil;
import com.misara.cbb.common.log.MisaRaLogger;
import com.misara.cbb.common.log.MisaRaLoggerFactory;
import com.misara.cbb.common.util.JsonUtil;
import com.misara.cbb.data.history.BusyIdleDataRsp;
import com.misara.cbb.data.history.HistoryBusyIdleReq;
import com.misara.cbb.data.history.HistoryDataReq;
import com.misara.cbb.data.history.HistoryDataRsp;
import com.misara.cbb.data.history.HistoryTopDataReq;
import com.misara.cbb.data.history.Result;
import com.misara.cbb.data.history.Row;
import com.misara.cbb.dataquery.history.req.HistoryDQRequest;
import com.misara.cbb.dataquery.history.resp.HistoryDQResponse;
import com.misara.cbb.dataquery.history.resp.ResultExt;
import com.misara.cbb.dataquery.history.resp.RowExt;
import com.misara.cbb.sdk.json.JSONParser;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;

/**
 * Splits history queries into one-day windows and combines the per-day results.
 */
public class HistoryDataService implements IHistoryDataService
{
	private static final MisaRaLogger LOGGER = MisaRaLoggerFactory
			.getLogger(HistoryDataService.class);
	
	private static final ExportFileOper EXPORT_OPER = new ExportFileOper();
	
	private static final ParamSecurityCheckOper PARAMCHECKOPER = new ParamSecurityCheckOper();
	
	private final ObjectMapper mapper = new ObjectMapper();

	private String historySrvUrl;
	
	/**
	 * Orders points by value, and orders equal values so that the later time comes first.
	 */
	static class PointValComparator implements Comparator<DataTimePoint>,
			Serializable
	{
		private static final long serialVersionUID = 1010572583707408842L;

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
		 */
		@Override
		public int compare(DataTimePoint p1, DataTimePoint p2)
		{
			int ret = p1.getVal().compareTo(p2.getVal());
			if (0 == ret)
			{
				ret = (int) (p2.getTime() - p1.getTime());
			}
			return ret;
		}
	}
	
	/**
	 * Orders points by ascending time.
	 */
	static class PointTimeComparator implements Comparator<DataTimePoint>, Serializable 
	{
		private static final long serialVersionUID = 4398368605281603929L;

		/* (non-Javadoc)
		 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
		 */
		@Override
		public int compare(DataTimePoint p1, DataTimePoint p2)
		{
			return (int)(p1.getTime() - p2.getTime());
		}
	}
	
	
	/* (non-Javadoc)
	 * @see com.misara.app.report.service.inf.IHistoryDataService#getDayTopData(com.misara.cbb.data.history.HistoryTopDataReq)
	 */
	@Override
	public TopnRsp getDayTopData(HistoryTopDataReq req) throws ServiceException
	{
		if (!PARAMCHECKOPER.securityCheckTopDataParam(req))
		{
			LOGGER.error("[Commonerror]: HistoryTopDataReq req invalid");
			throw new ServiceException("1000006", 400);
		}
		
		TopnRsp rsp = null;
		
		String showType = req.getShowtype();
		
		long dayStart = req.getStartTime() - 6;
		long dayEnd = dayStart + 24 * 3600 * 1000L;
		
		try
		{					
			LOGGER.warn("[Commoninfo]:getDayTopData req: {}", RestTransferUtil.tansferRequest(req));
			
			TopnRsp rsp2 = new TopnRsp();
			do // 按天为单位进行查询
			{
				// 打包请求参数
				HistoryDataReq oneDayReq = createOneDayDataReq(req, dayStart, dayEnd);	
				
				HistoryDQRequest hdqRequest = HistoryDQConvertUtil.convertRequest(oneDayReq);
				LOGGER.info("[Commoninfo]: req {}", JsonUtil.toJson(hdqRequest));
				RestfulParametes restfulParametes = HistoryDQService.buildHisdataDQParams(hdqRequest);
				RestfulOptions restfulOptions = new RestfulOptions();
				// Each per-day query may take up to two minutes, so a long span costs one call per
				// day.
				restfulOptions.setRestTimeout(2 * 60 * 1000);
		        
				HistoryDQResponse hdqResponse = HistoryDQService.qryHistoryData(restfulParametes, restfulOptions);
				LOGGER.info("[Commoninfo]: rsp {}", JsonUtil.toJson(hdqResponse));
				
				// 按天计算topn值
				if ("TOPN".equalsIgnoreCase(showType))
				{
					setTopN(rsp2, hdqResponse.getResultSet(), req.getShowtypevalue());
				}
				else // percent
				{
					setPercentN(rsp2, hdqResponse.getResultSet(), req.getShowtypevalue());
				}
			
				dayStart += 24 * 3600 * 1000L;
				dayEnd += 24 * 3600 * 1000L;
			} while (dayEnd < req.getEndTime() + 60 * 1000);
			
			rsp = rsp2;
			LOGGER.warn("[Commoninfo]: rsp2 is {}", JSONParser.log(rsp2));
		} catch (ServiceException e)
		{
			// A failed day query ends the loop, and null is returned instead of the partial
			// result.
			LOGGER.error("[ServiceException]:  failed, exp is {}",
					e.getMessage());
		}
		return rsp;
	}

	private HistoryDataReq createOneDayDataReq(HistoryTopDataReq req,
			long dayStart, long dayEnd)
	{
		HistoryDataReq newReq = new HistoryDataReq();
		newReq.setStartTime(dayStart);
		newReq.setEndTime(dayEnd);
		newReq.setType(req.getType());
		// The outgoing request carries 60 times the caller's period.
		newReq.setPeriod(req.getPeriod() * 60);
		newReq.setProperties(req.getProperties());
		newReq.setIndicators(req.getIndicators());
		newReq.setFilter(req.getFilter());
		newReq.setOrder(req.getOrder());

		newReq.setRange(req.getRange());

		return newReq;
	}

	/** setTopN - 设置TOPN
	 * @param rsp  目标数据结果集
	 * @param lstData  输入数据结果集
	 * @param n  TOPN中的N
	 */
	private void setTopN(TopnRsp rsp, List<ResultExt> lstData, int n)
	{
		if (CollectionUtils.isEmpty(lstData)) return;
		
		String resId = rsp.getResId();
		
		/* 变换数据结构
		 * 
		 */
		Map<String, List<DataTimePoint>> perfData = new HashMap<String, List<DataTimePoint>>();					
		for (ResultExt resultObj : lstData)  
		{  
			long t = resultObj.getTime();
			List<RowExt> rows = resultObj.getRows();
			if (null == rows || rows.isEmpty())
			{
				continue;
			}
			
			for (RowExt aRow : rows)
			{
				// resId comes from the first row seen on any day and is kept once set, because rsp
				// is shared across the day loop.
				if (null == resId || resId.isEmpty())
				{
					resId = aRow.getResId();
					rsp.setResId(resId);
				}
				
				Map<String, Double> indicatorsData = aRow.getData();
				if (null == indicatorsData)
				{
					continue;
				}
				
				for (Map.Entry<String, Double> entry : indicatorsData.entrySet())
				{
					String key = entry.getKey();
					Double value = entry.getValue();
					List<DataTimePoint> lstDbl = perfData.get(key);
					if (null == lstDbl)
					{
						lstDbl = new ArrayList<DataTimePoint>(100);
						// The indicator's list is created before the null check, so a key whose
						// values are all null still appears in the response, with an empty list.
						perfData.put(key, lstDbl);
					}
					if (null != value)
					{
						lstDbl.add(new DataTimePoint(value, t));
					}
				} 
			}
		}
		
		PointValComparator comparatorV = new PointValComparator();
		PointTimeComparator comparatorT = new PointTimeComparator();
		
		// 给每个指标的List排序(值大的在前面)，并取TOPN值
		for (Map.Entry<String, List<DataTimePoint>> entry : perfData.entrySet())
		{
			String indicator = entry.getKey();
			List<DataTimePoint> lstValue = entry.getValue();
			Collections.sort(lstValue, comparatorV);
			// The ascending sort puts equal values with the later time first, so after the reverse
			// the list runs from the highest value down, and equal values keep the earlier time
			// first.
			Collections.reverse(lstValue);
			
			// 取TOPN 点
			List<DataTimePoint> topList = null;
			if (lstValue.size() > n)
			{
				// The kept list can be a subList view of this day's list, so sorting it by time
				// and appending later days to it both write through to the day's backing list.
				topList = lstValue.subList(0, n);
			}
			else
			{
				topList = lstValue;
			}
			
			Collections.sort(topList, comparatorT);
			Map<String, List<DataTimePoint>> rspDatas = rsp.getData();
			if (null == rspDatas)
			{
				rspDatas = new HashMap<String, List<DataTimePoint>>();
				rsp.setData(rspDatas);
			}
			List<DataTimePoint> points = rspDatas.get(indicator);
			if (null == points)
			{
				rspDatas.put(indicator, topList);
			}
			else
			{
				// Each day's points are appended after the earlier days' points. The days are
				// processed in increasing time order, so the list stays in time order overall.
				points.addAll(topList);
			}
		}
	}
	
	/** setPercentN  - 设置百分比N
	 * @param rsp  目标数据结果集
	 * @param lstData  输入数据结果集
	 * @param n   百分比中的N
	 */
	private void setPercentN(TopnRsp rsp, List<ResultExt> lstData, int n)
	{
		if (CollectionUtils.isEmpty(lstData)) return;
		
		String resId = rsp.getResId();
		
		/* 找到每个指标的最大值
		 * 
		 */
		Map<String, Double> maxVal = new HashMap<String, Double>();
		for (ResultExt resultObj : lstData)  
		{  
			List<RowExt> rows = resultObj.getRows();
			if (null == rows)
			{
				continue;
			}

			for (RowExt aRow : rows)
			{
				Map<String, Double> indicatorsData = aRow.getData();
				if (null == indicatorsData)
				{
					continue;
				}

				for (Map.Entry<String, Double> entry : indicatorsData.entrySet())
				{
					String key = entry.getKey();
					Double value = entry.getValue();
					if (null != value)
					{
						Double max = maxVal.get(key);
						if (null == max)
						{
							maxVal.put(key, value);
						}
						else if (0 < value.compareTo(max))
						{
							maxVal.put(key, value);
						}
					}
				}
			}
		}
		LOGGER.warn("[Commoninfo]: max: {}", JSONParser.log(maxVal));
		
		// 算出有效阀值界限
		Map<String, Double> limitVal = new HashMap<String, Double>();
		for (Map.Entry<String, Double> entry : maxVal.entrySet())
		{
			String key = entry.getKey();
			Double value = entry.getValue();
			// The threshold is a percentage of this day's maximum. For example, max 200 and n 80
			// give 160, and only values strictly above 160 are kept, so a point equal to the
			// threshold is dropped.
			double x = (value * n)/100.0;
			limitVal.put(key, x);
		}
		
		/* 将满足要求的值存储到Map中
		 * 
		 */
		Map<String, List<DataTimePoint>> perfData = new HashMap<String, List<DataTimePoint>>();					
		for (ResultExt resultObj : lstData)  
		{  
			long t = resultObj.getTime();
			List<RowExt> rows = resultObj.getRows();
			if (null == rows || rows.isEmpty())
			{
				continue;
			}
			
			for (RowExt aRow : rows)
			{
				if (null == resId || resId.isEmpty())
				{
					resId = aRow.getResId();
					rsp.setResId(resId);
				}
				
				Map<String, Double> indicatorsData = aRow.getData();
				if (null == indicatorsData)
				{
					continue;
				}
				
				for (Map.Entry<String, Double> entry : indicatorsData.entrySet())
				{
					String key = entry.getKey();
					Double value = entry.getValue();
					List<DataTimePoint> lstDbl = perfData.get(key);
					if (null == lstDbl)
					{
						lstDbl = new ArrayList<DataTimePoint>(100);
						perfData.put(key, lstDbl);
					}
					if (null != value)
					{
						if (0 < value.compareTo(limitVal.get(key)))
						{
							lstDbl.add(new DataTimePoint(value, t));
						}
					}
				}
			}
		}
		
		PointTimeComparator comparatorT = new PointTimeComparator();
		
		// 给每个指标的List按时间排序
		for (Map.Entry<String, List<DataTimePoint>> entry : perfData.entrySet())
		{
			List<DataTimePoint> lstValue = entry.getValue();
			Collections.sort(lstValue, comparatorT);
		}
		LOGGER.warn("[Commoninfo]: PercentN: {}", JSONParser.log(perfData));
		
		for (Map.Entry<String, List<DataTimePoint>> entry : perfData.entrySet())
		{
			String key = entry.getKey();
			List<DataTimePoint> lstValue = entry.getValue();
			
			// 每天数据按指标累加
			Map<String, List<DataTimePoint>> rspDatas = rsp.getData();
			if (null == rspDatas)
			{
				rspDatas = new HashMap<String, List<DataTimePoint>>();
				rsp.setData(rspDatas);
			}
			List<DataTimePoint> points = rspDatas.get(key);
			if (null == points)
			{
				rspDatas.put(key, lstValue);
			}
			else
			{
				points.addAll(lstValue);
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.misara.app.report.service.inf.IHistoryDataService#getDayBusyIdleData(com.misara.cbb.data.history.HistoryBusyIdleReq)
	 */
	@Override
	public BusyIdleDataRsp getDayBusyIdleData(HistoryBusyIdleReq req) throws ServiceException
	{
		LOGGER.warn("[Commoninfo]: BusyIdle req: {}", JSONParser.log(req));
		
		if (!securityCheckBusyIdleParam(req))
		{
			LOGGER.error("[Commonerror]: !securityCheckBusyIdleParam(req)");
			throw new ServiceException("1000006", 400);
		}
		
		if (!checkBusyIdleParam(req))
		{
			LOGGER.error("[Commonerror]: !checkBusyIdleParam(req)");
			throw new ServiceException("1000006", 400);
		}
		
		BusyIdleDataRsp rsp = null;	
		long dayStart = req.getStartTime() - 6;
		long dayEnd = dayStart + 24 * 3600 * 1000L;
		try
		{
			BusyIdleDataRsp busyidleData = new BusyIdleDataRsp();
			do // 按天为单位进行查询
			{
				// 按工作日/非工作日筛选，时间跨度不足25小时时不筛选
				boolean bJump = beJumpThisDay(req, dayStart, dayEnd);
				if (!bJump)
				{
					// 打包请求参数
					HistoryDataReq oneDayReq = createOneDayDataReq(req, dayStart, dayEnd);
					
					HistoryDQRequest hdqRequest = HistoryDQConvertUtil.convertRequest(oneDayReq);
					LOGGER.info("[Commoninfo]: req: {}", JsonUtil.toJson(hdqRequest));
					RestfulParametes restfulParametes = HistoryDQService.buildHisdataDQParams(hdqRequest);
					RestfulOptions restfulOptions = new RestfulOptions();
					restfulOptions.setRestTimeout(2 * 60 * 1000);
			        
					HistoryDQResponse hdqResponse = HistoryDQService.qryHistoryData(restfulParametes, restfulOptions);
					LOGGER.info("[Commoninfo]: rsp: {}", JsonUtil.toJson(hdqResponse));
					
					// 按天筛选忙闲数据
					extractBusyIdleData(busyidleData, hdqResponse, req.getBusyparam(), req.getIdleparam());
				}
				else
				{
					LOGGER.warn("[Commoninfo]: jump: {}", dayEnd);
				}
			
				dayStart += 24 * 3600 * 1000L;
				dayEnd += 24 * 3600 * 1000L;
			} while (dayEnd < req.getEndTime() + 60 * 1000);
			
			rsp = busyidleData;
		} catch (ServiceException e)
		{
			LOGGER.error("[ServiceException]: failed to getDayBusyIdleData because of ServiceException, exp is {}",
					e.getMessage());
		}
		return rsp;
	}	

	/** securityCheckBusyIdleParam  安全检查
	 * @param req  查询条件
	 * @return boolean  true --安全
	 */
	private boolean securityCheckBusyIdleParam(HistoryBusyIdleReq req)
	{
		// 安全性检查
		return new ParamSecurityCheckOper().securityCheckBusyIdleParam(req);
	}
	
	/** checkBusyIdleParam  //区间值检查
	 * @param req
	 * @return  boolean   true--合适
	 */
	private boolean checkBusyIdleParam(HistoryBusyIdleReq req)
	{
		//区间值检查
		float busyparam = req.getBusyparam();
		float idleparam = req.getIdleparam();
		// busyparam must lie in [1, 2] and idleparam in [0.1, 1]. Values on the edges are
		// accepted.
		if (busyparam < 1
				|| busyparam > 2
				|| idleparam < 0.1
				|| idleparam > 1)
		{
			LOGGER.error("[Commonerror]: invalid value: {},{}", busyparam, idleparam);
			return false;
		}
		// 是否工作日检查
		int workDayVal = req.getWorkingday();
		// Only 0 and 1 are accepted, and beJumpThisDay relies on this.
		if (workDayVal != 0 && workDayVal != 1)
		{
			LOGGER.error("[Commonerror]: invalid value workDayVal: {}", workDayVal);
			return false;
		}
		return true;
	}
	
	/** extractBusyIdleData - 选出忙闲数据    
	 * @param outputData  目标数据结果集
	 * @param inputData  输入数据结果集
	 * @param busyparam  忙的参数
	 * @param idleparam  闲的参数
	 */
	private void extractBusyIdleData(BusyIdleDataRsp outputData, HistoryDQResponse inputData, float busyparam, float idleparam)
	{
		if (null == outputData) return;
		
		// 初始化
		if (null == outputData.getBusydata())
		{
			// The lists are created even when the day has no results, so the response always
			// carries both lists.
			outputData.setBusydata(new ArrayList<>(100));
		}
		if (null == outputData.getIdledata())
		{
			outputData.setIdledata(new ArrayList<>(100));
		}
		
		List<ResultExt> rets = inputData.getResultSet();
		if (null == rets || rets.isEmpty())
		{
			return;
		}
		
		List<Double> values = new ArrayList<Double>(100);		
		for (ResultExt rs : rets)
		{
			for (RowExt oneRow : rs.getRows())
			{
				Map<String, Double> perfDatas = oneRow.getData();
				if (!perfDatas.isEmpty())
				{
					Iterator<Map.Entry<String, Double>> it = perfDatas.entrySet().iterator();
					// Only the first entry of each row's data map counts, so which indicator is
					// used follows that map's iteration order.
					Map.Entry<String, Double> entry1 = it.next(); 
					Double d = entry1.getValue();
					if (null != d)
					{
						values.add(d);
					}
				}
			}
		}
		
		double averageValue = 0.0;
		for (Double d : values)
		{
			averageValue += d;
		}
		averageValue /= values.size();
		LOGGER.warn("[Commoninfo]: {} size, all:{}, average:{}", values.size(), values, averageValue);
		
		// For example, an average of 50 with busyparam 1.5 and idleparam 0.5 gives an upper bound
		// of 75 and a lower bound of 25. Values from 25 to 75 inclusive go into neither list.
		Double upperlimit = averageValue * busyparam;// 上界限
		Double lowerlimit = averageValue * idleparam;// 下界限

		for (ResultExt rs : rets)
		{
			for (RowExt oneRow : rs.getRows())
			{
				Map<String, Double> perfDatas = oneRow.getData();
				Double vl = null;
				if (!perfDatas.isEmpty())
				{
					Iterator<Map.Entry<String, Double>> it = perfDatas.entrySet().iterator();
					Map.Entry<String, Double> entry1 = it.next();
					vl = entry1.getValue();
				}
				if (null != vl)
				{
					// A Result is classed by its first row that falls outside the bounds. The busy
					// test wins, and the break stops the remaining rows from adding the same
					// Result twice.
					if (vl.compareTo(upperlimit) > 0)
					{
						outputData.getBusydata().add(ModelConvertUtil.resultConvert(rs));
						break;
					}
					else if (vl.compareTo(lowerlimit) < 0)
					{
						outputData.getIdledata().add(ModelConvertUtil.resultConvert(rs));
						break;
					}
				}
			}
		}
	}

	/**
	 * Returns true when this day window should not be queried.
	 */
	private boolean beJumpThisDay(HistoryBusyIdleReq req, long dayStart,
			long dayEnd)
	{
		long timerange = req.getEndTime()- req.getStartTime();
		// Spans shorter than 25 hours are never filtered, so a single day is always queried
		// whatever its weekday.
		if (timerange < 25 * 3600 * 1000)
		{
			return false;
		}
		
		// 是否为需要跳过
		int workingday = req.getWorkingday();
		// The weekend test uses the window's midpoint, half a day after dayStart, in the JVM
		// default time zone.
		boolean weekend = isWeekend((dayStart + dayEnd) / 2);
		// With workingday 1 weekend days are skipped, and with 0 weekdays are skipped.
		if (1 == workingday)
		{
			return weekend;
		}
		
		if (0 == workingday)
		{
			return !weekend;
		}
		
		LOGGER.warn("[Commoninfo]: wrong param. workingday= {}", workingday);
		return true; // 跳到， 错误参数
	}
	
	private HistoryDataReq createOneDayDataReq(HistoryBusyIdleReq req,
			long dayStart, long dayEnd)
	{
		HistoryDataReq newReq = new HistoryDataReq();
		newReq.setStartTime(dayStart);
		newReq.setEndTime(dayEnd);
		newReq.setType(req.getType());
		newReq.setPeriod(req.getPeriod() * 60);
		newReq.setProperties(req.getProperties());
		newReq.setIndicators(req.getIndicators());
		newReq.setFilter(req.getFilter());
		newReq.setOrder(req.getOrder());

		newReq.setRange(req.getRange());

		return newReq;
	}
	
	/**是否周末
	 * @param time
	 * @return    true --是周末
	 */
	private  boolean isWeekend(long time)
	{
		Calendar calendar = new GregorianCalendar();
		calendar.setTimeInMillis(time);
		int d = calendar.get(Calendar.DAY_OF_WEEK);
        return ((Calendar.SUNDAY == d) || (Calendar.SATURDAY == d));
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.misara.app.report.service.inf.IHistoryDataService#
	 * getRingPortData(com.misara.cbb.data.history.HistoryDataReq)
	 */
	@Override
	public HistoryDataRsp getRingPortData(HistoryDataReq req)
			throws ServiceException
	{
		if (!PARAMCHECKOPER.securityCheckHistoryDataParam(req))
		{
			LOGGER.error("[Commonerror]: getRingPortData req invalid");
			throw new ServiceException("1000006", 400);
		}
		
		HistoryDataRsp tmpRsp = null;
		HistoryDataRsp rsp = new HistoryDataRsp();
		RestfulParametes restfulParametes = new RestfulParametes();
		
		try
		{
			// The request JSON is built before the period is multiplied by 60. The in-place change
			// affects only the caller's req object.
			String reqJSON = RestTransferUtil.tansferRequest(req);
			req.setPeriod(60 * req.getPeriod());
			restfulParametes.put("request", reqJSON);

			RestfulOptions restfulOptions = new RestfulOptions();
			restfulOptions.setRestTimeout(2 * 60 * 1000);
			LOGGER.info("[Commoninfo]: get history data by req: {}",
					JSON.toJSONString(restfulOptions));

			RestfulResponse response = new RestAdapter(RestfulBackendProxy.getRestful()).get(
					historySrvUrl,
					restfulParametes,
					restfulOptions);
			LOGGER.info("[Commoninfo]: get history data from service: {}",
					JSON.toJSONString(response.getResponseContent()));

			tmpRsp = mapper.readValue(response.getResponseContent(), HistoryDataRsp.class);
			List<Result> tmpResult = tmpRsp.getResultSet();
			List<Result> resultData = new ArrayList<Result>();
			for (Result tmpData : tmpResult)
			{
				Result dataRows = new Result();
				List<Row> tmpRows = tmpData.getRows();
				for (Row row : tmpRows)
				{
					Map<String, String> inventory = row.getInventory();
					String accessRingID = inventory.get("1034");
					String ringID = inventory.get("1032");
					String crossNewPort = inventory.get("1035");
					// A nonzero value under "1034" marks the row UNI. Otherwise nonzero values
					// under both "1032" and "1035" mark it NNI, and every other row is dropped.
					if (accessRingID != null && !"0".equals(accessRingID))
					{				
						inventory.put("1007", "UNI");						
					}
					else if(ringID != null && !"0".equals(ringID) && crossNewPort != null && !"0".equals(crossNewPort))
					{
						inventory.put("1007", "NNI");
					}
					else
					{
						continue;
					}
					row.setInventory(inventory);
					dataRows.addRow(row);
					dataRows.setTime(tmpData.getTime());
				}
				// A Result whose rows were all dropped is left out when getRows() is still null.
				if (null == dataRows.getRows())
				{
					continue;
				}
				resultData.add(dataRows);
			}
			rsp.setEndItr(tmpRsp.getEndItr());
			// The total counts the Result entries kept, not the rows.
			rsp.setTotal(resultData.size());
			rsp.setResultSet(resultData);

		} catch (ServiceException e)
		{
			LOGGER.error("[ServiceException]: get historydata from srv failed, exp is {}",
					e.getMessage());
		} catch (IOException e)
		{
			LOGGER.error("[ServiceException]: transfter string to historyrsp json failed, exp is {}",
					e.getMessage());
		}
		// After a failure the result set stays unset and "-1" is logged.
		LOGGER.warn("[Commoninfo]: get history data by req, total records: {}",
				(null != rsp.getResultSet() ? (Object) rsp.getResultSet().size() : "-1"));

		return rsp;
	}

	/* (non-Javadoc)
	 * @see com.misara.app.report.service.inf.IHistoryDataService#exportRingPortData(com.misara.app.report.model.historydata.ExportHisDataReq)
	 */
	@Override
	public String exportRingPortData(ExportHisDataReq req)
			throws ServiceException
	{
		// 安全性检查
		HistoryDataReq hisReq = req.getQueryReq();
		// The query is checked before the file name, so a bad query fails without touching the
		// export path.
		if (!PARAMCHECKOPER.securityCheckHistoryDataParam(hisReq))
		{
			LOGGER.error("[Commonerror]: getRingPortData req invalid");
			throw new ServiceException("1000006", 400);
		}
		String fileName = EXPORT_OPER.getFileName(req.getFileName());
		// 文件名合法性检查
		if (!EXPORT_OPER.checkPrivilege(EXPORT_OPER.getFilePath(), fileName))
		{
			LOGGER.error("[Commonerror]: file Name is invalid!");
			throw new ServiceException("1000006", 400);
		}
		List<String> headers = req.getHeaders();
		PoiWriter poiWriter = EXPORT_OPER.getPoiWriter(headers, fileName);
		// Without a writer the file name is returned and nothing is queried or written.
		if(poiWriter==null){
			LOGGER.warn("[NULL], file path is not exist");
			return fileName;
		}
		HistoryDataRsp rsp = getRingPortData(req.getQueryReq());
		// An empty result still produces a file containing only the headers.
		if(rsp.getTotal()<1){
			LOGGER.warn("[Commoninfo]: export failed the query result is null!");
			List<Map<String, Object>> hisDataMap=new ArrayList<>();
			EXPORT_OPER.exportExcel(poiWriter, hisDataMap, headers);
			return fileName;
		}
		List<Map<String, Object>> hisDataMap = convertRingPortHisData(headers,
				rsp);
		EXPORT_OPER.exportExcel(poiWriter, hisDataMap,headers);
		LOGGER.warn("[Commoninfo]: export history success, file is: {}",fileName);
		return fileName;
	}

}
