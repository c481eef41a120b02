/*
 * Issues new instance IDs for the dashlets on a wall: for each requested dashlet it creates the
 * requested number of random UUID strings. The set from getAllInstances is read once and grows as
 * IDs are issued, so no ID repeats an ID known to the mapper at read time or one issued earlier in
 * the same request. The IDs are only returned, and nothing is written through the mapper here.
 */
package com.misara.srv.dashboard.service.impl;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.clouddragon.reportframeworkservice.dao.AbstractDao;
import com.huawei.clouddragon.utrafficreportservice.model.DashletReq;
import com.huawei.clouddragon.utrafficreportservice.model.DashletRsp;
import com.huawei.clouddragon.utrafficreportservice.model.InstanceReq;
import com.huawei.clouddragon.utrafficreportservice.model.InstanceRsp;
import com.misara.cbb.common.log.MisaRaLogger;
import com.misara.cbb.common.log.MisaRaLoggerFactory;
import com.misara.cbb.common.util.JsonUtil;
import com.misara.srv.dashboard.mapper.InstanceMapper;
import com.misara.srv.dashboard.service.inf.IInstanceService;

import java.util.ArrayList;
import java.util.Set;
import java.util.UUID;

import org.springframework.stereotype.Service;

@Service
public class InstanceService extends AbstractDao implements IInstanceService {
    // 仪表板日志记录器
    protected static final MisaRaLogger LOGGER = MisaRaLoggerFactory.getLogger(InstanceService.class);

    @Override
    public InstanceRsp createMultiIntance(InstanceReq req) throws ServiceException {
        InstanceMapper mapper = getMapper(InstanceMapper.class);
        // Entries are added to this set below, so the mapper must return a modifiable set.
        Set<String> allExistInstance = mapper.getAllInstances();
        LOGGER.warn("[Commoninfo]: allExistInstance {}", JsonUtil.toJson(allExistInstance));

        InstanceRsp instanceRsp = new InstanceRsp();
        instanceRsp.setWallId(req.getWallId());

        // 为每个dashlet请求生成指定数量的实例ID
        for (DashletReq dashletReq : req.getDashletInfo()) {
            DashletRsp dashletRsp = new DashletRsp();
            // The entry is added to the response first and filled in afterwards through the same
            // object.
            instanceRsp.getDashletInfo().add(dashletRsp);

            dashletRsp.setDashletId(dashletReq.getDashletId());
            // The count sets the list's capacity; zero gives an empty list and a negative count
            // makes ArrayList throw IllegalArgumentException.
            dashletRsp.setInstances(new ArrayList<>(dashletReq.getCount()));
            // 实例ID：UUID()
            for (int index = 0; index < dashletReq.getCount(); index++) {
                String dashletUUID = createDashletUUID(allExistInstance);
                dashletRsp.getInstances().add(dashletUUID);
                LOGGER.warn("[Commoninfo]: new dashletUUID {}", dashletUUID);
                // Recording the new ID keeps later iterations, including those for other dashlets,
                // from issuing it again.
                allExistInstance.add(dashletUUID);
            }
        }
        return instanceRsp;
    }

    /**
     * 生成不与已有实例重复的UUID
     *
     * @return 新的实例ID
     */
    private String createDashletUUID(Set<String> allExistInstance) {
        String dashletUUID;
        // Draws again until an ID outside the set appears, which with random UUIDs almost always
        // takes one attempt.
        do {
            dashletUUID = createUUID();
        } while (allExistInstance.contains(dashletUUID));

        return dashletUUID;
    }

    private String createUUID() {
        return UUID.randomUUID().toString();
    }
}
