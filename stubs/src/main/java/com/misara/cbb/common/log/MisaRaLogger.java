/*
 * Stand-in for the platform's run logger: writes through slf4j, with {} placeholders, as the
 * platform logger OssLog does. It is also a com.huawei.bsp.log.Logger, as which one caller holds it.
 */
package com.misara.cbb.common.log;

import com.huawei.bsp.log.OssLog;

public class MisaRaLogger extends OssLog {
    MisaRaLogger(String name) {
        super(name);
    }
}
