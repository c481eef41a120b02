/*
 * Stand-in for the token helper's REST adapter: the same GET, POST and PUT calls as the platform's
 * RestAdapter, sent through the backend proxy that it wraps.
 */
package com.huawei.cloudsop.common.tokenhelper.util.rpc;

import com.huawei.bsp.biz.rest.RestfulBackendProxy;

public class RestAdapter extends com.huawei.bsp.biz.rest.RestAdapter {
    public RestAdapter(RestfulBackendProxy restful) {
        super(restful);
    }
}
