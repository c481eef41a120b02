/*
 * Stores and reads report templates, directory paths, domain reports, column widths, import data
 * and registered report info through ReportSeqMapper, fetched per call from the inherited
 * getMapper. Adding a template can also insert its directory path or its report class, depending
 * on its datasource. Reading all templates derives each template's combo flag from the contents of
 * type-2 templates. Import data saved through changeImportDatas is kept in a static list that all
 * instances share, and later reads are served from that list instead of the database.
 */
package com.huawei.clouddragon.reportframeworkservice.dao.impl;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.huawei.bsp.deploy.util.DefaultEnvUtil;
import com.huawei.clouddragon.reportframeworkservice.dao.inf.IReportTemplateDao;
import com.huawei.clouddragon.reportframeworkservice.dao.mapper.ReportSeqMapper;
import com.huawei.clouddragon.reportframeworkservice.dto.GroupInfo;
import com.huawei.clouddragon.utrafficreportservice.model.ColumnWidth;
import com.huawei.clouddragon.utrafficreportservice.model.DirectoryDto;
import com.huawei.clouddragon.utrafficreportservice.model.DomainReport;
import com.ralledor.app.sbf.report.bean.ImportData;
import com.huawei.clouddragon.utrafficreportservice.model.ReportClassInfo;
import com.huawei.clouddragon.utrafficreportservice.model.ReportTemplateNew;
import com.misara.app.report.model.iweb.CustomizedReport;
import com.misara.cbb.common.log.MisaRaLogger;
import com.misara.cbb.common.log.MisaRaLoggerFactory;
import com.misara.cbb.common.util.JsonUtil;
import com.misara.cbb.common.util.UUIDUtils;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReportTemplateDao extends AbstractDao implements IReportTemplateDao {
    /**
     * Process-wide copy of the last list passed to changeImportDatas, empty until then.
     * Copy-on-write lets readers iterate while a change replaces the contents.
     */
    private static final CopyOnWriteArrayList<ImportData> IMPORT_DATA = new CopyOnWriteArrayList<>();

    private static final MisaRaLogger LOGGER = MisaRaLoggerFactory.getLogger(ReportTemplateDao.class);

    private static final String SUCCESS = "success";

    private static final String LENGTH_EXCEEDS_TEMPLATE_DIR = DefaultEnvUtil.getAppRoot() + File.separator + "module"
            + File.separator + "misara_report" + File.separator + "com.misara.app.report" + File.separator
            + "config" + File.separator;

    /**
     * Template type values that setCombo compares against.
     */
    private static final int NUM_ONE = 1;

    private static final int NUM_TWO = 2;

    @Override
    public boolean addReportTemplate(ReportTemplateNew report) {
        ReportSeqMapper mapper = this.getMapper(ReportSeqMapper.class);
        boolean tflag = false;
        // The three flags are computed independently. A failed template insert does not stop the
        // path or class insert, and the result is true only when every step that ran succeeded.
        if (mapper.insertReportTemplate(report) > 0) {
            tflag = true;
        }
        boolean dFlag = true;
        // The datasource is lower-cased before comparing, so any casing of the literal matches,
        // and it must not be null. The directory is inserted only when the path object reports
        // that it does not exist yet.
        if ("misara".equals(report.getDatasource().toLowerCase(Locale.getDefault()))
                && !report.getPathObj().getIsExist()) {
            dFlag = mapper.insertDirPath(report.getPathObj()) > 0;
        }

        boolean cFlag = true;
        // A class row is inserted only for this datasource and only when a class object is
        // attached; otherwise cFlag stays true.
        if ("iweb".equals(report.getDatasource().toLowerCase(Locale.getDefault())) && report.getClassObj() != null) {
            cFlag = mapper.insertReportClass(report.getClassObj()) > 0;
        }

        return tflag && dFlag && cFlag;
    }

    /**
     * Replaces one top-level field of the template's JSON content with the parsed field value,
     * then writes the whole template back. Returns 0 when the template is missing, when the value
     * parses to null, or when fastjson rejects either string. Otherwise it returns the mapper's
     * update count.
     */
    @Override
    public int saveContentFieldInTemplate(String fieldName, String fieldValue, String reportId) {
        ReportSeqMapper mapper = this.getMapper(ReportSeqMapper.class);
        ReportTemplateNew template = mapper.selectTemplateById(reportId);
        if (template == null) {
            LOGGER.error("the template of reportId {} is null", reportId);
            return 0;
        }
        String content = template.getContent();
        JSONObject contentJson;
        JSONObject jsonValue;
        try {
            contentJson = JSONObject.parseObject(content);
            jsonValue = JSONObject.parseObject(fieldValue);
            if (jsonValue == null) {
                LOGGER.error("the field value of reportId {} is empty", reportId);
                return 0;
            }
            contentJson.put(fieldName, jsonValue);
            template.setContent(contentJson.toJSONString());
            // When the new value has a groupInfo member, its useGroup number is copied into the
            // template's userdefine flag as text. Example: useGroup 1 stores "1".
            if (jsonValue.get("groupInfo") != null) {
                GroupInfo groupInfo = JsonUtil.fromJson(jsonValue.get("groupInfo").toString(), GroupInfo.class);
                int useGroup = groupInfo.getUseGroup();
                LOGGER.warn("useGroup is {}", useGroup);
                template.setUserdefineFlag(String.valueOf(useGroup));
            }
        } catch (JSONException e) {
            LOGGER.error(" saveContentFieldInTemplate Exceptionmessage:{}", e.getMessage());
            return 0;
        }
        return mapper.updateTemplateContext(template);
    }

    @Override
    public List<ReportTemplateNew> getReportTemplates() {
        ReportSeqMapper mapper = this.getMapper(ReportSeqMapper.class);
        final List<ReportTemplateNew> templates = mapper.selectReportTemplate();
        setCombo(templates);
        return templates;
    }

    /**
     * The first pass collects the text of every "content" field, at any depth, in the Jackson tree
     * of each type-2 template. The second pass sets combo "1" on a type-1 template whose id is in
     * that set, and "0" on every other template. Example: a type-2 template holding
     * {"content":"t7"} gives type-1 template t7 combo "1". A type-2 template whose content fails
     * to parse is logged and adds nothing.
     */
    private void setCombo(List<ReportTemplateNew> templates) {
        final Set<String> combos = new HashSet<>();
        for (ReportTemplateNew template : templates) {
            if (template.getType() != NUM_TWO) {
                continue;
            }
            final String content = template.getContent();
            try {
                JsonNode jsonNode = JsonUtil.getMapper().readTree(content);
                jsonNode.findValues("content").stream().forEach(node -> combos.add(node.textValue()));
            } catch (JsonProcessingException e) {
                LOGGER.error("process json exception");
            }
        }
        LOGGER.warn("The combo list: {}", combos);
        for (ReportTemplateNew template : templates) {
            if (template.getType() != NUM_ONE) {
                template.setCombo("0");
                continue;
            }
            String templateId = template.getTemplateId();
            if (combos.contains(templateId)) {
                template.setCombo("1");
            } else {
                template.setCombo("0");
            }
        }
    }

    @Override
    public List<ReportTemplateNew> getReportTemplatesByDs(String dsName, String modelType) {
        ReportSeqMapper mapper = this.getMapper(ReportSeqMapper.class);
        return mapper.selectReportTemplatesByDs(dsName, modelType);
    }

    @Override
    public List<ReportTemplateNew> getCustomReportTemplates(String domain, String modelType, String userdefineFlag) {
        ReportSeqMapper mapper = this.getMapper(ReportSeqMapper.class);
        return mapper.selectCustomReportTemplate(modelType, userdefineFlag);
    }

    @Override
    public List<ReportTemplateNew> getAllReportTemplates() {
        return this.getMapper(ReportSeqMapper.class).selectAllReportTemplate();
    }

    @Override
    public boolean delReportTemplate(String reportId) {
        ReportSeqMapper mapper = this.getMapper(ReportSeqMapper.class);
        return mapper.deleteReportTemplate(reportId) > 0;
    }

    @Override
    public boolean modifyReportTemplate(ReportTemplateNew report) {
        ReportSeqMapper mapper = this.getMapper(ReportSeqMapper.class);
        return mapper.updateReportTemplate(report) > 0;
    }

    @Override
    public List<DirectoryDto> getDirPaths() {
        ReportSeqMapper mapper = this.getMapper(ReportSeqMapper.class);
        return mapper.selectDirPath();
    }

    /**
     * Resolves each template's path string to a directory id, creating a directory with a new UUID
     * when none exists. That id is set on the caller's own template object before the update.
     * Returns true only when every update touched a row. Example: three templates with two updated
     * gives false. An empty list gives true.
     */
    @Override
    public boolean modifyTemplatePath(List<ReportTemplateNew> templates) {
        ReportSeqMapper mapper = this.getMapper(ReportSeqMapper.class);
        int count = 0;
        for (ReportTemplateNew template : templates) {
            ReportTemplateNew tmpObj = template;
            DirectoryDto pathObj = mapper.selectDirIdByPath(template.getPathObj().getPath());
            if (pathObj == null) {
                pathObj = new DirectoryDto();
                pathObj.setPath(template.getPathObj().getPath());
                pathObj.setPathId(UUIDUtils.createUuid());
                addDirPath(pathObj);
            }
            tmpObj.setPathId(pathObj.getPathId());
            if (mapper.updateReportTemplate(tmpObj) > 0) {
                count++;
            }
        }
        return count == templates.size();
    }

    @Override
    public boolean updateTemplateContext(ReportTemplateNew report) {
        ReportSeqMapper mapper = this.getMapper(ReportSeqMapper.class);
        return mapper.updateTemplateContext(report) > 0;
    }

    @Override
    public ReportTemplateNew selectTemplateById(String id) {
        return this.getMapper(ReportSeqMapper.class).selectTemplateById(id);
    }

    @Override
    public DirectoryDto getPathInfoByPath(String path) {
        return this.getMapper(ReportSeqMapper.class).selectDirIdByPath(path);
    }

    @Override
    public ReportClassInfo getReportClassByType(String classType) {
        return this.getMapper(ReportSeqMapper.class).selectReportClassByType(classType);
    }

    @Override
    public boolean addDirPath(DirectoryDto dir) {
        return this.getMapper(ReportSeqMapper.class).insertDirPath(dir) > 0;
    }

    @Override
    public List<DomainReport> showAllReport() {
        return this.getMapper(ReportSeqMapper.class).selectShowAllReport();
    }

    @Override
    public boolean insertDomianReport(DomainReport report) {
        return this.getMapper(ReportSeqMapper.class).insertDomianReport(report) > 0;
    }

    @Override
    public boolean updateAllReport(DomainReport report) {
        return this.getMapper(ReportSeqMapper.class).updateAllReport(report) > 0;
    }

    @Override
    public List<DomainReport> showAllAndUnVisibleReport() {
        return this.getMapper(ReportSeqMapper.class).showAllAndUnVisibleReport();
    }

    @Override
    public List<ColumnWidth> queryColumnWidth() {
        return this.getMapper(ReportSeqMapper.class).selectQueryColumnWidth();
    }

    @Override
    public List<ColumnWidth> queryColumnWidthById(String id) {
        return this.getMapper(ReportSeqMapper.class).selectQueryColumnWidthById(id);
    }

    @Override
    public boolean insertColumnWidth(ColumnWidth columnWidth) {
        return this.getMapper(ReportSeqMapper.class).insertColumnWidth(columnWidth) > 0;
    }

    @Override
    public boolean updateColumnWidth(ColumnWidth columnWidth) {
        return this.getMapper(ReportSeqMapper.class).updateColumnWidth(columnWidth) > 0;
    }

    /**
     * After changeImportDatas has stored a non-empty list, this returns that shared static list
     * itself instead of querying, so a caller that modifies the list changes what later calls see.
     * Before that, or after an empty list was stored, each call reads from the mapper.
     */
    @Override
    public List<ImportData> getImportDatas() {
        if (IMPORT_DATA.size() > 0) {
            return IMPORT_DATA;
        }
        return this.getMapper(ReportSeqMapper.class).getImportDatas();
    }

    /**
     * Writes each item through the mapper, ignoring per-item counts, then replaces the cache with
     * the same items. Returns SUCCESS whenever no exception escapes. An exception in a write
     * leaves the previous cache in place, because the cache is changed only after all writes.
     */
    @Override
    public String changeImportDatas(List<ImportData> importDatas) {
        LOGGER.warn("[ReportTemplateDao] change importdatas begin");
        ReportSeqMapper reportSeqMapper = this.getMapper(ReportSeqMapper.class);
        for (ImportData importData : importDatas) {
            reportSeqMapper.changeImportDatas(importData);
        }
        // Clearing and refilling are two separate steps. A reader that runs between them sees an
        // empty list and falls back to the mapper.
        IMPORT_DATA.clear();
        IMPORT_DATA.addAll(importDatas);
        return SUCCESS;
    }

    @Override
    public boolean insertRegReportInfo(CustomizedReport report) {
        return this.getMapper(ReportSeqMapper.class).insertRegReportInfo(report) > 0;
    }

    @Override
    public String selectRegReportInfo(CustomizedReport report) {
        return this.getMapper(ReportSeqMapper.class).selectRegReportInfo(report);
    }

}
