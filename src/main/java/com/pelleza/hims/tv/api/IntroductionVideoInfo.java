package com.pelleza.hims.tv.api;

public class IntroductionVideoInfo {
    public boolean isIntroductionVideo;
    public String introductionVideoUrl;
}
