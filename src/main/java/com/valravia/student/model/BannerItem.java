/*
 * One carousel slide as the banner view sees it: getLink hands back url and getImageUrl hands back
 * pic_url, while title goes unused by both.
 */
package com.valravia.student.model;

import com.valravia.student.ui.viewsupport.CustomerBannerView;
import com.common.lib.model.BaseModel;

/**
 * 首页轮播图：图片地址与点击链接
 */
public class BannerItem implements BaseModel, CustomerBannerView.BaseBannerModel {

    public String title;
    public String pic_url;
    public String url;

    @Override
    public String getLink() {
        return url;
    }

    @Override
    public String getImageUrl() {
        return pic_url;
    }
}
