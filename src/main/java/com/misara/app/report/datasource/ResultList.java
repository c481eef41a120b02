/*
 * Gives a list of SingleThreshold its own named, serializable type, adding no behaviour of its
 * own.
 */
package com.misara.app.report.datasource;

import com.misara.cbb.pubbean.threshold.SingleThreshold;

import java.util.ArrayList;

public class ResultList extends ArrayList<SingleThreshold>
{

    private static final long serialVersionUID = 787692412647915583L;

}
