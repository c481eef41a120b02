/*
 * A DataUnitDataSource variant that differs only by reporting the name "iweb".
 */
package com.misara.app.report.datasource;

public class IwebDataUnitDataSource extends DataUnitDataSource {
    public IwebDataUnitDataSource() {
    }

    @Override
    public String getDataSourceName() {
        return "iweb";
    }
}
