/*
 * Stand-in for ShareSDK's Platform (vendor SDK): a share target known by its name
 * ("WechatMoments", "Wechat", "SinaWeibo", "QQ", "QZone"), and the parameters of one share.
 */
package cn.sharesdk.framework;

public class Platform {
    public static final int SHARE_WEBPAGE = 4;

    private final String mName;

    public Platform(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    /**
     * What one platform is asked to share.
     */
    public static class ShareParams {
        public int shareType;
        public String title;
        public String text;
        public String url;
        public String titleUrl;
        public String siteUrl;
        public String imageUrl;

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setTitleUrl(String titleUrl) {
            this.titleUrl = titleUrl;
        }

        public void setSiteUrl(String siteUrl) {
            this.siteUrl = siteUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }
    }
}
