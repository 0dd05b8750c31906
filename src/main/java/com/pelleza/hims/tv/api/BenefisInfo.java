/*
 * Data holder pairing a remote image and benefits content with a flag for introduction benefits.
 */
package com.pelleza.hims.tv.api;

public class BenefisInfo {
    public static class Remote {
        public String image;
    }
    public static class Benefits {
        public String content;
    }
    public Remote remote;
    public Benefits benefits;
    public boolean isIntroductionBenefits;
}
