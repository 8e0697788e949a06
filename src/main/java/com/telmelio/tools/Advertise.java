package com.telmelio.tools;

/***
 * @Description 类描述：广告（欢迎页 / 首页轮播），JSON 键 imgFid、linkUrl
 */
public class Advertise {

    private String imgFid;
    private String linkUrl;

    public String getImgFid() {
        return imgFid;
    }

    public void setImgFid(String imgFid) {
        this.imgFid = imgFid;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }
}
