/*
 * Maps a video info response into the player SDK's VideoInfo. toVideoInfo copies the video id,
 * duration, proxy and video type, and sets code to 1. It then adds an SDK URL entry for each of
 * low, high and superHD, but only when that quality exists with a non-empty url, and copies the ad
 * URLs when ads is present. videoDetail and its playInfo must be non-null, or the conversion
 * throws NullPointerException.
 */
package com.valravia.student.model;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.valravia.player.sdk.entity.PlayUrl;
import com.valravia.player.sdk.entity.VideoInfo;
import com.valravia.player.sdk.entity.VideoUrlBean;
import com.valravia.player.sdk.entity.VideoUrlResults;
import com.common.lib.model.BaseModel;

import java.io.Serializable;

public class VideoInfoResult implements BaseModel, Serializable {
    @JSONField(name = "video_info")
    public VideoDetail videoDetail;
    @JSONField(name = "video_type")
    public int         videoType;
    /**
     * Starts at 1, which stays when the JSON has no proxy key.
     */
    public int         proxy = 1;
    public AdInfo      ads;

    public VideoInfo toVideoInfo() {
        VideoInfo videoInfo = new VideoInfo();
        videoInfo.videoid = videoDetail.videoId;
        videoInfo.totalseconds = getDuration();
        videoInfo.code = 1;
        videoInfo.proxy = proxy;
        videoInfo.videoType = videoType;
        // media is always set, but its quality entries stay unset when skipped.
        videoInfo.media = new VideoUrlResults();
        // For example, a null low entry or one with an empty url is skipped; a url such as "a.mp4"
        // becomes play_url.main_url.
        if (videoDetail.playInfo.low != null && !TextUtils.isEmpty(videoDetail.playInfo.low.url)) {
            videoInfo.media.low = new VideoUrlBean();
            videoInfo.media.low.play_url = new PlayUrl();
            videoInfo.media.low.play_url.main_url = videoDetail.playInfo.low.url;
        }
        if (videoDetail.playInfo.high != null && !TextUtils.isEmpty(videoDetail.playInfo.high.url)) {
            videoInfo.media.high = new VideoUrlBean();
            videoInfo.media.high.play_url = new PlayUrl();
            videoInfo.media.high.play_url.main_url = videoDetail.playInfo.high.url;
        }
        if (videoDetail.playInfo.superHD != null && !TextUtils.isEmpty(videoDetail.playInfo.superHD.url)) {
            videoInfo.media.superHD = new VideoUrlBean();
            videoInfo.media.superHD.play_url = new PlayUrl();
            videoInfo.media.superHD.play_url.main_url = videoDetail.playInfo.superHD.url;
        }
        if(ads!=null){
            // Fully qualified because the nested AdInfo here shares the name; null begin or end
            // URLs are copied as they are.
            videoInfo.ads = new com.valravia.player.sdk.entity.AdInfo();
            videoInfo.ads.begin_url = ads.beginUrl;
            videoInfo.ads.end_url = ads.endUrl;
        }
        return videoInfo;
    }

    /**
     * A NullPointerException from a null videoDetail is caught, printed and turned into a duration
     * of 0.
     */
    private int getDuration() {
        try {
            return videoDetail.duration;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static class VideoDetail implements Serializable {
        @JSONField(name = "video_id")
        public String videoId;
        public int     duration;
        @JSONField(name = "play_info")
        public PlayInfo playInfo;
        @JSONField(name = "init_pic")
        public String   picture;

    }

    public static class UrlBean implements Serializable {
        public String url;
        public String definition;
        public long   size;
    }

    public static class PlayInfo implements Serializable {
        public UrlBean high;
        public UrlBean low;
        public UrlBean superHD;
    }

    public static class AdInfo implements Serializable {
        @JSONField(name = "begin_url")
        public String beginUrl;
        @JSONField(name = "end_url")
        public String endUrl;
    }
}
