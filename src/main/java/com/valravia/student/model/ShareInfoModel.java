package com.valravia.student.model;

import java.io.Serializable;

/**
 * Share data of a course or teacher. The top-level fields are the default; each share_* block,
 * when present, overrides them for one platform.
 */
public class ShareInfoModel implements Serializable {
    public String title;
    public String url;
    public String img;
    public String content;

    public ShareItem share_pyq;
    public ShareItem share_weixin;
    public ShareItem share_weibo;
    public ShareItem share_qq;
    public ShareItem share_qzone;

    public static class ShareItem implements Serializable {
        public String title;
        public String url;
        public String img;
        public String content;
    }
}
