/*
 * Serves dashboard portals: the dashlet groups a solution offers, each user's walls (tabs) with
 * their bricks, resource info per domain, and copying tabs between users. Dashlet loading goes to
 * two IDashletService beans, one for solution packages and one for the customer scene. At startup
 * a single-thread scheduler imports portal JSON files into the database through updatePortal, then
 * reloads supported dashlets, and retries every 30 seconds until one run finishes both steps.
 * updatePortal serializes edits per app and user with an in-memory key list, applies one wall
 * operation, then rewrites all of that user's bricks. Wall indexes come from a class-wide counter
 * seeded from the database.
 */
package com.misara.srv.dashboard.service.impl;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.clouddragon.reportframeworkservice.dao.AbstractDao;
import com.huawei.clouddragon.utrafficreportservice.model.Brick;
import com.huawei.clouddragon.utrafficreportservice.model.DashboardResourceInfo;
import com.huawei.clouddragon.utrafficreportservice.model.Dashlet;
import com.huawei.clouddragon.utrafficreportservice.model.DashletGroup;
import com.huawei.clouddragon.utrafficreportservice.model.Portal;
import com.huawei.clouddragon.utrafficreportservice.model.Wall;
import com.misara.app.report.util.ReadFileMgr;
import com.misara.cbb.common.log.MisaRaLogger;
import com.misara.cbb.common.log.MisaRaLoggerFactory;
import com.misara.cbb.common.util.JsonUtil;
import com.misara.srv.dashboard.mapper.PortalJsonMapper;
import com.misara.srv.dashboard.model.DashboardWall;
import com.misara.srv.dashboard.model.PortalAdapter;
import com.misara.srv.dashboard.service.inf.IDashboardService;
import com.misara.srv.dashboard.service.inf.IDashletService;
import com.misara.srv.dashboard.setting.SolutionType;
import com.misara.srv.dashboard.utils.DashletlUtil;
import com.misara.srv.dashboard.utils.EnvinfoQryUtil;
import com.misara.srv.dashboard.utils.PortalUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.dao.DataAccessException;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class DashboardService extends AbstractDao implements IDashboardService {
    private static final MisaRaLogger LOGGER = MisaRaLoggerFactory.getLogger(DashboardService.class);
    /**
     * File-import problems go to these loggers: a missing file to the quantity logger, and an
     * empty, undeletable or unwritable file to the security logger.
     */
    private static final MisaRaLogger QUANTITY_LOGGER = MisaRaLoggerFactory.getQuantityLogger();
    private static final MisaRaLogger SECURITY_LOGGER = MisaRaLoggerFactory.getSecurityLogger();
    // 产品包场景（除了客户订制场景以外，均属于此场景）所获取的产品包的名字
    private static final String DASHBOARD_NAME = "dashboard.custom.tab.all";
    // 客户订制场景所获取的名字
    private static final String CUSTOMER_NAME = "dashboard.custom.tab.customer";

    /**
     * Return codes of updatePortal and updateSupportDashlets; initFile compares against FAIL to
     * decide which portals to write back.
     */
    private static final String SUCCESS = "success";
    private static final String FAIL = "fail";
    /**
     * App IDs under which the three startup portal files are imported; initFile passes them to
     * updatePortal as appID.
     */
    private static final String MONILECARRIER = "mobilecarrier";
    private static final String METRO = "metro";
    private static final String BASIC = "default";
    /**
     * dashletType of the customer group, where the solution group uses 0.
     */
    private static final int ISCOSTUMER = 1;

    /**
     * Holds the appID+userid keys of updates in progress; addIfAbsent is atomic, so only one
     * caller per key proceeds and the others get FAIL instead of waiting.
     */
    private static final CopyOnWriteArrayList<String> USERLOCK = new CopyOnWriteArrayList<>();
    /**
     * Holds the appID+userid keys whose wall has already been replaced by a "modify"; once a key
     * is present, later modifies skip the replace.
     */
    private static final Map<String, String> USERINDEX = new ConcurrentHashMap<>();
    private static final int RETRY_INTERVAL = 30;
    /**
     * Runs init's retry task and is shut down after the first run that completes.
     */
    private static final ScheduledExecutorService INITSERVICE = Executors.newSingleThreadScheduledExecutor();
    private static final int NUM_1000 = 1000;
    /**
     * Last wall index handed out, shared across all instances; -1 means it has not yet been seeded
     * from the database. It is read and written only under the DashboardService class lock.
     */
    private static int index = -1;

    // 产品包仪表板处理实例
    @Autowired
    @Qualifier(value = "solutionDashletService")
    private IDashletService solutionDashletService;

    // 客户定制仪表板处理实例
    @Autowired
    @Qualifier(value = "customerDashletService")
    private IDashletService customerDashletService;

    /**
     * 初始化portal
     * <p>
     * 启动时初始化portal并更新支持的仪表板，失败则每隔RETRY_INTERVAL秒重试，成功后停止
     */
    @PostConstruct
    public void init() {
        LOGGER.warn("updateSupportDashlets");
        // The first run starts at once and later runs come every RETRY_INTERVAL seconds; a caught
        // exception is only logged, so the next run retries.
        INITSERVICE.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                try {
                    // Files are imported before dashlets are reloaded, and an exception in either
                    // step skips the shutdown.
                    initPortal();
                    updateSupportDashlets();
                    // Shutdown stops further periodic runs while letting the current one end.
                    INITSERVICE.shutdown();
                } catch (ServiceException exception) {
                    LOGGER.warn("update support dashlets failed! caused by {}", exception.getMessage());
                } catch (DataAccessException exception) {
                    LOGGER.warn("update support dashlets catch a DataAccessException! caused by {} ", exception.getMessage());
                } catch (RuntimeException exception) {
                    LOGGER.warn("update support dashlets catch a RuntimeException! caused by {} ", exception.getMessage());
                }
            }
        }, 0, RETRY_INTERVAL, TimeUnit.SECONDS);

    }

    @Override
    public String updateSupportDashlets() throws ServiceException {
        // The returned lists are not kept here; an exception from any call propagates to init,
        // which then retries.
        solutionDashletService.getAndCachDashlets(SolutionType.MOBILECARRIER);
        solutionDashletService.getAndCachDashlets(SolutionType.METRO);
        solutionDashletService.getAndCachDashlets(SolutionType.RRPLUS);
        // 客户定制
        customerDashletService.getAndCachDashlets(SolutionType.CUSTOMER);
        solutionDashletService.getAndCachDashlets(SolutionType.CLOUD_U2020_STD);
        return SUCCESS;
    }

    // 查询产品套餐和客户定制的仪表板分组
    @Override
    public List<DashletGroup> getDashletGroups(String appID) throws ServiceException {
        LOGGER.warn("[portal] query wall by appID {}", appID);
        // Holds at most two groups, with the solution group first and the customer group second.
        List<DashletGroup> result = new ArrayList<>(2);
        // 根据appID确定产品套餐类型
        SolutionType appType = SolutionType.create(appID);
        // 查询可以用的仪表盘实例，将每个仪表板的实例id、名称、描述放到DashletGroup中返回
        List<Dashlet> solutionDashlets = solutionDashletService.getSupportDashlets(appType);
        // A group is added only when its list is non-empty, so the result can hold zero, one or
        // two groups.
        if (CollectionUtils.isNotEmpty(solutionDashlets)) {
            // 查询产品套餐，dashletType为0
            result.add(DashletlUtil.formDashletGroup(String.valueOf(appType.getValue()), DASHBOARD_NAME, 0,
                solutionDashlets));
        }
        // 查询客户定制仪表板实例，如果存在客户定制，会存在两组数据
        List<Dashlet> customerDashlets = customerDashletService.getSupportDashlets(SolutionType.CUSTOMER);
        if (CollectionUtils.isNotEmpty(customerDashlets)) {
            // 查询客户定制，dashletType为1
            result.add(DashletlUtil.formDashletGroup(String.valueOf(SolutionType.CUSTOMER.getValue()), CUSTOMER_NAME,
                ISCOSTUMER, customerDashlets));
        }
        return result;
    }

    // 查询门户配置（布局方式），传递userid以及应用
    // 返回Portal，Portal包含userId和WallList
    @Override
    public Portal getPortal(String appID, String userid) throws ServiceException {
        LOGGER.warn("[portal] query portal by userId");
        PortalJsonMapper mapper = getMapper(PortalJsonMapper.class);
        // 根据应用和用户ID查询墙列表
        List<Wall> wallList = mapper.getPortalByUserId(appID, userid);
        Portal portal = new Portal();
        // The wall list stays unset when the query returns nothing, but userid is always set.
        if (!CollectionUtils.isEmpty(wallList)) {
            portal.setWallList(wallList);
        } else {
            LOGGER.warn("[NULL], getPortalByUserId result is null.");
        }
        portal.setUserid(userid);
        return portal;
    }

    // 修改门户配置（布局方式），传递userid以及应用
    @Override
    public String updatePortal(String userid, String appID, Portal portal, String operation, String portalId) {
        // These checks run before the lock key is built, so a rejected call never adds a key.
        if (userid == null || appID == null || portal == null) {
            LOGGER.error("param has error");
            return FAIL;
        }
        // The portal must belong to the calling user; a mismatch fails before any lock is taken.
        if (!userid.equals(portal.getUserid())) {
            LOGGER.error("param has error");
            return FAIL;
        }
        // 以应用ID和用户ID作为锁，防止同一用户并发修改
        String lockKey = appID + userid;
        // false means another update for the same key is running; for example appID "metro" and
        // userid "u1" give the key "metrou1".
        if (!USERLOCK.addIfAbsent(lockKey)) {
            LOGGER.error("update option conflict!");
            return FAIL;
        }
        String result = FAIL;
        // From here on the finally block removes the key on success, on early return and on
        // exception.
        try {
            DashboardWall dashboardWall = new DashboardWall();
            // 将Portal中的墙和砖块转换为待保存的记录，并填充目标墙信息
            List<PortalAdapter> bricks = generateBricks(userid, appID, portal, portalId, dashboardWall);
            LOGGER.warn("[Commoninfo]: bricks {}:", JsonUtil.toJson(bricks));

            // A false result, which comes from an add with no matching wall, returns FAIL before
            // any stored bricks are deleted.
            if (!modifyDashboardWall(userid, appID, operation, portalId, dashboardWall)) {
                return result;
            }
            PortalJsonMapper mapper = getMapper(PortalJsonMapper.class);
            // Every stored brick of this app and user is deleted and replaced by the bricks of all
            // walls in the given portal, not only the wall named by portalId.
            mapper.deletePortalByUserId(appID, userid);
            // When no wall has bricks, the delete alone leaves the user with no stored bricks.
            if (!bricks.isEmpty()) {
                mapper.insertBricks(bricks);
            }
            result = SUCCESS;
        } finally {
            USERLOCK.remove(lockKey);
            LOGGER.warn("[PortalJsonDao] finished and removed the lock key");
        }
        return result;
    }

    private boolean modifyDashboardWall(String userid, String appID, String operation, String portalId,
        DashboardWall dashboardWall) {
        PortalJsonMapper mapper = getMapper(PortalJsonMapper.class);
        // Operations are matched as exact strings; an unknown or null operation changes no wall
        // and still returns true.
        if ("add".equals(operation)) {
            // wallId is set only when generateBricks found a wall whose id equals portalId.
            if (null == dashboardWall.getWallId()) {
                LOGGER.error("[NULL], insertDashboardWall wallid is null.");
                return false;
            }
            // The class lock makes concurrent adds from any user or instance get distinct indexes.
            synchronized (DashboardService.class) {
                // Once seeded, each add increments the shared counter: with a database maximum of
                // 4 the first add gets 5 and the next gets 6.
                if (index > -1) {
                    dashboardWall.setWallIndex(++index);
                } else {
                    int maxIndex = 1;
                    // With no stored wall the first index is 1; otherwise it is one past the
                    // stored maximum.
                    if (null != mapper.getMaxDashboardWallIndex()) {
                        maxIndex = mapper.getMaxDashboardWallIndex() + 1;
                    }
                    dashboardWall.setWallIndex(maxIndex);
                    index = maxIndex;
                }
            }
            // The insert runs after the lock is released; only the index choice is serialized.
            mapper.insertDashboardWall(dashboardWall);
        } else if ("rename".equals(operation)) {
            mapper.renameDashboardWall(appID, userid, portalId, dashboardWall.getName());
        } else if ("stick".equals(operation)) {
            // 将当前时间的毫秒作为记录
            Calendar cal = Calendar.getInstance();
            // The current time in milliseconds since the epoch is passed as a decimal string.
            mapper.stickDashboardWall(appID, userid, portalId, Long.toString(cal.getTimeInMillis()));
        } else if ("delete".equals(operation)) {
            // 删除该userid和appId下的墙
            mapper.deleteDashboardWall(appID, userid, portalId);
        } else if ("modify".equals(operation)) {
            // The replace runs once per appID+userid for the life of the process; the key then
            // stays in USERINDEX, so later modifies for the same pair only rewrite bricks.
            if (null == USERINDEX.get(appID + userid)) {
                // portal中的信息，提取到dashboardWall中
                dashboardWall.setAppId(appID);
                dashboardWall.setUserId(userid);
                // 替换userid和appId下面的墙
                mapper.replaceDashboardWall(dashboardWall);
                USERINDEX.put(appID + userid, "");
            }
        }
        return true;
    }

    private List<PortalAdapter> generateBricks(String userid, String appID, Portal portal, String portalId,
        DashboardWall dashboardWall) {
        List<PortalAdapter> bricks = new ArrayList<>(NUM_1000);
        // Wall and brick positions are 1-based: the first wall gets 1, and its third brick gets 3.
        int wallIndex = 0;
        for (Wall wall : portal.getWallList()) {
            // portalId must be non-null. The matching wall fills dashboardWall with toptime 0.0,
            // and if several walls share the id the last one wins.
            if (portalId.equals(wall.getId())) {
                dashboardWall.setAppId(appID);
                dashboardWall.setUserId(userid);
                dashboardWall.setWallId(portalId);
                dashboardWall.setName(wall.getName());
                dashboardWall.setToptime(0.0);
            }
            wallIndex++;
            int brickIndex = 0;
            // 将每个Brick转换后加入到bricks中返回
            for (Brick brick : wall.getBrickList()) {
                brickIndex++;
                // Every wall's bricks are converted, each carrying its wall and brick position,
                // not just those of the matched wall.
                bricks.add(PortalUtil.transformPortal((
                    new com.huawei.nce.reportservice.model.Portal(appID, userid, wallIndex, wall, brickIndex, brick))));
            }
        }
        return bricks;
    }

    private void initPortal() {
        File file = new File(PortalUtil.PORTAL_PATH);
        File mobilecarrierFile = new File(PortalUtil.MOBILECARRIER_PORTAL_PATH);
        File metroFile = new File(PortalUtil.METRO_PORTAL_PATH);
        // The files are imported in the order default, mobilecarrier, metro. The lock is
        // reentrant, so the same lock taken inside modifyDashboardWall for "add" does not block.
        synchronized (DashboardService.class) {
            initFile(file, BASIC);
            initFile(mobilecarrierFile, MONILECARRIER);
            initFile(metroFile, METRO);
        }
    }

    private void initFile(File file, String sign) {
        Map<String, Portal> reservePortal = new HashMap<>();
        // A missing file is only logged, so a later run does nothing for it.
        if (file.exists()) {
            LOGGER.warn("write to DB ,information about portal type is :{}", sign);
            // The file holds a JSON array of portals; a null result is logged and the file is left
            // in place.
            Portal[] portals = (Portal[]) JsonUtil.fromFile(file, Portal[].class);
            if (portals == null) {
                SECURITY_LOGGER.error("file is empty: {}", file.getName());
                return;
            }
            for (Portal portal : portals) {
                // 每个墙（页签）作为一次新增写入
                for (Wall wall : portal.getWallList()) {
                    // Each wall of each portal is imported as an "add" with appID set to sign. The
                    // whole portal is passed each time, so every call rewrites all of that
                    // portal's bricks.
                    if (FAIL.equals(updatePortal(portal.getUserid(), sign, portal, "add", wall.getId()))) {
                        // One failed wall marks the whole portal for writing back, keyed by user
                        // ID; a later portal with the same user ID replaces the earlier one in the
                        // map.
                        reservePortal.put(portal.getUserid(), portal);
                    }
                }
            }
            // Only a fully imported file is deleted. Otherwise it is overwritten with just the
            // failed portals, so a later run retries only those.
            if (reservePortal.isEmpty()) {
                if (!file.delete()) {
                    SECURITY_LOGGER.error("file has been analysised ,but the file was deleted failed, {}",
                        file.getName());
                }
            } else {
                LOGGER.error("write to DB error ,information about portal is :{}", JsonUtil.toJson(reservePortal));
                // 写入数据库失败的portal重新写回文件
                try {
                    JsonUtil.toJsonFile(file, reservePortal.values());
                } catch (IOException e) {
                    SECURITY_LOGGER.error("write to file error , filename :{},information about portal is :{}",
                        file, JsonUtil.toJson(reservePortal));
                }
            }
        } else {
            QUANTITY_LOGGER.warn("file is not exit :{}", file.getName());
        }
    }

    @Override
    public List<DashboardResourceInfo> getResourceinfo(String solutionId) throws ServiceException {
        LOGGER.warn("query resource info by solutionid,solutionId {}", solutionId);
        PortalJsonMapper mapper = getMapper(PortalJsonMapper.class);
        // 存在域信息时按当前域查询并去重，否则返回全部
        if (mapper.isDomainExists() > 0) {
            List<String> domains = EnvinfoQryUtil.getDomainsBySolutionType(solutionId);
            LOGGER.warn("[Domain]find current domain {}", domains);
            List<DashboardResourceInfo> result = new ArrayList<>();
            // Domains are processed in the order returned, so for each resType the first domain
            // that has it supplies the entry.
            for (String domain : domains) {
                addResourceList(result, mapper.getSolutionBySolutionIdAndDomain(solutionId, domain));
            }
            LOGGER.warn("[Domain]get result : {}", result);
            return result;
        } else {
            return mapper.getSolutionBySolutionId(solutionId);
        }
    }

    /**
     * 添加不重复的信息到list当中
     *
     * @param result    结果集
     * @param resources 当前域资源信息
     */
    private void addResourceList(List<DashboardResourceInfo> result, List<DashboardResourceInfo> resources) {
        //结果集中已有的资源类型
        List<String> containResType = new ArrayList<>();
        // The types in result are collected once before adding, so entries of one resources list
        // are checked only against earlier domains, not against each other.
        for (DashboardResourceInfo dashboardResourceInfo : result) {
            containResType.add(dashboardResourceInfo.getResType());
        }
        for (DashboardResourceInfo dashboardResourceInfo : resources) {
            //不包含，添加结果集
            if (!containResType.contains(dashboardResourceInfo.getResType())) {
                result.add(dashboardResourceInfo);
            }
        }
    }

    /**
     * Rollback is requested for ServiceException as well as the default runtime exceptions,
     * covering the copies made for earlier destination users in the same call.
     */
    @Override
    @Transactional(rollbackFor = ServiceException.class)
    public String shareTabPage(String srcUserId, List<String> dstUserIds, String wallId) throws ServiceException {
        for (String dstUserId : dstUserIds) {
            // The wall is copied before its bricks; an existing wall makes copyDashboardWall
            // throw, so copyPortal is never reached for that user.
            copyDashboardWall(srcUserId, dstUserId, wallId);
            copyPortal(srcUserId, dstUserId, wallId);
        }
        return SUCCESS;
    }

    private void copyPortal(String srcUserId, String dstUserId, String wallId) throws ServiceException {
        PortalJsonMapper dashboardMapper = getMapper(PortalJsonMapper.class);

        // 查询目的用户该Tab是否已存在。如果存在，则抛出异常;如果不存在，则继续。
        List<PortalAdapter> toPortalList = dashboardMapper.getPortalByUserIdAndWallId(dstUserId, wallId);
        // Any brick already stored for this wall under the destination user aborts the share with
        // code 1000001.
        if (!toPortalList.isEmpty()) {
            LOGGER.error("[copyPortal] The wall exists");
            throw new ServiceException("1000001", "The wall exists");
        }

        // 查询源用户的tab
        List<PortalAdapter> fromPortalList = dashboardMapper.getPortalByUserIdAndWallId(srcUserId, wallId);
        // 如果Tab不存在，则不处理
        if (fromPortalList.isEmpty()) {
            // A source with no bricks for the wall is skipped silently, with no error.
            return;
        }
        // 批量插入portal
        dashboardMapper.insertBatchPortal(fromPortalList, dstUserId);
    }

    private void copyDashboardWall(String srcUserId, String dstUserId, String wallId) throws ServiceException {
        PortalJsonMapper dashboardMapper = getMapper(PortalJsonMapper.class);

        // 查询目的用户该Tab是否已存在。如果存在，则抛出异常;如果不存在，则继续。
        List<DashboardWall> toDashboardWallList = dashboardMapper.getDashboardWallByUserId(dstUserId, wallId);
        // An existing wall with this ID for the destination user aborts with code 1000001 before
        // the limit is checked.
        if (!toDashboardWallList.isEmpty()) {
            LOGGER.error("[copyDashboardWall] The wall exists");
            throw new ServiceException("1000001", "The wall exists");
        }

        // 查询Tab的大小。如果已到达Tab个数限制，则抛出异常;如果未达限制，则继续。
        List<DashboardWall> toAllDashboardWallList = dashboardMapper.getDashboardWallByUserId(dstUserId, "");
        int maxNumOfWall = getMaxNumOfWall();
        // With a limit of 15, a user who already has 15 walls gets code 1000002, while one with 14
        // can still receive the copy.
        if (toAllDashboardWallList.size() >= maxNumOfWall) {
            LOGGER.error("Exceeded the limit");
            throw new ServiceException("1000002", "Exceeded the limit");
        }

        // 查询源用户的tab
        List<DashboardWall> fromDashboardWallList = dashboardMapper.getDashboardWallByUserId(srcUserId, wallId);
        // 如果Tab不存在，则不处理
        if (fromDashboardWallList.isEmpty()) {
            // A missing source wall returns without error, after the destination checks have
            // already passed.
            return;
        }
        // 检查即将复制的Tab名称是否与目的用户已有的名称重复
        checkDashboardWallName(fromDashboardWallList, toAllDashboardWallList);

        // 批量插入dashboardWall
        dashboardMapper.insertBatchDashboardWall(fromDashboardWallList, dstUserId);
    }

    private void checkDashboardWallName(List<DashboardWall> srcDashboardWalls, List<DashboardWall> dstDashboardWalls)
        throws ServiceException {
        List<String> dstNames = dstDashboardWalls.stream()
            .map(DashboardWall::getName)
            .collect(Collectors.toList());
        for (DashboardWall srcDashboardWall : srcDashboardWalls) {
            String srcName = srcDashboardWall.getName();
            // The first source name already among the destination's names throws, using code
            // 1000001, the same code as an existing wall.
            if (dstNames.contains(srcName)) {
                LOGGER.error("[copyDashboardWall] The wall name exists");
                throw new ServiceException("1000001", "The wall name exists");
            }
        }
    }

    private int getMaxNumOfWall() {
        // The properties are read on every call; a missing or empty MAX_NUM_OF_WALL gives 15, and
        // a non-numeric value makes parseInt throw NumberFormatException.
        Properties props = ReadFileMgr.readProFile();
        String maxNumOfWall = props.getProperty("MAX_NUM_OF_WALL");
        if (maxNumOfWall == null || StringUtils.isEmpty(maxNumOfWall)) {
            maxNumOfWall = "15";
        }
        return Integer.parseInt(maxNumOfWall);
    }
}
