/*
 * Builds a session referrer from request parameters. The ref_t parameter picks a builder, and the
 * ref_c parameter becomes the referrer's detail. Builders are kept in a static sandboxed list that
 * registerReferrerBuilder adds to.
 */
package com.fr.stable.web.referrer;

import com.fr.module.tool.ActivatorToolBox;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class SessionReferrerFactory {
    private final static List<SessionReferrerBuilder> BUILDERS = ActivatorToolBox.sandbox(new ArrayList<SessionReferrerBuilder>(),
            new SessionReferrerBuilder[0]);

    private SessionReferrerFactory() {
    }

    /**
     * 以当前请求地址为参数,创建SessionReferrer的方法
     *
     * @param req 当前地址请求
     * @return 返回SessionReferrer
     */
    public static SessionReferrer createReferrer(HttpServletRequest req) {
        SessionReferrer referrer = null;
        String type = req.getParameter(ReferrerConstants.TYPE);
        assert BUILDERS != null;
        // The loop checks every builder and never breaks early. If several builders match, the
        // last match in registration order wins.
        for (SessionReferrerBuilder builder : BUILDERS) {
            if (builder.match(type)) {
                referrer = builder.build();
            }
        }
        // If nothing matches, ref_t is absent, or the chosen builder returns null, the unknown
        // referrer is used, so the result is never null.
        if (referrer == null) {
            // 未知referrer
            referrer = new UnknownSessionReferrer.Builder().build();
        }
        // The detail is set whichever builder was chosen, and it is null when the request has no
        // ref_c.
        referrer.setDetail(req.getParameter(ReferrerConstants.DETAIL));
        return referrer;
    }

    /**
     * 注册插件中存在的referrer builder
     *
     * @param builder builder
     */
    public static void registerReferrerBuilder(SessionReferrerBuilder builder) {
        if (BUILDERS != null) {
            BUILDERS.add(builder);
        }
    }
}
