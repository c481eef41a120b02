/*
 * Database name that the dao AbstractDao passes on every mapper lookup.
 */
package com.huawei.clouddragon.reportframeworkservice.dao;

public class DBConstant {
  public static final String DB_NAME = "reportframeworkdb";
}
