package com.misara.app.report.model.historydata;

import com.fasterxml.jackson.databind.JsonNode;

import lombok.Getter;
import lombok.Setter;

import java.util.List;

/**
 * 微波链路信息查询回复
 */
@Getter
@Setter
public class MicrowavelinkInfoRsp {
    /**
     * 时间
     */
    private String date;

    /**
     * 微波链路信息数据
     */
    private List<Object> data;

    /**
     * 返回前台数据
     */
    private JsonNode jsonObject;
}
