-- Tables of the report service (MariaDB). The MapperManager runs this file once when it first
-- connects; every statement creates a table only when it is missing, and the install data at
-- its end adds only missing rows. Column names are the Java property names of the model classes,
-- so MyBatis maps them without resultMaps.

-- Report templates (ReportTemplateNew); pathId is a report_dir_path or report_class id.
CREATE TABLE IF NOT EXISTS report_template (
    templateId VARCHAR(64) NOT NULL PRIMARY KEY,
    name VARCHAR(256),
    pathId VARCHAR(64),
    author VARCHAR(128),
    createTime BIGINT NOT NULL DEFAULT 0,
    updateTime BIGINT NOT NULL DEFAULT 0,
    type INT NOT NULL DEFAULT 1,
    url VARCHAR(1024),
    visible TINYINT(1) NOT NULL DEFAULT 1,
    role INT NOT NULL DEFAULT 1,
    datasource VARCHAR(64),
    dsbasicurl VARCHAR(1024),
    clientproperties TEXT,
    content LONGTEXT,
    modelType VARCHAR(64),
    userdefineFlag VARCHAR(8)
);

-- Template directories (DirectoryDto), e.g. /Root/traffic.
CREATE TABLE IF NOT EXISTS report_dir_path (
    pathId VARCHAR(64) NOT NULL PRIMARY KEY,
    path VARCHAR(1024)
);

-- Report classes of user-defined (iweb) templates (ReportClassInfo).
CREATE TABLE IF NOT EXISTS report_class (
    classId VARCHAR(64) NOT NULL PRIMARY KEY,
    classType VARCHAR(256),
    delExport VARCHAR(1024),
    delPeriodSelect INT NOT NULL DEFAULT 0,
    delMoreFunc BIGINT NOT NULL DEFAULT 0
);

-- Whether a basic report shows in a domain (DomainReport).
CREATE TABLE IF NOT EXISTS report_domain (
    id VARCHAR(64) NOT NULL,
    domain VARCHAR(64) NOT NULL,
    showbasereport VARCHAR(8),
    extend1 VARCHAR(256),
    PRIMARY KEY (id, domain)
);

-- Column widths of report tables (ColumnWidth).
CREATE TABLE IF NOT EXISTS report_column_width (
    id VARCHAR(128) NOT NULL PRIMARY KEY,
    resTypeId VARCHAR(128),
    columnsWidth TEXT,
    extend1 VARCHAR(256)
);

-- Imported template files (ImportData).
CREATE TABLE IF NOT EXISTS report_import_data (
    fileName VARCHAR(255) NOT NULL PRIMARY KEY,
    importTime BIGINT NOT NULL DEFAULT 0
);

-- URLs that user-defined reports register with (CustomizedReport).
CREATE TABLE IF NOT EXISTS report_reg_info (
    dataSource VARCHAR(64),
    modelName VARCHAR(128),
    regFeature VARCHAR(128),
    regFunction VARCHAR(128),
    reqUrl VARCHAR(1024),
    UNIQUE KEY uk_report_reg_info (dataSource, modelName, regFeature, regFunction)
);

-- Report models, their resource types and their group fields.
CREATE TABLE IF NOT EXISTS report_model_info (
    modelId VARCHAR(64) NOT NULL PRIMARY KEY,
    dataSource VARCHAR(64),
    modelName VARCHAR(128)
);

CREATE TABLE IF NOT EXISTS report_model_resource (
    modelId VARCHAR(64) NOT NULL,
    resTypeId VARCHAR(128) NOT NULL,
    resName VARCHAR(256),
    supportPeriod VARCHAR(256),
    supportChartType VARCHAR(256),
    delExport VARCHAR(1024),
    delPeriodSelect INT,
    delMoreFunc INT,
    exportSizePerPage VARCHAR(32),
    fieldInfo LONGTEXT,
    PRIMARY KEY (modelId, resTypeId)
);

CREATE TABLE IF NOT EXISTS report_model_group (
    modelId VARCHAR(64) NOT NULL,
    resTypeId VARCHAR(128) NOT NULL,
    resTypeName VARCHAR(256),
    groupField TEXT,
    period VARCHAR(32),
    PRIMARY KEY (modelId, resTypeId)
);

-- Report menu tree: nodes (ReportPathDto) and the reports under them (ReportTablePathDto). A
-- report's pathid is "<menuId>-<domain>-<menuIndex>" of its node.
CREATE TABLE IF NOT EXISTS report_tree_path (
    menuId VARCHAR(128),
    domain VARCHAR(64),
    pathId VARCHAR(256),
    menuIndex VARCHAR(32),
    KEY idx_report_tree_path (menuId, domain, menuIndex)
);

CREATE TABLE IF NOT EXISTS report_table_path (
    reportId VARCHAR(64),
    menuId VARCHAR(128),
    menuIndex VARCHAR(32),
    pathid VARCHAR(256),
    domain VARCHAR(64),
    userId VARCHAR(64),
    appId VARCHAR(64),
    solutionType VARCHAR(64),
    region VARCHAR(64),
    KEY idx_report_table_path (reportId)
);

-- Service mode (ServiceInfo).
CREATE TABLE IF NOT EXISTS report_service_info (
    serviceName VARCHAR(128),
    serviceMode VARCHAR(64)
);

-- Scheduled export tasks (ExportReportInfo) and their send settings as name/value pairs.
CREATE TABLE IF NOT EXISTS report_export_task (
    taskId BIGINT NOT NULL PRIMARY KEY,
    taskName VARCHAR(256),
    startTime BIGINT NOT NULL DEFAULT 0,
    endTime BIGINT NOT NULL DEFAULT 0,
    period VARCHAR(8),
    exportTime BIGINT NOT NULL DEFAULT 0,
    lastExportTime BIGINT NOT NULL DEFAULT 0,
    reportFrameworkId TEXT,
    reportNamePeriodFlag TINYINT(1) NOT NULL DEFAULT 0,
    reportNameExportTimeFlag TINYINT(1) NOT NULL DEFAULT 0,
    sendMethod VARCHAR(32),
    state INT NOT NULL DEFAULT 0,
    setUpTime BIGINT NOT NULL DEFAULT 0,
    exportType VARCHAR(32),
    reportNameFlag TINYINT(1) NOT NULL DEFAULT 0,
    needZip TINYINT(1) NOT NULL DEFAULT 0,
    dataSource VARCHAR(64),
    `groups` TEXT
);

CREATE TABLE IF NOT EXISTS report_send_task (
    taskId BIGINT NOT NULL,
    propertyName VARCHAR(64) NOT NULL,
    propertyValue TEXT,
    PRIMARY KEY (taskId, propertyName)
);

-- Resource groups (ResGroup, UserResGroup) and their objects (GroupObject).
CREATE TABLE IF NOT EXISTS report_res_group (
    groupID VARCHAR(64) NOT NULL PRIMARY KEY,
    groupName VARCHAR(256),
    resID VARCHAR(128),
    resName VARCHAR(256),
    remark VARCHAR(1024),
    content LONGTEXT,
    dataSource VARCHAR(64),
    modelName VARCHAR(128),
    objectNum INT NOT NULL DEFAULT 0,
    userId VARCHAR(64)
);

CREATE TABLE IF NOT EXISTS report_group_object (
    objectID VARCHAR(64) NOT NULL PRIMARY KEY,
    groupID VARCHAR(64),
    refObjectID VARCHAR(256),
    refObjectItem VARCHAR(128),
    objectName VARCHAR(512),
    KEY idx_report_group_object (groupID)
);

-- Dashboards: dashlets per solution, users' walls (tabs), the bricks on them and the resource
-- types offered per solution.
CREATE TABLE IF NOT EXISTS dashboard_dashlet (
    appId VARCHAR(64) NOT NULL,
    id VARCHAR(128) NOT NULL,
    name VARCHAR(256),
    region VARCHAR(256),
    licenseKey VARCHAR(128),
    sign VARCHAR(64),
    content LONGTEXT,
    PRIMARY KEY (appId, id)
);

CREATE TABLE IF NOT EXISTS dashboard_wall (
    appId VARCHAR(64) NOT NULL,
    userId VARCHAR(64) NOT NULL,
    wallId VARCHAR(128) NOT NULL,
    name VARCHAR(256),
    wallIndex INT NOT NULL DEFAULT 0,
    toptime DOUBLE NOT NULL DEFAULT 0,
    lct DOUBLE NOT NULL DEFAULT 0,
    wallgrouplct DOUBLE NOT NULL DEFAULT 0,
    first INT NOT NULL DEFAULT 0,
    PRIMARY KEY (appId, userId, wallId)
);

CREATE TABLE IF NOT EXISTS dashboard_portal (
    appId VARCHAR(64),
    userId VARCHAR(64),
    wallId VARCHAR(128),
    name VARCHAR(256),
    wallIndex INT NOT NULL DEFAULT 0,
    brickId VARCHAR(128),
    descpt VARCHAR(1024),
    title VARCHAR(256),
    flag VARCHAR(64),
    url VARCHAR(1024),
    extendJumpUrl VARCHAR(1024),
    extendUrl VARCHAR(1024),
    filter TEXT,
    height VARCHAR(32),
    iconPath VARCHAR(1024),
    jumpTarget VARCHAR(64),
    jumpUrl VARCHAR(1024),
    reserved TEXT,
    width VARCHAR(32),
    brickIndex INT NOT NULL DEFAULT 0,
    instance VARCHAR(128),
    period VARCHAR(32),
    KEY idx_dashboard_portal (appId, userId, wallId)
);

CREATE TABLE IF NOT EXISTS dashboard_resource (
    solutionId VARCHAR(64),
    domain VARCHAR(64),
    resType VARCHAR(128),
    resName VARCHAR(256)
);

-- Install data of the dashboards (missing rows only): the dashlets of the solutions without a
-- licence check (metro, rrplus and the customer's own), each holding the brick it places, and
-- the resource types offered per solution (no domain, so they are not looked up per domain).
INSERT IGNORE INTO dashboard_dashlet (appId, id, name, region, licenseKey, sign, content) VALUES
    ('metro', 'linkExpansion', 'Microwave link expansion', NULL, NULL, NULL,
        '{"title":"Microwave link expansion","url":"/rest/utrafficreportservice/v1/web/rtnsummary/prediction/expansion/link-dashboard-summary","width":"2","height":"1"}'),
    ('metro', 'clusterExpansion', 'RTN cluster expansion', NULL, NULL, NULL,
        '{"title":"RTN cluster expansion","url":"/rest/utrafficreportservice/v1/web/rtnsummary/prediction/expansion/cluster-dashboard-summary","width":"2","height":"1"}'),
    ('rrplus', 'ringLoadPeak', 'Access ring load peak', NULL, NULL, NULL,
        '{"title":"Access ring load peak","url":"/rest/utrafficreportservice/v1/web/ringdataqry/loadpeakdatatopn","width":"2","height":"1"}'),
    ('customer', 'serviceTraffic', 'Service traffic of the cities', NULL, NULL, NULL,
        '{"title":"Service traffic of the cities","url":"/rest/utrafficreportservice/v1/web/rtnsummary/getformatdatalistrsp","width":"4","height":"1"}');

INSERT INTO dashboard_resource (solutionId, domain, resType, resName)
SELECT r.solutionId, NULL, r.resType, r.resName FROM (
    SELECT 'metro' AS solutionId, '6007' AS resType, 'Radio link' AS resName
    UNION ALL SELECT 'metro', '6025', 'RTN cluster'
    UNION ALL SELECT 'rrplus', '1050', 'Access ring'
    UNION ALL SELECT 'rrplus', '2030', 'PW trail'
) r
WHERE NOT EXISTS (SELECT 1 FROM dashboard_resource d WHERE d.solutionId = r.solutionId AND d.resType = r.resType);
