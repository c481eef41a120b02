/*
 * Reads and maintains report path records through a mapper fetched from the inherited getMapper on
 * every call. Most methods forward one mapper query. getReportTablePath groups table-path rows
 * under each known domain. The two insert methods delete a matching row before inserting, so a
 * repeated insert replaces the row rather than adding a second one. insertReportTablePath blocks,
 * retrying every five seconds until its attempt succeeds.
 */
package com.huawei.clouddragon.reportframeworkservice.dao.impl;

import com.huawei.clouddragon.reportframeworkservice.dao.inf.IReportPathDao;
import com.huawei.clouddragon.reportframeworkservice.dao.mapper.ReportPathMapper;
import com.huawei.clouddragon.utrafficreportservice.model.ParentReportTablePathDto;
import com.huawei.clouddragon.utrafficreportservice.model.ReportPathDto;
import com.huawei.clouddragon.utrafficreportservice.model.ReportTablePathDto;
import com.misara.cbb.common.log.MisaRaLogger;
import com.misara.cbb.common.log.MisaRaLoggerFactory;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 功能描述 路径Dao
 */
public class ReportPathDao extends AbstractDao implements IReportPathDao {
    private static final MisaRaLogger LOGGER = MisaRaLoggerFactory.getLogger(ReportPathDao.class);

    @Override
    public List<ReportPathDto> getReportPath() {
        ReportPathMapper mapper = this.getMapper(ReportPathMapper.class);
        return mapper.selectAllReportPath();
    }

    @Override
    public List<ParentReportTablePathDto> getReportTablePath() {
        // A null menu id makes the overload below use the unfiltered query, so rows of every menu
        // are grouped.
        return getReportTablePath(null);
    }

    @Override
    public List<ParentReportTablePathDto> getReportTablePath(String menuId) {
        ReportPathMapper mapper = this.getMapper(ReportPathMapper.class);
        // Domains come from their own query, so a domain with no matching rows still appears in
        // the result with an empty list.
        List<String> domains = mapper.getAllDomains();
        List<ReportTablePathDto> reports;
        // Only null selects the unfiltered query; any other value, including an empty string, goes
        // through selectReportTablePathById.
        if (menuId == null) {
            reports = mapper.selectReportTablePath();
        } else {
            reports = mapper.selectReportTablePathById(menuId);
        }
        List<ParentReportTablePathDto> results = new ArrayList<>(domains.size());
        // All rows are scanned once per domain. Example: domains [a, b] and rows with domains a,
        // a, b, c give a with two rows and b with one. The c row is dropped because c is not in
        // the domain list.
        for (String domain : domains) {
            List<ReportTablePathDto> reporttables = new ArrayList<ReportTablePathDto>();
            ParentReportTablePathDto paReport = new ParentReportTablePathDto();
            for (ReportTablePathDto report : reports) {
                // Null rows and rows without a domain are skipped on every pass, so one bad row is
                // logged once per domain.
                if (report == null || StringUtils.isEmpty(report.getDomain())) {
                    LOGGER.error("report or domain is null");
                    continue;
                }
                if (report.getDomain().equals(domain)) {
                    reporttables.add(report);
                }
            }
            paReport.setDomain(domain);
            paReport.setReporttables(reporttables);
            results.add(paReport);
        }
        return results;
    }

    @Override
    public List<ReportTablePathDto> getReportTablePathByReport(String reportId) {
        ReportPathMapper mapper = this.getMapper(ReportPathMapper.class);
        return mapper.selectReportTablePathByReport(reportId);
    }


    @Override
    public boolean updateReportTablePath(String pathId, String domain, String reportId, String menuIndex) {
        ReportTablePathDto report = new ReportTablePathDto();
        report.setPathid(pathId);
        report.setDomain(domain);
        report.setReportId(reportId);
        report.setMenuIndex(menuIndex);
        ReportPathMapper mapper = this.getMapper(ReportPathMapper.class);
        // Builds the row from the four arguments and reports success when the update touched at
        // least one row; no match returns false.
        return mapper.updateReportTablePath(report) > 0;
    }

    @Override
    public List<String> getAllDomains() {
        ReportPathMapper mapper = this.getMapper(ReportPathMapper.class);
        return mapper.getAllDomains();
    }

    @Override
    public int getReportCountById(String reportId) {
        ReportPathMapper mapper = this.getMapper(ReportPathMapper.class);
        return mapper.getReportCountById(reportId);
    }

    @Override
    public int insertReportTablePath(ReportTablePathDto report) {
        // The loop ends only when an attempt returns true. A null mapper or any exception sleeps
        // five seconds and tries again, with no attempt limit. The method then returns 1 whatever
        // the mapper returned.
        while (!insertReportTablePathImpl(report)) {
            try {
                Thread.sleep(5000L);
                LOGGER.warn("insertReportTablePath error. Try again five seconds later.");
            } catch (InterruptedException e) {
                LOGGER.warn("sleep exception", e);
            }
        }
        return 1;
    }

    private boolean insertReportTablePathImpl(ReportTablePathDto report) {
        try {
            ReportPathMapper mapper = this.getMapper(ReportPathMapper.class);
            if (mapper == null) {
                return false;
            }
            // An existing row with the same report id and path id is deleted first, so the insert
            // acts as a replace. The delete and the insert are separate mapper calls.
            if (mapper.getReportCountByReportIdAndPathid(report) > 0) {
                deleteReportTableByReportIdAndPathid(report);
            }
            mapper.insertReportTable(report);
            return true;
        } catch (Exception e) {
            LOGGER.warn("insertReportTablePath error. exception {}", e);
            return false;
        }
    }

    @Override
    public String getNextmenuIndex(String pathid) {
        ReportPathMapper mapper = this.getMapper(ReportPathMapper.class);
        return mapper.getNextmenuIndex(pathid);
    }

    @Override
    public int getReportCountByReportIdAndPathid(ReportTablePathDto report) {
        ReportPathMapper mapper = this.getMapper(ReportPathMapper.class);
        return mapper.getReportCountByReportIdAndPathid(report);
    }

    @Override
    public int deleteReportTableByReportIdAndPathid(ReportTablePathDto reportTablePath) {
        ReportPathMapper mapper = this.getMapper(ReportPathMapper.class);
        return mapper.deleteReportTableByReportIdAndPathid(reportTablePath);
    }

    @Override
	public int insertReportTreePath(ReportPathDto reportPath) {
        ReportPathMapper mapper = this.getMapper(ReportPathMapper.class);
        // Uses the same delete-then-insert pattern for tree paths, keyed on what
        // getReportTreePathCount matches. Returns the insert's row count with no retry.
        if (mapper.getReportTreePathCount(reportPath) > 0) {
            deleteReportTreePath(reportPath);
        }
		return mapper.insertReportTreePath(reportPath);
    }

    @Override
    public int getReportTreePathCount(ReportPathDto report) {
        ReportPathMapper mapper = this.getMapper(ReportPathMapper.class);
        return mapper.getReportTreePathCount(report);
    }

    @Override
    public int deleteReportTreePath(ReportPathDto report) {
        ReportPathMapper mapper = this.getMapper(ReportPathMapper.class);
        return mapper.deleteReportTreePath(report);
    }

}
