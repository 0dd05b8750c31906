/*
 * Four flags, false by default, telling which introduction or new-guest screens apply.
 */
package com.pelleza.hims.tv.api;

public class RedirectsInfo {

    public boolean isIntroductionVideo;
    public boolean isNewGuest;
    public boolean isIntroductionBenefits;
    public boolean isIntroductionWelcome;

    public RedirectsInfo(){}
}
