/*
 * Mutable bean holding a template id, a resource type and a list of ScheduledTask entries, with
 * equals, hashCode and toString all computed from those three fields through their getters. Two
 * instances are equal when each field is null on both sides or equal by its own equals. canEqual
 * lets a subclass refuse equality with this type, which keeps the relation symmetric.
 */
package com.huawei.clouddragon.reportframeworkservice.dto;

import java.util.List;

/**
 * 任务调度延迟配置信息
 */
public class ScheduledTaskDelayConfig {

	private String templateId;
	private String resourceType;
    private List<ScheduledTask> tasks;
   
	public String getTemplateId() {
		return templateId;
	}
	
	public String getResourceType() {
		return resourceType;
	}
	
    /**
     * Returns the stored list itself, so changes made through it alter this object's equality and
     * hash code.
     */
    public List<ScheduledTask> getTasks() {
		return tasks;
	}

	public void setTemplateId(String templateId) {
		this.templateId = templateId;
	}

	public void setResourceType(String resourceType) {
		this.resourceType = resourceType;
	}

	public void setTasks(List<ScheduledTask> tasks) {
		this.tasks = tasks;
	}
	
    
    @Override
	public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof ScheduledTaskDelayConfig)) return false;
        final ScheduledTaskDelayConfig other = (ScheduledTaskDelayConfig) o;
        // Asks the other object whether it accepts this one; a subclass that overrides canEqual
        // can return false here even though instanceof passed.
        if (!other.canEqual((Object) this)) return false;
        final Object this$templateId = this.getTemplateId();
        final Object other$templateId = other.getTemplateId();
        if (this$templateId == null ? other$templateId != null : !this$templateId.equals(other$templateId)) return false;
        final Object this$resourceType = this.getResourceType();
        final Object other$resourceType = other.getResourceType();
        if (this$resourceType == null ? other$resourceType != null : !this$resourceType.equals(other$resourceType)) return false;
        final Object this$tasks = this.getTasks();
        final Object other$tasks = other.getTasks();
        if (this$tasks == null ? other$tasks != null : !this$tasks.equals(other$tasks)) return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof ScheduledTaskDelayConfig;
    }

    
    public int hashCode() {
        final int PRIME = 59;
        // Starts at 1 and folds in each field as result*59+hash, using 43 for null; with all three
        // fields null this gives 102, then 6061, then 357642.
        int result = 1;
        final Object $templateId = this.getTemplateId();
        result = result * PRIME + ($templateId == null ? 43 : $templateId.hashCode());
        final Object $resourceType = this.getResourceType();
        result = result * PRIME + ($resourceType == null ? 43 : $resourceType.hashCode());
        final Object $tasks = this.getTasks();
        result = result * PRIME + ($tasks == null ? 43 : $tasks.hashCode());
        return result;
    }

    
    public String toString() {
        return "ScheduledTaskDelayConfig(templateId=" + this.getTemplateId() + ", resourceType=" + this.getResourceType() + ", tasks=" + this.getTasks() + ")";
    }
}
