/*
 * Stand-in for the Youzan shop SDK's share model, which no registry serves.
 */
package com.youzan.androidsdk.model.goods;

public class GoodsShareModel {

    private final String imgUrl;
    private final String link;
    private final String title;
    private final String desc;

    public GoodsShareModel(String imgUrl, String link, String title, String desc) {
        this.imgUrl = imgUrl;
        this.link = link;
        this.title = title;
        this.desc = desc;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getLink() {
        return link;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }
}
