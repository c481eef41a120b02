/*
 * Makes sure the needZip column exists on the configured data source, retrying in the background
 * until that succeeds. If the column is absent, it is added; if present, its default is reset to
 * false. init submits one InitThread to a single-thread executor and returns without waiting.
 * InitThread calls initSQL every 5 s until it returns true. Set dataSource and mapper before init,
 * because initSQL reads both on the worker thread.
 */
package com.misara.app.report.handler.autoexporttask.service.impl;

import com.huawei.bsp.mybatis.session.MapperManager;
import com.misara.app.report.handler.autoexporttask.db.AutoExportTaskMapper;
import com.misara.cbb.common.log.MisaRaLogger;
import com.misara.cbb.common.log.MisaRaLoggerFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AutoInitTable {

    private static final MisaRaLogger LOGGER = MisaRaLoggerFactory.getLogger(AutoInitTable.class);

    public String dataSource;
    public MapperManager mapper;

    /**
     * inittable
     */
    public void init() {
        //开启新线程执行初始化SQL操作
        ExecutorService es = new ThreadPoolExecutor(
                1, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>());
        es.execute(new InitThread());
        // shutdown still lets the submitted task run to completion, but accepts no further tasks,
        // and the worker thread ends once that task finishes.
        es.shutdown();

    }

    /**
     * Returns false when no mapper is obtained or any exception is thrown, which makes InitThread
     * retry. Returns true once either branch completes.
     */
    public boolean initSQL() {
        try {
            // If mapper was never set, this call throws, the catch returns false, and the worker
            // keeps retrying every 5 s.
            AutoExportTaskMapper sqlMapper = mapper.getMapper(AutoExportTaskMapper.class, dataSource);

            if (sqlMapper == null) {
                LOGGER.warn("AutoInitTable get sqlMapper fail.");
                return false;
            }

            //查询needZip是否存在
            long count = sqlMapper.getNeedZipExists();
            if (0 == count) {
                //插入needZip 字段
                sqlMapper.addNeedZip();
                LOGGER.warn("add needZip success.");
            } else {
                LOGGER.warn("column needZip already exists.");
                //将无效default改成有效的导出结果压缩flag default---false
                sqlMapper.needZipDefaultFalse();
            }
        } catch (Exception e) {
            LOGGER.warn("initSQL Exception. {}", e);
            return false;
        }
        return true;
    }

    /**
     * 循环执行initSQL直到成功
     */
    public class InitThread implements Runnable {

        @Override
        public void run() {

            int sleemTime = 5000;
            while (true) {
                try {
                    // There is no attempt limit: the loop ends only when initSQL returns true.
                    if (!initSQL()) {
                        Thread.sleep(sleemTime);
                        continue;
                    }
                    return;
                } catch (InterruptedException ie) {
                    // An interrupt during sleep is logged and the loop carries on, so interrupting
                    // the worker does not stop it.
                    LOGGER.warn("time error : {}", ie);
                }
            }
        }
    }

    public String getDataSource() {
        return dataSource;
    }

    public MapperManager getMapper() {
        return mapper;
    }

    public void setDataSource(String dataSource) {
        this.dataSource = dataSource;
    }

    public void setMapper(MapperManager mapper) {
        this.mapper = mapper;
    }

}
