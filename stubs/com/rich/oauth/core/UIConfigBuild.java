// Stand-in for the carrier one-key login SDK com.rich.oauth (not served): the look of the auth
// page as the app configures it (setters through Builder, read by rich.LoginAuthManager).
// Offsets left at -1 are unset.
package com.rich.oauth.core;

import android.view.View;

import com.rich.oauth.util.AuthConstants;

public class UIConfigBuild {

    View contentView;
    int statusBarBgColor;
    boolean statusBarTextColor;
    boolean fitsSystemWindows = true;
    int numberColor = 0xFF000000;
    int numberSize = 18;
    boolean numberBold;
    int numberOffsetX;
    int numFieldOffsetY = -1;
    int numFieldOffsetY_B = -1;
    int loginBtnBg = android.R.drawable.btn_default;
    String loginBtnText = "";
    int loginBtnTextSize = 15;
    boolean loginBtnTextBold;
    int loginButtonWidth = -1;
    int loginButtonHight = 45;
    int loginBtnTextColor = 0xFFFFFFFF;
    int logBtnOffsetY = -1;
    int logBtnOffsetY_B = -1;
    int logBtnMarginLeft;
    int logBtnMarginRight;
    boolean protocolSelected;
    String unCheckedWay = AuthConstants.AUTHUNCHECKWAY_TOAST;
    String checkTipText = "";
    String protocolName;
    String protocolUrl;
    String secondProtocolName;
    String secondProtocolUrl;
    String thirdProtocolName;
    String thirdProtocolUrl;
    String privacyContentText = "";
    boolean privacyBookSymbol;
    int privacyColor = 0xFF0000FF;
    int privacyOtherTextColor = 0xFF666666;
    int privacyOffsetY = -1;
    int privacyOffsetY_B = -1;
    int privacyMarginLeft;
    int privacyMarginRight;
    int privacyTextSize = 12;
    int clauseBaseColor = 0xFF666666;
    int clauseColor = 0xFF0000FF;
    boolean gravityCenter;
    int checkBoxLocation;
    int checkBoxImageWidth = 16;
    int checkBoxImageHeight = 16;
    int privacyNavBgColor;
    int privacyNavTextColor;
    int privacyNavTextSize = 15;
    int privacyNavClauseLayoutResID = -1;
    boolean authPageWindowMode;
    int authPageWindowWith;
    int authPageWindowHight;
    int authPageWindowOffsetX;
    int authPageWindowOffsetY;
    int authPageWindowThemeId;
    int authPageWindowBottom;
    boolean backButton = true;
    boolean autoClosAuthPage = true;
    int appLanguageType;
    String authPageActIn_authPagein;
    String authPageActIn_lastPageOut;
    String authPageActOut_authPageOut;
    String authPageActOut_nextPagein;

    public View getContentView() { return contentView; }
    public int getStatusBarBgColor() { return statusBarBgColor; }
    public boolean getStatusBarTextColor() { return statusBarTextColor; }
    public boolean getFitsSystemWindows() { return fitsSystemWindows; }
    public int getNumberColor() { return numberColor; }
    public int getNumberSize() { return numberSize; }
    public boolean getNumberBold() { return numberBold; }
    public int getNumberOffsetX() { return numberOffsetX; }
    public int getNumFieldOffsetY() { return numFieldOffsetY; }
    public int getNumFieldOffsetY_B() { return numFieldOffsetY_B; }
    public int getLoginBtnBg() { return loginBtnBg; }
    public String getLoginBtnText() { return loginBtnText; }
    public int getLoginBtnTextSize() { return loginBtnTextSize; }
    public boolean isLoginbtnTextBold() { return loginBtnTextBold; }
    public int getLoginButtonWidth() { return loginButtonWidth; }
    public int getLoginButtonHight() { return loginButtonHight; }
    public int getLoginBtnTextColor() { return loginBtnTextColor; }
    public int getLogBtnOffsetY() { return logBtnOffsetY; }
    public int getLogBtnOffsetY_B() { return logBtnOffsetY_B; }
    public int getLogBtnMarginLeft() { return logBtnMarginLeft; }
    public int getLogBtnMarginRight() { return logBtnMarginRight; }
    public boolean isProtocolSeleted() { return protocolSelected; }
    public String getUnCheckedWay() { return unCheckedWay; }
    public String getCheckTipText() { return checkTipText; }
    public String getProtocolName() { return protocolName; }
    public String getProtocolUrl() { return protocolUrl; }
    public String getSecondProtocolName() { return secondProtocolName; }
    public String getSecondProtocolUrl() { return secondProtocolUrl; }
    public String getThirdProtocolName() { return thirdProtocolName; }
    public String getThirdProtocolUrl() { return thirdProtocolUrl; }
    public String getPrivacyContentText() { return privacyContentText; }
    public boolean getPrivacyBookSymbol() { return privacyBookSymbol; }
    public int getPrivacyColor() { return privacyColor; }
    public int getPrivacyOtherTextColor() { return privacyOtherTextColor; }
    public int getPrivacyOffsetY() { return privacyOffsetY; }
    public int getPrivacyOffsetY_B() { return privacyOffsetY_B; }
    public int getPrivacyMarginLeft() { return privacyMarginLeft; }
    public int getPrivacyMarginRight() { return privacyMarginRight; }
    public int getPrivacyTextSize() { return privacyTextSize; }
    public int getClauseBaseColor() { return clauseBaseColor; }
    public int getClauseColor() { return clauseColor; }
    public boolean isGravityCenter() { return gravityCenter; }
    public int getCheckBoxLocation() { return checkBoxLocation; }
    public int getCheckBoxImageWidth() { return checkBoxImageWidth; }
    public int getCheckBoxImageHeight() { return checkBoxImageHeight; }
    public int getPrivacyNavBgColor() { return privacyNavBgColor; }
    public int getPrivacyNavTextColor() { return privacyNavTextColor; }
    public int getPrivacyNavTextSize() { return privacyNavTextSize; }
    public int getPrivacyNavClauseLayoutResID() { return privacyNavClauseLayoutResID; }
    public boolean getAuthPageWindowMode() { return authPageWindowMode; }
    public int getAuthPageWindowWith() { return authPageWindowWith; }
    public int getAuthPageWindowHight() { return authPageWindowHight; }
    public int getAuthPageWindowOffsetX() { return authPageWindowOffsetX; }
    public int getAuthPageWindowOffsetY() { return authPageWindowOffsetY; }
    public int getAuthPageWindowThemeId() { return authPageWindowThemeId; }
    /** Set as a distance from the bottom (int); a page with a non-zero distance sits at the bottom. */
    public boolean getAuthPageWindowBottom() { return authPageWindowBottom != 0; }
    public boolean getBackButton() { return backButton; }
    public int getAppLanguageType() { return appLanguageType; }
    public String getAuthPageActIn_authPagein() { return authPageActIn_authPagein; }
    public String getAuthPageActIn_lastPageOut() { return authPageActIn_lastPageOut; }
    public String getAuthPageActOut_authPageOut() { return authPageActOut_authPageOut; }
    public String getAuthPageActOut_nextPagein() { return authPageActOut_nextPagein; }
    /** The SDK keeps no listener of its own: check changes reach the app's TokenCallback. */
    public Object getCheckedChangeListener() { return null; }

    boolean isAutoClosAuthPage() { return autoClosAuthPage; }

    public static class Builder {
        private final UIConfigBuild c = new UIConfigBuild();

        public Builder setAuthContentView(View v) { c.contentView = v; return this; }
        public Builder setStatusBar(int color, boolean darkText) { c.statusBarBgColor = color; c.statusBarTextColor = darkText; return this; }
        public Builder setFitsSystemWindows(boolean fits) { c.fitsSystemWindows = fits; return this; }
        public Builder setNumberColor(int color) { c.numberColor = color; return this; }
        public Builder setNumberSize(int size, boolean bold) { c.numberSize = size; c.numberBold = bold; return this; }
        public Builder setNumberOffsetX(int x) { c.numberOffsetX = x; return this; }
        public Builder setNumFieldOffsetY(int y) { c.numFieldOffsetY = y; return this; }
        public Builder setLoginBtnBg(int resId) { c.loginBtnBg = resId; return this; }
        public Builder setLoginBtnText(String text) { c.loginBtnText = text; return this; }
        public Builder setLoginBtnTextSize(int size) { c.loginBtnTextSize = size; return this; }
        public Builder setLoginBtnTextBold(boolean bold) { c.loginBtnTextBold = bold; return this; }
        public Builder setLoginBtnWidth(int width) { c.loginButtonWidth = width; return this; }
        public Builder setLoginBtnHight(int height) { c.loginButtonHight = height; return this; }
        public Builder setLoginBtnTextColor(int color) { c.loginBtnTextColor = color; return this; }
        public Builder setLogBtnOffsetY(int y) { c.logBtnOffsetY = y; return this; }
        public Builder setLogBtnMarginLeft(int m) { c.logBtnMarginLeft = m; return this; }
        public Builder setLogBtnMarginRight(int m) { c.logBtnMarginRight = m; return this; }
        public Builder setProtocolSelected(boolean selected) { c.protocolSelected = selected; return this; }
        public Builder setUnCheckWay(String way) { c.unCheckedWay = way; return this; }
        public Builder setCheckTipText(String text) { c.checkTipText = text; return this; }
        public Builder setProtocol(String name, String url) { c.protocolName = name; c.protocolUrl = url; return this; }
        public Builder setSecondProtocol(String name, String url) { c.secondProtocolName = name; c.secondProtocolUrl = url; return this; }
        public Builder setPrivacyContentText(String text) { c.privacyContentText = text; return this; }
        public Builder setPrivacyBookSymbol(boolean symbol) { c.privacyBookSymbol = symbol; return this; }
        public Builder setPrivacyColor(int operatorColor, int otherColor) { c.privacyColor = operatorColor; c.privacyOtherTextColor = otherColor; return this; }
        public Builder setPrivacyOffsetY(int y) { c.privacyOffsetY = y; return this; }
        public Builder setPrivacyOffsetY_B(int y) { c.privacyOffsetY_B = y; return this; }
        public Builder setPrivacyMarginLeft(int m) { c.privacyMarginLeft = m; return this; }
        public Builder setPrivacyMarginRight(int m) { c.privacyMarginRight = m; return this; }
        public Builder setPrivacyTextSize(int size) { c.privacyTextSize = size; return this; }
        public Builder setClauseBaseColor(int color) { c.clauseBaseColor = color; return this; }
        public Builder setClauseColor(int color) { c.clauseColor = color; return this; }
        public Builder setIsGravityCenter(boolean center) { c.gravityCenter = center; return this; }
        public Builder setCheckBoxLocation(int location) { c.checkBoxLocation = location; return this; }
        public Builder setCheckBoxImageWidth(int width) { c.checkBoxImageWidth = width; return this; }
        public Builder setCheckBoxImageheight(int height) { c.checkBoxImageHeight = height; return this; }
        public Builder setPrivacyNavBgColor(int color) { c.privacyNavBgColor = color; return this; }
        public Builder setPrivacyNavTextColor(int color) { c.privacyNavTextColor = color; return this; }
        public Builder setPrivacyNavTextSize(int size) { c.privacyNavTextSize = size; return this; }
        public Builder setPrivacyNavReturnBackClauseLayoutResID(int resId) { c.privacyNavClauseLayoutResID = resId; return this; }
        public Builder setAuthPageWindowMode(boolean window) { c.authPageWindowMode = window; return this; }
        public Builder setAuthPageWindowWith(int width) { c.authPageWindowWith = width; return this; }
        public Builder setAuthPageWindowHight(int height) { c.authPageWindowHight = height; return this; }
        public Builder setAuthPageWindowOffsetX(int x) { c.authPageWindowOffsetX = x; return this; }
        public Builder setAuthPageWindowOffsetY(int y) { c.authPageWindowOffsetY = y; return this; }
        public Builder setAuthPageWindowThemeId(int themeId) { c.authPageWindowThemeId = themeId; return this; }
        public Builder setAuthPageWindowBottom(int bottom) { c.authPageWindowBottom = bottom; return this; }
        public Builder setBackButton(boolean back) { c.backButton = back; return this; }
        public Builder setAutoClosAuthPage(boolean autoClose) { c.autoClosAuthPage = autoClose; return this; }
        public Builder setAppLanguageType(int type) { c.appLanguageType = type; return this; }

        public UIConfigBuild build() {
            return c;
        }
    }
}
