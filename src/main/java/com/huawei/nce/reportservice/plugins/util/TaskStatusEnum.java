/*
 * Export task states, each with a numeric id that TaskUtil stores and a description. getTaskEnum
 * maps an id back to its constant.
 */
package com.huawei.nce.reportservice.plugins.util;

/**
 *task status枚举类型
 */
public enum TaskStatusEnum {

    /**
     * task 初始化
     */
    INIT(0, "初始化"),

    /**
     * 导出中
     */
    RUNNING(1, "导出中"),

    /**
     * 导出成功
     */
    FINISHED(2, "导出成功"),

    /**
     * 导出失败
     */
    FAILED(3, "导出失败");

    /**
     * 状态
     */
    private int id;
    /**
     * 描述
     */
    private String desc;

    /**
     * Searches the four constants one by one; an id outside 0 to 3 returns null.
     */
    public static TaskStatusEnum getTaskEnum(int id) {
        for (TaskStatusEnum statusEnum : TaskStatusEnum.values()) {
            if (statusEnum.id == id) {
                return statusEnum;
            }
        }
        return null;
    }

    TaskStatusEnum(int id, String desc) {
        this.id = id;
        this.desc = desc;
    }

    public int getId() {
        return id;
    }

    public String getDesc() {
        return desc;
    }
}
