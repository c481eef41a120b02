package com.misara.website.app.report.service.common;

import lombok.Data;

/**
 * One third-party system from verifyInfo.json: the user and address used to ask it for a token,
 * and the address the browser is sent on to.
 */
@Data
public class ThirdSystem {
    private String user;
    private String url;
    private String redirectURL;
}
