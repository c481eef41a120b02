/*
 * Reads and saves per-user dashboard portals through the report framework's REST endpoints, and
 * keeps the last portal seen for each user in one in-memory map per solution. getPortal normalizes
 * the solution id, fetches the portal and caches it. savePortal picks a map by solution id,
 * validates the new portal against the cached one, and posts it with the operation. It updates the
 * cache only when the backend answers "success", and it writes an operation log entry whether the
 * save succeeds or fails. Both portal methods hold a lock on the class while they touch the maps;
 * the dashlet group and resource info lookups use no cache.
 */
package com.ralledor.app.dashboard.service.impl;

import com.huawei.bsp.biz.rest.RestfulBackendProxy;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;
import com.huawei.clouddragon.reportframeworkservice.dao.impl.ReportTemplateDao;
import com.huawei.clouddragon.utrafficreportservice.model.Brick;
import com.huawei.clouddragon.utrafficreportservice.model.DashboardResourceInfo;
import com.huawei.clouddragon.utrafficreportservice.model.DashletGroup;
import com.huawei.clouddragon.utrafficreportservice.model.Portal;
import com.huawei.clouddragon.utrafficreportservice.model.Wall;
import com.huawei.cloudsop.common.tokenhelper.util.rpc.RestAdapter;
import com.huawei.cloudsop.sys.util.i18n.ResourceUtil;
import com.ralledor.app.dashboard.constants.Constants;
import com.ralledor.app.dashboard.service.inf.IPortalService;
import com.misara.app.report.model.iweb.CustomizedReport;
import com.misara.cbb.common.log.LogLevel;
import com.misara.cbb.common.log.LogResult;
import com.misara.cbb.common.log.OperationLogUtils;
import com.misara.cbb.common.log.MisaRaLogger;
import com.misara.cbb.common.log.MisaRaLoggerFactory;
import com.misara.cbb.common.util.HttpContextUtil;
import com.misara.cbb.common.util.JsonUtil;
import com.misara.cbb.common.util.RestRspUtil;
import com.misara.cbb.common.util.SysEnvironment;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 完成portal信息保存和获取以及相关的其他操作的flowservice接口实现类
 *
 */
@Component
public class PortalService implements IPortalService {
    /**
     * Key under which constructDataName stores the wall name shown in the operation log; for a
     * rename it holds the name before the change.
     */
    public static final String PORTA_NAME = "portaName";

    /**
     * Message key for the label placed before the wall name in log details.
     */
    public static final String MAIN_WORKSPACE_PORTALNAME = "com.ralledor.app.sbf.ui.main.workspace.portalname" ;

    /**
     * Message key used as both the first and second text argument of every operation log entry.
     */
    public static final String MAIN_WORKSPACE = "com.ralledor.app.sbf.ui.main.workspace" ;

    private static final MisaRaLogger LOGGER = MisaRaLoggerFactory.getLogger(PortalService.class);

    /**
     * Exact response body the backend must return for a save to count as successful and be cached.
     */
    private static final String SUCCESS = "success";

    /**
     * Returned by writePortalToDB when the call fails or the response has no content; any body
     * other than SUCCESS is handled the same way.
     */
    private static final String FAIL = "fail";

    /**
     * Error code carried by the 400 exceptions for a malformed portal or for an operation that
     * does not fit the walls found.
     */
    private static final String PARAM_ERROR = "1000400";

    /**
     * Solution id that checkSolution falls back to for null or unrecognized ids when reading.
     */
    private static final String MONILECARRIER = "mobilecarrier";

    private static final String METRO = "metro";
    /**
     * Data source name that makes getResourceinfo look up a registered URL instead of calling the
     * fixed resource endpoint.
     */
    private static final String DATASOURCE_IWEB = "iweb";
    private static final String RRPLUS = "rrplus";

    private static final String CLOUD_U2020_STD = "cloud_u2020_std";

    /**
     * Solution that savePortal uses for a null or unrecognized id; its portals go to portalMap.
     */
    private static final String DEFAULT = "default";

    private static final String DATA_CODE_TYPE = "application/json;charset=UTF-8";

    private static final String HEADER_CONTENT = "Content-Type";

    /**
     * Matches only strings built entirely from characters outside this set: CR, LF, double and
     * single quotes, semicolon, caret, pipe, ampersand, angle brackets, backtick, dollar,
     * parentheses, square brackets, slash, percent and dot. For example "Sales view" matches,
     * while "a/b" and "v1.0" do not.
     */
    private static final String ILLEGAL_CHARACTERS =
            "[^\\r\\n\"';\\^\\|\\&><\\`$<>()\\[\\]/%.]*";

    /**
     * HTTP status attached to every validation failure this class throws.
     */
    private static final int BAD_CODE = 400;

    /**
     * 使用map来保存用户自定义的portal信息
     */
    private final Map<String, Portal> portalMap = new HashMap<>();

    /**
     * 使用map来保存用户自定义的portal信息
     */
    private final Map<String, Portal> mobilecarrierPortalMap = new HashMap<>();

    /**
     * 使用map来保存用户自定义的portal信息
     */
    private final Map<String, Portal> metroPortalMap = new HashMap<>();

    /**
     * 使用map来保存用户自定义的portal信息
     */
    private final Map<String, Portal> rrplusMap = new HashMap<>();

    /**
     *
     * 用户自定义的cloud_u2020_std Portal 信息
     */
    private final Map<String, Portal> cloudu2020stdMap = new HashMap<>();

    /**
     * Used only by getResourceinfo, to find the registered resource URL for the iweb data source.
     */
    @Autowired
    private ReportTemplateDao reportTemplateDao;
    /**
     * 根据用户名获得该用户的portal信息，查询失败时返回一个空的portal
     *
     * @param userid            portal对应的用户id
     * @param appID            解决方案id
     * @return Portal portal
     * @throws ServiceException 服务异常
     */
    @Override
    public Portal getPortal(String userid, String appID) throws ServiceException {
        // 此处先进行同步保护
        synchronized(PortalService.class) {
            // Reads normalize the id, so a null or unknown id reads the mobilecarrier portal.
            String solutionId = checkSolution(appID);
            return queryPortal(userid, solutionId);
        }
    }

    /**
     * Maps the three specially handled ids to themselves and everything else, null included, to
     * mobilecarrier; for example "metro" stays "metro", while "default" or null becomes
     * "mobilecarrier".
     */
    private String checkSolution(String solution) {
        final String solutionId;
        if (solution != null && solution.equals(METRO)) {
            solutionId = METRO;
        } else if (solution != null && solution.equals((RRPLUS))) {
            solutionId = RRPLUS;
        } else if (solution != null && solution.equals((CLOUD_U2020_STD))) {
            solutionId = CLOUD_U2020_STD;
        } else {
            solutionId = MONILECARRIER;
        }
        return solutionId;
    }

    private Portal queryPortal(String userid, String solutionId) {
        // Fetches the portal by user and normalized solution, then caches it so that a later save
        // has an old portal to compare against.
        try {
            RestfulParametes restfulParametes = new RestfulParametes();
            restfulParametes.put("userid", userid);
            restfulParametes.put("solutionId", solutionId);
            RestfulResponse response = new RestAdapter(RestfulBackendProxy.getRestful())
                    .get("/rest/reportframeworkservice/v1/dashboard/portal", restfulParametes);
            Portal result = RestRspUtil.getContent(response, Portal.class);
            // Caching here gives writePortal the old wall list that the rename, stick, delete and
            // duplicate-name checks use; without a prior read, the new portal serves as its own
            // baseline.
            saveToOldPortal(userid, solutionId, result);
            return result;
        } catch (ServiceException se) {
            // 捕获调用rest报错拿到空的portal数据记录日志
            LOGGER.error("[ServiceException]: queryPortal failed {}", se.getMessage());
            // On a failed call the caller gets an empty portal for the user with an empty wall
            // list, and nothing is cached, so any earlier cached portal stays in place.
            Portal portal = new Portal();
            portal.setUserid(userid);
            List<Wall> wallList = new ArrayList<>();
            portal.setWallList(wallList);
            return portal;
        }
    }

    /**
     * Routes the portal to the map for its solution; an id that none of the branches recognizes
     * falls to portalMap, the map savePortal uses for DEFAULT.
     */
    private void saveToOldPortal(String userid, String solutionId, Portal result) {
        if (solutionId != null && solutionId.equals(METRO)) {
            metroPortalMap.put(userid, result);
        } else if (solutionId != null && solutionId.equals(RRPLUS)) {
            rrplusMap.put(userid, result);
        } else if (solutionId != null && solutionId.equals(CLOUD_U2020_STD)) {
            cloudu2020stdMap.put(userid, result);
        } else if (solutionId != null && solutionId.equals(MONILECARRIER)) {
            mobilecarrierPortalMap.put(userid, result);
        } else {
            portalMap.put(userid, result);
        }
    }

    /**
     * 将用户自定义的portal配置保存成map,或者添加挂件，修改挂件名字（数据是在db中更新的），
     * 修改用户的portal信息
     *
     * @param operation         对portal的操作--增加、删除、改名、调整布局
     * @param portalId          对portal操作的id
     * @param newPortal         对portal操作的新portal模型
     * @param appID             对portal操作的解决方案id
     * @param httpContext              请求
     * @return String 当前时间戳
     * @throws ServiceException se
     */
    @Override
    public String savePortal(String operation, String portalId, Portal newPortal, String appID,
                             HttpContext httpContext) throws ServiceException {
        synchronized(PortalService.class) {
            // The user id comes from the request context, not from newPortal, so the cache key and
            // the backend userid parameter follow the request's user.
            String userid = HttpContextUtil.getUserID(httpContext);
            // A missing wall list or brick list is skipped here and left to paramCheck. Escaped
            // ampersands are undone, so a URL like "a?x=1&amp;y=2" is stored as "a?x=1&y=2".
            if (newPortal != null && newPortal.getWallList() != null) {
                for (Wall wall : newPortal.getWallList()) {
                    if (wall.getBrickList() == null) {
                        continue;
                    }
                    for (Brick b : wall.getBrickList()) {
                        if (!StringUtils.isEmpty(b.getUrl())) {
                            b.setUrl(b.getUrl().replaceAll("&amp;", "&"));
                        }
                    }
                }
            }

            // Unlike getPortal, saves skip checkSolution: null becomes DEFAULT, and the default
            // branch also rewrites any unknown id such as "foo" to DEFAULT, so the portal is
            // posted and cached under that id.
            appID = null == appID ? DEFAULT : appID;
            switch (appID) {
                case MONILECARRIER:
                    writePortal(userid, mobilecarrierPortalMap, newPortal, portalId, operation, httpContext, appID);
                    break;
                case METRO:
                    writePortal(userid, metroPortalMap, newPortal, portalId, operation, httpContext, appID);
                    break;
                case RRPLUS:
                    writePortal(userid, rrplusMap, newPortal, portalId, operation, httpContext, appID);
                    break;
                case CLOUD_U2020_STD:
                    writePortal(userid, cloudu2020stdMap, newPortal, portalId, operation, httpContext, appID);
                    break;
                default:
                    appID = DEFAULT;
                    writePortal(userid, portalMap, newPortal, portalId, operation, httpContext, appID);
            }
            // The caller gets the current time in milliseconds as a string even when the backend
            // rejected the save; only validation failures come back as exceptions.
            return String.valueOf(System.currentTimeMillis());
        }
    }

    private void writePortal(String userid, Map<String, Portal> portalMap, Portal newportal, String portalId,
                             String operation, HttpContext httpContext, String solution) throws ServiceException {
        // Null when this user has no cached portal for the solution, which changes how getOldWalls
        // and the delete check behave.
        Portal oldPortal = portalMap.get(userid);
        boolean isSuccess = true;
        Map<String, String> names = new HashMap<String, String>();
        // Stays empty if validation fails before constructDataName fills the names map, so such
        // failures are logged with empty names.
        String portalname ="";
        String reportalName= "";
        // Validation in modifyPortalFile runs before any backend call, so a rejected portal is
        // never posted.
        try {
            //构造operation 主要是Portaname和reportalname
            modifyPortalFile(newportal, oldPortal, portalId, operation, names);
            // A delete accepted without a cached wall leaves the map empty, and the log then shows
            // empty names.
            if (!names.isEmpty()) {
                portalname = names.get("portaName");
                reportalName = names.get("reportalName");
            }
            // writePortalToDB turns call failures into FAIL instead of throwing, so the catch
            // below only sees validation errors.
            String result  =  writePortalToDB(userid, solution, newportal, operation, portalId);
            if (SUCCESS.equals(result)) {
                // The cache is replaced only after the backend answers exactly "success", so it
                // keeps matching what the backend stored.
                portalMap.put(userid, newportal);
            } else {
                isSuccess = false;
            }


        } catch (ServiceException e) {
            //参数校验异常
            LOGGER.error("write portal ServiceException." );
            // A rejected request is still logged, as a failure, before the exception is rethrown.
            writeOperationLog(httpContext.getHttpServletRequest(), portalname, reportalName, operation,false);
            throw  e;
        }
        writeOperationLog(httpContext.getHttpServletRequest(), portalname, reportalName, operation,isSuccess);
    }

    /**
     * Posts the whole new portal as JSON, with solution, user, operation and wall id in the query
     * string, and returns the response body, or FAIL.
     */
    private String writePortalToDB(String userid, String solution,  Portal newportal, String operation,
                                   String portalId) {
        try {
            RestfulParametes restfulParametes = new RestfulParametes();
            restfulParametes.putHttpContextHeader(HEADER_CONTENT, DATA_CODE_TYPE);
            restfulParametes.setRawData(JsonUtil.toJson(newportal));
            RestfulResponse response = new RestAdapter(RestfulBackendProxy.getRestful()).post(
                    "/rest/reportframeworkservice/v1/dashboard/portal?solutionId=" + encodeParam(solution)
                            + "&userid=" + encodeParam(userid) + "&operation=" + encodeParam(operation)
                            + "&portalId=" + encodeParam(portalId), restfulParametes);
            // A missing response or body counts as a failure rather than an empty success.
            if (null == response || null == response.getResponseContent()) {
                LOGGER.error("response of savePortal Error.");
                return FAIL;
            }
            return response.getResponseContent();
        } catch (ServiceException e) {
            LOGGER.error("save portal failed.");
            return FAIL;
        }
    }

    // 对查询参数值进行URL编码，null保持原有的"null"拼接结果
    private static String encodeParam(String value) {
        // Produces the same text that concatenating null would, so the query reads, for example,
        // portalId=null.
        if (value == null) {
            return "null";
        }
        try {
            // Encodes reserved characters so that a value cannot add query parameters; for example
            // "a b&c" becomes "a+b%26c".
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java runtime is required to support UTF-8, so this fallback to the raw value
            // is not expected to run.
            return value;
        }
    }

    /**
     * Validates the request and fills names for the log. On any failure it throws a 400
     * ServiceException, and names may be left empty.
     */
    private void modifyPortalFile(Portal newportal, Portal oldPortal, String portalid, String operation,
                                  Map<String, String> names) throws ServiceException {
        // Must run first, because the lines below dereference newportal and its wall list.
        paramCheck(newportal);

        List<Wall>  newwallList = newportal.getWallList();
        // The target wall is looked up in the new portal by the id the request sent.
        Wall  newwall = getWall(portalid, newwallList);
        //如果前端传来的portalid 在新portal中找不到

        if (null == newwall && !operation.equals(Constants.DELETE)) {
            // Only a delete may name a wall that is absent from the new portal, since the deleted
            // wall is no longer in it.
            LOGGER.warn("invalid wall.");
            throw new ServiceException("bad request", BAD_CODE);
        }

        // Baseline walls come from the cached portal, or from the new portal when nothing is
        // cached.
        List<Wall> oldwallList = getOldWalls(newportal, oldPortal);

        if (newwall != null) {
            // Name checks apply only when the wall is present in the new portal, so a delete of a
            // removed wall skips them.
            checkNoSpecialCharacterInWallName(newwall.getName());
            checkNoDuplicateWallName(newwall, oldwallList);
        }
        // The old wall is required for rename and stick, and supplies the logged name for delete
        // and the name before a rename.
        Wall  oldwall = getWall(portalid, oldwallList);
        constructDataName(oldPortal, operation, names, newwall, oldwall);
    }

    /**
     * Chooses the log names by operation and rejects any combination where a needed wall is
     * missing; an operation string outside the five constants always reaches the error branch.
     */
    private void constructDataName(Portal oldPortal, String operation, Map<String, String> names,
                                   Wall newwall, Wall oldwall) throws ServiceException {
        //各操作所需的wall必须存在，否则视为参数错误
        boolean addFlag = operation.equals(Constants.ADD) && newwall != null;
        boolean modifyFlag = operation.equals(Constants.MODIFY) && newwall != null;
        // Delete is accepted when the wall was in the cached portal, or when no cached portal
        // exists to check against; in that second case no name is recorded.
        boolean deleteFlag = operation.equals(Constants.DELETE)
                && (oldwall != null || oldPortal == null);
        boolean renameFlag = operation.equals(Constants.RENAME)
                && oldwall != null && newwall != null;
        boolean stickFlag = operation.equals(Constants.STICK)
                && oldwall != null && newwall != null;

        if (addFlag) {
            String portalname = newwall.getName();
            names.put(PORTA_NAME, portalname);
        } else if (modifyFlag) {
            String portalname = newwall.getName();
            names.put(PORTA_NAME, portalname);
        } else if (deleteFlag) {
            if (oldwall != null) {
                String portalname = oldwall.getName();
                names.put(PORTA_NAME, portalname);
            }

        } else if (renameFlag) {

            // Example: renaming wall "A" to "B" stores portaName "A" and reportalName "B", and the
            // log detail becomes the rename message, then A, then the "to" message, then B.
            String reportalName = newwall.getName();
            String portalname = oldwall.getName();
            names.put(PORTA_NAME, portalname);
            names.put("reportalName",  reportalName);
        } else if (stickFlag) {
            String portalname = newwall.getName();
            names.put(PORTA_NAME, portalname);
        } else {
            LOGGER.error("[ServiceException] : portal params error.");
            // Like paramCheck, this failure carries PARAM_ERROR with HTTP 400.
            ServiceException ee = new ServiceException(PARAM_ERROR, "Bad Request ");
            ee.setHttpCode(BAD_CODE);
            throw ee;
        }
    }

    private List<Wall> getOldWalls(Portal newportal, Portal oldPortal) {
        List<Wall> oldwallList;
        if (oldPortal == null) {
            // With nothing cached, the new portal is compared with itself: the duplicate check
            // then catches only two walls in the new list that share a name, and the old wall is
            // taken from the new list.
            oldwallList = newportal.getWallList();
        } else {
            oldwallList = oldPortal.getWallList();
        }
        return oldwallList;
    }

    private void checkNoSpecialCharacterInWallName(String wallName) throws ServiceException {
        // NFKC normalization runs before matching, so compatibility forms such as a fullwidth
        // slash fold to the plain character and are rejected as well.
        Pattern pattern = Pattern.compile(ILLEGAL_CHARACTERS);
        String newValue = Normalizer.normalize(wallName, Normalizer.Form.NFKC);
        // An empty name also fails, because the pattern's star alone would accept it.
        if (!pattern.matcher(newValue).matches() || StringUtils.isEmpty(newValue)) {
            LOGGER.warn("illegal wall name matches.");
            throw new ServiceException("bad request", BAD_CODE);
        }
    }

    private void checkNoDuplicateWallName(Wall wall, List<Wall> wallList) throws ServiceException {
        if (null == wall || null == wallList) {
            return;
        }
        for (Wall wallTemp : wallList) {
            // A wall may keep its own name; only a wall with a different id and the same name is
            // rejected. For example, renaming wall 2 to "Home" fails if wall 1 is already named
            // "Home". Names are compared case-sensitively.
            if (wallTemp.getName().equals(wall.getName()) && !wallTemp.getId().equals(wall.getId())) {
                LOGGER.warn("duplicated wall name .");
                throw new ServiceException("bad request", BAD_CODE);
            }
        }

    }


    private void paramCheck(Portal newportal) throws ServiceException {
        // Requires the portal, its user id and its wall list; if any of them is missing, the
        // request fails with PARAM_ERROR and HTTP 400.
        if (newportal == null || newportal.getUserid() == null || newportal.getWallList() == null) {
            LOGGER.error("[NewFail], portal params error");
            ServiceException ee = new ServiceException(PARAM_ERROR, "Bad Request ");
            ee.setHttpCode(BAD_CODE);
            throw ee;
        } else {
            LOGGER.warn("[NULL] portal params not null");
        }
    }


    /**
     * 根据wallid查找对应璧的对象
     *
     * @param wallid    wallId
     * @param walllist  wallList
     * @return wall
     */
    private Wall getWall(String wallid, List<Wall> walllist) {
        if (walllist == null || walllist.isEmpty()) {
            return null;
        }
        for (Wall wall : walllist) {
            // Ids are compared with equals, and the first wall with a matching id is returned.
            if (wall.getId().equals(wallid)) {
                return wall;
            }
        }
        // 列表中不存在该wallid
        return null;
    }

    /**
     * 对portal的操作记录操作日志
     *
     * @param request       HttpServletRequest
     * @param portalName   portalName
     * @param operation    operation
     */
    private void writeOperationLog(HttpServletRequest request,
                                   String portalName,
                                   String rePortalName,
                                   String operation,
                                   boolean isSuccess) {
        // 获取当前浏览器对应的本地化语言
        Locale loc = SysEnvironment.getLocale();
        // Each known operation logs a localized action name and a detail of the form label:name;
        // for example, adding wall "Sales" logs the add action with the workspace label, a colon,
        // then Sales.
        switch (operation) {
            case Constants.ADD: {
                String detail = ResourceUtil.getMessage(MAIN_WORKSPACE_PORTALNAME, loc) + ":" + portalName;
                OperationLogUtils.writeLogString(request, LogLevel.MINOR,
                        ResourceUtil.getMessage(MAIN_WORKSPACE, loc),
                        ResourceUtil.getMessage(MAIN_WORKSPACE, loc),
                        ResourceUtil.getMessage("com.ralledor.app.sbf.ui.main.workspace.add", loc), detail,
                        isSuccess ? LogResult.SUCCESSFUL : LogResult.FAILURE);
                break;
            }
            case Constants.DELETE: {
                String detail = ResourceUtil.getMessage(MAIN_WORKSPACE_PORTALNAME, loc) + ":" + portalName;
                OperationLogUtils.writeLogString(request, LogLevel.MINOR,
                        ResourceUtil.getMessage(MAIN_WORKSPACE, loc),
                        ResourceUtil.getMessage(MAIN_WORKSPACE, loc),
                        ResourceUtil.getMessage("com.ralledor.app.sbf.ui.main.workspace.del", loc), detail,
                        isSuccess ? LogResult.SUCCESSFUL : LogResult.FAILURE);
                break;
            }
            case Constants.MODIFY: {
                String detail = ResourceUtil.getMessage(MAIN_WORKSPACE_PORTALNAME, loc) + ":" + portalName;
                OperationLogUtils.writeLogString(request, LogLevel.MINOR,
                        ResourceUtil.getMessage(MAIN_WORKSPACE, loc),
                        ResourceUtil.getMessage(MAIN_WORKSPACE, loc),
                        ResourceUtil.getMessage("com.ralledor.app.sbf.ui.main.workspace.modi", loc), detail,
                        isSuccess ? LogResult.SUCCESSFUL : LogResult.FAILURE);
                break;
            }
            case Constants.RENAME: {
                // The detail names the wall before and after the change, so the old name comes
                // first.
                String detail = ResourceUtil.getMessage("com.ralledor.app.sbf.ui.main.workspace.rename", loc) + " "
                        + portalName + " "
                        + ResourceUtil.getMessage("com.ralledor.app.sbf.ui.main.workspace.to", loc)
                        + " "
                        + rePortalName;
                OperationLogUtils.writeLogString(request, LogLevel.MINOR,
                        ResourceUtil.getMessage(MAIN_WORKSPACE, loc),
                        ResourceUtil.getMessage(MAIN_WORKSPACE, loc),
                        ResourceUtil.getMessage("com.ralledor.app.sbf.ui.main.workspace.rename", loc), detail,
                        isSuccess ? LogResult.SUCCESSFUL : LogResult.FAILURE);
                break;
            }
            case Constants.STICK: {
                String detail = ResourceUtil.getMessage(MAIN_WORKSPACE_PORTALNAME, loc) + ":" + portalName;
                OperationLogUtils.writeLogString(request, LogLevel.MINOR,
                        ResourceUtil.getMessage(MAIN_WORKSPACE, loc),
                        ResourceUtil.getMessage(MAIN_WORKSPACE, loc),
                        ResourceUtil.getMessage("com.ralledor.app.sbf.ui.main.workspace.stick", loc), detail,
                        isSuccess ? LogResult.SUCCESSFUL : LogResult.FAILURE);
                break;
            }
            // Operations outside the constants are logged with the generic modify message as both
            // action and detail; constructDataName rejects such operations first, so they are
            // logged as failures.
            default: {
                OperationLogUtils.writeLogString(request, LogLevel.MINOR,
                        ResourceUtil.getMessage(MAIN_WORKSPACE, loc),
                        ResourceUtil.getMessage(MAIN_WORKSPACE, loc),
                        ResourceUtil.getMessage("com.ralledor.app.sbf.ui.main.workspace.modify", loc),
                        ResourceUtil.getMessage("com.ralledor.app.sbf.ui.main.workspace.modify", loc),
                        isSuccess ? LogResult.SUCCESSFUL : LogResult.FAILURE);
                break;
            }
        }
    }

    /**
     * 获取portal配置，获得所有可用的的dashletGroup
     *
     * @param appID         解决方案id
     * @return List<DashletGroup> list
     * @throws ServiceException ServiceException
     */
    @Override
    public List<DashletGroup> getPortalConfig(String appID) throws ServiceException {
        RestfulParametes restfulParametes = new RestfulParametes();
        // The id is passed as given, without checkSolution, unlike getPortal and the non-iweb path
        // of getResourceinfo.
        restfulParametes.put("solutionId", appID);
        RestfulResponse response = new RestAdapter(RestfulBackendProxy.getRestful())
                .get("/rest/reportframeworkservice/v1/dashboard/dashletgroups", restfulParametes);
        return RestRspUtil.getContentList(response, DashletGroup.class);
    }

    /**
     * 获取资源信息
     *
     * @param solutionId      解决方案ID
     * @param modelType       模型类型
     * @param resTypeId       父资源id
     * @param dsname          数据源名称
     * @return  List<DashboardResourceInfo>
     * @throws ServiceException ServiceException
     */
    @Override
    public List<DashboardResourceInfo> getResourceinfo(String solutionId, String modelType, String resTypeId,
            String dsname) throws ServiceException {
        // For the iweb data source the endpoint is not fixed: the DAO returns the URL registered
        // for this data source and model under the getResources function and the
        // user-defined-report feature.
        if (DATASOURCE_IWEB.equals(dsname)) {
            CustomizedReport report = new CustomizedReport();
            report.setDataSource(dsname);
            report.setModelName(modelType);
            report.setRegFunction("getResources");
            report.setRegFeature("user-defined-report");
            String regUrl = reportTemplateDao.selectRegReportInfo(report);
            RestfulParametes restfulParametes = new RestfulParametes();
            restfulParametes.put("parentId", resTypeId);
            // The registered URL is called with parentId set to resTypeId.
            RestfulResponse response = new RestAdapter(RestfulBackendProxy.getRestful()).get(regUrl, restfulParametes);
            return RestRspUtil.getContentList(response, DashboardResourceInfo.class);
        }
        // Other data sources use the fixed resource endpoint with the normalized solution id, so a
        // null id queries mobilecarrier.
        String normalizedSolutionId = checkSolution(solutionId);
        RestfulParametes restfulParametes = new RestfulParametes();
        restfulParametes.put("solutionId", normalizedSolutionId);
        RestfulResponse response = new RestAdapter(RestfulBackendProxy.getRestful())
                .get("/rest/reportframeworkservice/v1/dashboard/resourceinfo", restfulParametes);
        return RestRspUtil.getContentList(response, DashboardResourceInfo.class);

    }
}
