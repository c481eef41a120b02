/*
 * Turns raw history query results into the response objects of the analysis views: same-period
 * comparison, ring comparison, indicator comparison with gap filling, multi-object charts, and
 * pass-through group and top-N responses. The fill methods first build a time axis with
 * getTimeList, or with getTelemetryTimeList when the resource type is listed in
 * TELEMETRY_RESOURCES. They then look up each axis point with getObjectInfo and read one numeric
 * indicator with getIndicator. The resetDate methods separately clamp a request's time window
 * against the latest collected data time from TimeDataSource.
 */
package com.misara.app.report.util;

import com.ralledor.framework.report.dto.AnalyzeDataReqDto;
import com.ralledor.framework.report.dto.CompAnalyzeChart;
import com.ralledor.framework.report.dto.CompAnalyzeRespDto;
import com.ralledor.framework.report.dto.CompareDto;
import com.ralledor.framework.report.dto.GroupAnalyzeRespDto;
import com.ralledor.framework.report.dto.IndicatorCompRespDto;
import com.ralledor.framework.report.dto.ObjectInfo;
import com.ralledor.framework.report.dto.QueryResultDto;
import com.ralledor.framework.report.dto.RingCompareRespDto;
import com.ralledor.framework.report.dto.SameCompareReqDto;
import com.ralledor.framework.report.dto.SameCompareRespDto;
import com.ralledor.framework.report.dto.TopNAnalyzeRespDto;
import com.ralledor.framework.report.dto.XCondition;
import com.misara.app.report.datasource.Period;
import com.misara.app.report.datasource.TimeDataSource;
import com.misara.app.report.model.historydata.common.OlapTableComReq;
import com.misara.cbb.data.history.HistoryDataReq;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;

public final class AnalyzeDataUtil {
  /**
   * Resource type ids whose axis at minute periods follows the actual sample times instead of an
   * evenly spaced grid.
   */
  private static final List<String> TELEMETRY_RESOURCES =
      Arrays.asList("4071", "4070");

  private AnalyzeDataUtil() {

  }

  /**
   * Pairs the i-th point of the current window with the i-th point of the previous window, both
   * built with the same period, and computes the percentage change. Only the first object in
   * objList and the first indicator condition are used.
   */
  public static SameCompareRespDto fillSameCompareResp(
      List<QueryResultDto> curResult, List<QueryResultDto> perResult,
      SameCompareReqDto request) {
    SameCompareRespDto response = new SameCompareRespDto();
    response.setCurResult(curResult);
    response.setPerResult(perResult);
    String objId = request.getObjList().get(0);
    String selIndicator = request.getIcondition().get(0).getId();
    long curDateFrom = request.getCurDateFrom();
    long curDateTo = request.getCurDateTo();
    long preDateFrom = request.getPreDateFrom();
    long preDateTo = request.getPreDateTo();
    String periodStr = request.getPeriod();
    List<Long> curTimeList = getTimeList(curDateFrom, curDateTo, periodStr);
    List<Long> preTimeList = getTimeList(preDateFrom, preDateTo, periodStr);
    // Axes of different length cannot be paired point by point, so in that case the result list
    // stays unset and only the raw results are returned.
    if (curTimeList.size() == preTimeList.size()) {
      List<CompareDto> result = new ArrayList<CompareDto>(curTimeList.size());
      for (int index = 0; index < curTimeList.size(); index++) {
        long curTime = curTimeList.get(index);
        CompareDto compareDto = new CompareDto();
        compareDto.setCurTime(curTime);
        compareDto
            .setCurObjecjInfo(getObjectInfo(objId, curTime, curResult));
        Double curIndValue =
            getIndicator(selIndicator, compareDto.getCurObjecjInfo());
        compareDto.setCurIndValue(curIndValue);
        long preTime = preTimeList.get(index);
        compareDto.setPreTime(preTime);
        compareDto
            .setPreObjecjInfo(getObjectInfo(objId, preTime, perResult));
        Double preIndValue =
            getIndicator(selIndicator, compareDto.getPreObjecjInfo());
        compareDto.setPreIndValue(preIndValue);
        Double radio = null;
        // Change is relative to the magnitude of the previous value: cur 120 and pre 100 give 20,
        // and cur -25 and pre -50 give 50. A missing current value against a non-zero previous one
        // counts as -100. A missing or zero previous value leaves radio null.
        if (curIndValue != null && preIndValue != null
            && preIndValue.doubleValue() != 0) {
          radio = ((curIndValue - preIndValue) / Math.abs(preIndValue)) * 100;
        } else if (curIndValue == null && preIndValue != null
            && preIndValue.doubleValue() != 0) {
          radio = -100D;
        }
        compareDto.setRadio(radio);
        result.add(compareDto);
      }
      response.setResult(result);
    }
    return response;
  }

  /**
   * Compares each axis point with the point just before it on the same axis, with both looked up
   * in one result list. The chart object and indicator come from the first entries of objList and
   * icondition.
   */
  public static RingCompareRespDto fillRingCompareResp(List<QueryResultDto> result,
      AnalyzeDataReqDto request) {
    RingCompareRespDto response = new RingCompareRespDto();
    response.setQueryResult(result);
    String objId = request.getObjList().get(0);
    long dateFrom = request.getDateFrom();
    long dateTo = request.getDateTo();
    String periodStr = request.getPeriod();
    List<Long> timeList = null;
    if (TELEMETRY_RESOURCES.contains(request.getIcondition().get(0).getResTypeID())) {
      timeList = getTelemetryTimeList(dateFrom, dateTo, periodStr, result);
    } else {
      timeList = getTimeList(dateFrom, dateTo, periodStr);
    }

    List<CompareDto> compareDtoList =
        new ArrayList<CompareDto>(timeList.size());
    for (int index = 0; index < timeList.size(); index++) {
      long curTime = timeList.get(index);
      long preTime = 0L;
      // Index 0 has no earlier axis entry, so getPreTime derives one period back. Its data is
      // searched in the same result list, where getObjectInfo may find nothing or only a
      // properties-only sample, which gives a null previous value.
      if (index == 0) {
        preTime = getPreTime(curTime, periodStr);
      } else {
        preTime = timeList.get(index - 1);
      }

      CompareDto compareDto = new CompareDto();
      compareDto.setCurTime(curTime);
      compareDto.setCurObjecjInfo(getObjectInfo(objId, curTime, result));
      String selIndicator = request.getIcondition().get(0).getId();
      Double curIndValue =
          getIndicator(selIndicator, compareDto.getCurObjecjInfo());
      compareDto.setCurIndValue(curIndValue);
      compareDto.setPreTime(preTime);
      compareDto.setPreObjecjInfo(getObjectInfo(objId, preTime, result));
      Double preIndValue =
          getIndicator(selIndicator, compareDto.getPreObjecjInfo());
      compareDto.setPreIndValue(preIndValue);
      Double radio = null;
      if (curIndValue != null && preIndValue != null
          && preIndValue.doubleValue() != 0) {
        radio = ((curIndValue - preIndValue) / Math.abs(preIndValue)) * 100;
      } else if (curIndValue == null && preIndValue != null
          && preIndValue.doubleValue() != 0) {
        radio = -100D;
      }
      compareDto.setRadio(radio);
      compareDtoList.add(compareDto);
    }
    response.setResult(compareDtoList);
    return response;
  }

  public static IndicatorCompRespDto
      fillIndicatorCompResp(List<QueryResultDto> result) {
    IndicatorCompRespDto response = new IndicatorCompRespDto();
    response.setResult(result);
    return response;
  }

  /**
   * Returns one entry per axis time. Existing results are kept, and every axis time without a
   * result gets a placeholder copied from the nearest result, with the same indicator keys all set
   * to null. Results whose times are not on the axis are left out of the returned list.
   */
  public static IndicatorCompRespDto fillIndicatorCompResp(
      List<QueryResultDto> result, AnalyzeDataReqDto queryParam) {
    // 制造虚拟返回数据和虚拟属性，目前没有缺点数据填充数据。
    IndicatorCompRespDto response = new IndicatorCompRespDto();
    response.setResult(result);
    // An empty result has no sample to copy placeholders from, so it is returned unchanged.
    if (CollectionUtils.isEmpty(result)) {
      return response;
    }
    /*
     * 数据库里面没有值的点，需要用空值填充。并且需要用离该点最近的点来填充。
     */
    // 构造标准时间轴
    List<Long> timeList = null;
    // The resource type is read from the first object of the first result, so that result must
    // carry data.
    if (TELEMETRY_RESOURCES.contains(result.get(0).getData().get(0).getResTypeID())) {
      timeList = getTelemetryTimeList(queryParam.getDateFrom(), queryParam.getDateTo(),
          queryParam.getPeriod(), result);
    } else {
      timeList = getTimeList(queryParam.getDateFrom(), queryParam.getDateTo(),
          queryParam.getPeriod());
    }
    // 将时间轴上数据库里面没有值的点找到最近的且存在数据的点，作为时间轴差值<目标点, 时间轴差值>
    Map<Long, QueryResultDto> resultTimeToDTOMap = new HashMap<>(result.size());
    Map<Long, Long> timeDifferenceMap = new HashMap<>(result.size());
    for (QueryResultDto queryResultDto : result) {
      resultTimeToDTOMap.put(queryResultDto.getTime(), queryResultDto);
    }
    // For each missing axis time this records the distance to the closest result time. Times that
    // already have a result keep Long.MAX_VALUE, which the second loop never reads.
    for (Long time : timeList) {
      long timeDifference = Long.MAX_VALUE;
      QueryResultDto tmp = resultTimeToDTOMap.get(time);
      if (tmp == null) {
        for (QueryResultDto queryResultDtoTemp : result) {
          if (Math.abs(queryResultDtoTemp.getTime() - time) <= timeDifference) {
            timeDifference = Math.abs(queryResultDtoTemp.getTime() - time);
          }
        }
      }
      timeDifferenceMap.put(time, timeDifference);
    }
    int size = timeList.size();
    List<QueryResultDto> tmpResult = new ArrayList<QueryResultDto>(size);
    Map<String, Object> emptyIndicators = null;
    for (Long time : timeList) {
      QueryResultDto tmp = resultTimeToDTOMap.get(time);
      if (tmp == null) {
        long timeDifference = timeDifferenceMap.get(time);
        // The later neighbour is tried first. With results at 0 and 600 and a gap at 300 (distance
        // 300 both ways), the placeholder copies the result at 600.
        QueryResultDto emptySampleDTO =
            resultTimeToDTOMap.get(time + timeDifference) != null
                ? resultTimeToDTOMap.get(time + timeDifference)
                : resultTimeToDTOMap.get(time - timeDifference);
        ObjectInfo emptySampleObjInfo = emptySampleDTO.getData().get(0);
        // Every returned entry, real or placeholder, gets total set to the axis length. The
        // sample's total is set before it is copied into the placeholder.
        emptySampleDTO.setTotal(size);
        int indiSize = emptySampleObjInfo.getIndicators().size();
        // Only the indicator keys of the sample's first object are kept, each mapped to null, so
        // getIndicator reads null at this point; threshold statuses start empty.
        emptyIndicators = new HashMap<String, Object>(indiSize);
        for (Map.Entry<String, Object> entry : emptySampleObjInfo.getIndicators()
            .entrySet()) {
          emptyIndicators.put(entry.getKey(), null);
        }
        tmp = new QueryResultDto();
        tmp.setTime(time);
        tmp.setLatestDate(emptySampleDTO.getLatestDate());
        tmp.setPeriod(emptySampleDTO.getPeriod());
        tmp.setTotal(emptySampleDTO.getTotal());
        ObjectInfo tmpObjInfo = new ObjectInfo();
        tmpObjInfo.setIndicators(emptyIndicators);
        tmpObjInfo.setThresStatus(new HashMap<>());
        tmpObjInfo.setArea(emptySampleObjInfo.getArea());
        tmpObjInfo.setExt(emptySampleObjInfo.getExt());
        tmpObjInfo.setKeyMap(emptySampleObjInfo.getKeyMap());
        tmpObjInfo.setObjID(emptySampleObjInfo.getObjID());
        tmpObjInfo.setProperties(emptySampleObjInfo.getProperties());
        tmpObjInfo.setResTypeID(emptySampleObjInfo.getResTypeID());
        List<ObjectInfo> data = new ArrayList<ObjectInfo>(1);
        data.add(tmpObjInfo);
        tmp.setData(data);
      } else {
        tmp.setTotal(size);
      }
      tmpResult.add(tmp);
    }
    response.setResult(tmpResult);
    return response;
  }

  public static GroupAnalyzeRespDto fillGroupAnalyzeResp(
      List<QueryResultDto> result) {
    GroupAnalyzeRespDto response = new GroupAnalyzeRespDto();
    response.setResult(result);
    return response;
  }

  public static TopNAnalyzeRespDto
      fillAnalyzeTopNResp(List<QueryResultDto> result) {
    TopNAnalyzeRespDto response = new TopNAnalyzeRespDto();
    response.setResult(result);
    return response;
  }

  /**
   * Builds one chart per indicator condition, named R<resTypeID>.I<id> (resTypeID 12 and id 5 give
   * R12.I5) and stored under the indicator id. Each object's series has one entry per axis time,
   * in axis order: the numeric value, or the string "-" when none is found.
   */
  public static CompAnalyzeRespDto fillAnalyzeCompareResp(
      List<QueryResultDto> result, AnalyzeDataReqDto request) {
    CompAnalyzeRespDto response = new CompAnalyzeRespDto();
    response.setResult(result);
    long dateFrom = request.getDateFrom();
    long dateTo = request.getDateTo();
    String periodStr = request.getPeriod();
    List<String> objList = request.getObjList();
    List<XCondition> iconditions = request.getIcondition();
    List<Long> timeList = null;
    if (TELEMETRY_RESOURCES.contains(request.getIcondition().get(0).getResTypeID())) {
      timeList = getTelemetryTimeList(dateFrom, dateTo, periodStr, result);
    } else {
      timeList = getTimeList(dateFrom, dateTo, periodStr);
    }

    // 按照指标进行循环
    for (XCondition icondition : iconditions) {
      // 图表返回数据对象
      CompAnalyzeChart chartData = new CompAnalyzeChart();
      String resTypeId = icondition.getResTypeID();
      String id = icondition.getId();
      String name = "R" + resTypeId + ".I" + id;
      chartData.setName(name);
      // 按照时间循环
      for (long time : timeList) {
        // 按照对象循环
        for (String objId : objList) {
          // The series is fetched and put back on every pass, so values for the same object
          // accumulate across the time loop.
          List<Object> objData = chartData.getObjData(objId);
          if (objData == null) {
            objData = new ArrayList<Object>();
          }
          ObjectInfo objInfo = getObjectInfo(objId, time, result);
          Double value = getIndicator(id, objInfo);
          if (value != null) {
            objData.add(value);
          } else {
            objData.add("-");
          }
          chartData.putObjDataToMap(objId, objData);
        }
      }
      chartData.setxAxis(timeList);
      response.putChartDataToMap(id, chartData);
    }
    return response;
  }

  /**
   * 从objecjInfo中提取特定指标的值
   * 
   * @param indicator
   *          指标
   * @param objecjInfo
   *          ObjectInfo对象
   * @return 指标值
   */
  private static Double getIndicator(String indicator,
      ObjectInfo objecjInfo) {
    // Only Double and Integer values are converted, through their string form. Any other type,
    // such as Long or String, yields null, as does a missing object, map or key.
    if (objecjInfo == null || objecjInfo.getIndicators() == null) {
      return null;
    }
    Object valueObj = objecjInfo.getIndicators().get(indicator);
    if (valueObj == null) {
      return null;
    }
    if (valueObj instanceof Double || valueObj instanceof Integer) {
      return Double.parseDouble(valueObj.toString());
    }
    return null;
  }

  /**
   * Returns the object with id resId at exactly the given time. Failing that, it returns a new
   * ObjectInfo that carries only the properties of the nearest result that has properties, and no
   * indicators.
   */
  private static ObjectInfo getObjectInfo(String resId, long time,
      List<QueryResultDto> result) {
    if (result == null || result.isEmpty()) {
      return null;
    }
    ObjectInfo sampleObjInfo = null;
    // 找出带属性的数据点离目标时间的最小时间差
    long timeDifference = Long.MAX_VALUE;
    long queryResultDtoTime = 0;
    // First pass: finds the smallest distance from time to any result whose first object has
    // non-empty properties; it stays Long.MAX_VALUE if there is none.
    for (QueryResultDto queryResultDto : result) {
      queryResultDtoTime = queryResultDto.getTime();
      if (queryResultDto.getData().get(0) != null && queryResultDto.getData()
          .get(0).getProperties() != null
          && !queryResultDto.getData().get(0).getProperties().isEmpty()) {
        if (Math.abs(queryResultDtoTime - time) <= timeDifference) {
          timeDifference = Math.abs(queryResultDtoTime - time);
        }
      }
    }
    for (QueryResultDto queryResultDto : result) {
      if (sampleObjInfo == null && queryResultDto != null
          && queryResultDto.getData() != null
          && !queryResultDto.getData().isEmpty()) {
        // When such a result sits exactly at the target time (distance 0), no sample is built, so
        // a missing resId at that time returns null.
        if (timeDifference != 0 && Math
            .abs(queryResultDto.getTime() - time) == timeDifference) {
          if (queryResultDto.getData().get(0) != null && queryResultDto.getData()
              .get(0).getProperties() != null
              && !queryResultDto.getData().get(0).getProperties().isEmpty()) {
            sampleObjInfo = new ObjectInfo();
            sampleObjInfo.setProperties(queryResultDto.getData().get(0).getProperties());
          }
        }
      }
      // The method returns at the first entry whose time equals the target, so a sample is only
      // taken from entries before it in list order. Without such an entry the loop falls through
      // and returns the sample or null.
      if (queryResultDto != null && queryResultDto.getTime() == time) {
        List<ObjectInfo> objList = queryResultDto.getData();
        if (objList != null && !objList.isEmpty()) {
          for (ObjectInfo obj : objList) {
            if (obj != null && obj.getObjID().equals(resId)) {
              return obj;
            }
          }
        }
        // 如果当前时间点没有，找距离该时间点最近的返回
        return sampleObjInfo;
      }
    }
    return sampleObjInfo;
  }

  /**
   * Hour, day, week, month and year periods use the standard axis. The 1, 5 and 15 minute periods
   * use the result's sample times in ascending order, with duplicates kept. Any other period gives
   * an empty axis.
   */
  private static List<Long> getTelemetryTimeList(long dateFrom, long dateTo, String period, 
      List<QueryResultDto> result) {
    Period periodObj = Period.getPeriod(period);
    List<QueryResultDto> sortedResult = result.stream()
        .sorted(Comparator.comparingLong(QueryResultDto::getTime))
        .collect(Collectors.toList());
    List<Long> tmpTimeList = getTimeList(dateFrom, dateTo, period);
    List<Long> timeList = new ArrayList<Long>();
    switch (periodObj) {
      case HOUR:
      case DAY:
      case WEEK:
      case MONTH:
      case YEAR:
        return tmpTimeList;
      case MINUTE_1:
      case MINUTE_5:
      case MINUTE_15:
        for (QueryResultDto dto : sortedResult) {
          timeList.add(dto.getTime());
        }
        return timeList;
      default:
        return new ArrayList<Long>();
    }
  }

  /**
   * Builds the evenly spaced axis from dateFrom: calendar steps for month and year, and otherwise
   * fixed steps of the period value in seconds.
   */
  private static List<Long> getTimeList(long dateFrom, long dateTo,
      String period) {
    List<Long> timeList = new ArrayList<Long>();
    Period periodObj = Period.getPeriod(period);
    switch (periodObj) {
      case MONTH:
        // 用毫秒除以1000再乘以1000得到属于整秒的时间日志
        dateFrom = dateFrom / 1000 * 1000;
        if (dateFrom < dateTo) {
          Calendar calendar = new GregorianCalendar();
          calendar.setTimeInMillis(dateFrom);
          // Calendar.set with year through second leaves the millisecond field alone, so the
          // earlier truncation to whole seconds makes each point land exactly on midnight of the
          // first of the month, in the default time zone. The axis starts at that month even when
          // dateFrom is mid-month, and it stops before dateTo.
          calendar.set(calendar.get(Calendar.YEAR),
              calendar.get(Calendar.MONTH), 1, 0, 0, 0);
          long time = calendar.getTimeInMillis();
          while (time < dateTo) {
            timeList.add(time);
            calendar.add(Calendar.MONTH, 1);
            time = calendar.getTimeInMillis();
          }
        }
        break;
      case YEAR:
        // 用毫秒除以1000再乘以1000得到属于整秒的时间日志
        dateFrom = dateFrom / 1000 * 1000;
        if (dateFrom < dateTo) {
          Calendar calendar = new GregorianCalendar();
          calendar.setTimeInMillis(dateFrom);
          // Same as the monthly case, but aligned to January 1 and stepped one year at a time.
          calendar.set(calendar.get(Calendar.YEAR), 0, 1, 0, 0, 0);
          long time = calendar.getTimeInMillis();
          while (time < dateTo) {
            timeList.add(time);
            calendar.add(Calendar.YEAR, 1);
            time = calendar.getTimeInMillis();
          }
        }
        break;
      default:
        // 用毫秒除以1000再乘以1000得到属于整秒的时间日志
        dateFrom = (dateFrom / 1000L) * 1000L;
        // Here the last point may equal dateTo: dateFrom 0, dateTo 900000 and a value of 300 give
        // size 900000 / 300000 + 1 = 4, that is 0, 300000, 600000 and 900000. A non-positive
        // value, or a dateTo not after dateFrom, gives an empty axis.
        if (periodObj.getValue() > 0 && dateTo > dateFrom) {
          long size =
              (dateTo - dateFrom) / (periodObj.getValue() * 1000L) + 1;
          for (int i = 0; i < size; i++) {
            timeList.add(dateFrom + i * periodObj.getValue() * 1000L);
          }
        }
        break;
    }
    return timeList;
  }

  /**
   * Returns the start of the preceding period: the first of the previous month, January 1 of the
   * previous year, or time minus the period value in seconds. Month and year results keep the
   * milliseconds of time, which are zero for axis points from getTimeList.
   */
  private static long getPreTime(long time, String period) {
    long preTime = time;
    Period periodObj = Period.getPeriod(period);
    switch (periodObj) {
      case MONTH:
        Calendar calendar = new GregorianCalendar();
        calendar.setTimeInMillis(time);
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
            1, 0, 0, 0);
        calendar.add(Calendar.MONTH, -1);
        preTime = calendar.getTimeInMillis();
        break;
      case YEAR:
        calendar = new GregorianCalendar();
        calendar.setTimeInMillis(time);
        calendar.set(calendar.get(Calendar.YEAR), 0, 1, 0, 0, 0);
        calendar.add(Calendar.YEAR, -1);
        preTime = calendar.getTimeInMillis();
        break;
      default:
        preTime = time - periodObj.getValue() * 1000L;
        break;
    }
    return preTime;
  }

  /**
   * 重置请求对象的截止、起始日期(利用数据时间源采集最新数据时间判断)
   * 
   * @param req
   *          对象
   * @param reqPeriod
   *          周期
   */
  public static void resetDateTime(OlapTableComReq req, int reqPeriod) {
    TimeDataSource tds = new TimeDataSource();
    long endTime = req.getEndTime();
    long startTime = req.getStartTime();
    String resType = req.getType();
    // Only the Period whose value equals reqPeriod queries the latest collected time. A result of
    // -1 leaves the request untouched.
    for (Period period : Period.values()) {
      if (reqPeriod == period.getValue()) {
        Long endT = tds.getLatestDateTime(resType, period.getFlag());
        if (endT != -1l) {
          // If the latest data lags the requested end by more than 172800000 ms (48 hours), the
          // window moves to start at latest + 24 h and end one second before latest + 48 h. For
          // example, latest 0 and end 200000000 give start 86400000 and end 172799000. Otherwise
          // the original values are written back.
          if (endT + 172800000 < endTime) {
            endTime = (endT + 172800000) - 1000;
            startTime = endT + 86400000;
          }
          req.setEndTime(endTime);
          req.setStartTime(startTime);
        }
      }
    }
  }

  /**
   * 重置请求对象的截止、起始日期(利用数据时间源采集最新数据时间判断)
   * 
   * @param req
   *          对象
   */
  public static void resetDateTime(HistoryDataReq req) {
    TimeDataSource tds = new TimeDataSource();
    long endTime = req.getEndTime();
    long startTime = req.getStartTime();
    String resType = req.getType();
    for (Period period : Period.values()) {
      if (req.getPeriod() == period.getValue()) {
        Long endT = tds.getLatestDateTime(resType, period.getFlag());
        if (endT != -1l) {
          // Here the window collapses to the single latest data time whenever it is before the
          // requested end: latest 5000 and end 9000 set both start and end to 5000.
          if (endT < endTime) {
            endTime = endT;
            startTime = endT;
          }
          req.setEndTime(endTime);
          req.setStartTime(startTime);
        }
      }
    }
  }

  /**
   * 重置请求对象的截止、起始小时时间(利用数据时间源采集最新数据时间判断)
   * 
   * @param req
   *          对象
   * @param reqPeriod
   *          周期
   */
  public static void resetDateHourTime(OlapTableComReq req, int reqPeriod) {
    TimeDataSource tds = new TimeDataSource();
    long endTime = req.getEndTime();
    long startTime = req.getStartTime();
    String resType = req.getType();
    for (Period period : Period.values()) {
      if (reqPeriod == period.getValue()) {
        long endT = tds.getLatestDateTime(resType, period.getFlag());
        if (endT != -1l) {
          // Hourly variant of the same rule, using 7200000 ms (2 h) and 3600000 ms (1 h): latest 0
          // and end 10000000 give start 3600000 and end 7199000.
          if (endT + 7200000 < endTime) {
            endTime = (endT + 7200000) - 1000;
            startTime = endT + 3600000;
          }
          req.setEndTime(endTime);
          req.setStartTime(startTime);
        }
      }
    }
  }
}
