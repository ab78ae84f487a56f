/*
 * Drives the carrier login flow through three entry points. Each builds a RequestClient, wraps the
 * caller's ModelCallback in a ResultCallback that maps the reply's resultCode to a success or a
 * JsonBuildUtil failure string, and runs a task on TaskExecutor. getAccessCode and preLogin only
 * start AccessCodeTask or PreLoginTask with the app id and secret from an InitBean.AppInfo.
 * startAuth first translates a UIConfigBuild into an AuthPage.Builder, builds it into the client's
 * authPage and then starts AuthTask. preLogin and startAuth replace the shared requestClient field
 * on each call, and every result callback passes 2 as its second argument.
 */
package rich;

import android.content.Context;
import android.text.TextUtils;

import com.rich.oauth.callback.ModelCallback;
import com.rich.oauth.core.Carrier;
import com.rich.oauth.core.UIConfigBuild;
import com.rich.oauth.util.AuthConstants;
import com.rich.oauth.util.JsonBuildUtil;
import com.rich.oauth.util.RichLogUtil;

import java.util.regex.Pattern;

import org.json.JSONObject;

public class LoginAuthManager {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    public static volatile LoginAuthManager instance;
    /**
     * Holds the client from the latest preLogin or startAuth call, and each of those calls
     * replaces it.
     */
    public RequestClient requestClient;
    /**
     * startAuth sets this to the same AuthPage.Builder object it fills, so writes through
     * pageConfig and through the local builder land on one object.
     */
    public AuthPage.Builder pageConfig = null;

    /**
     * Creates the single instance lazily; the second null check inside the lock stops two threads
     * that both passed the first check from each creating one.
     */
    public static LoginAuthManager getInstance() {
        if (instance == null) {
            synchronized (LoginAuthManager.class) {
                if (instance == null) {
                    instance = new LoginAuthManager();
                }
            }
        }
        return instance;
    }

    public void getAccessCode(Context context, ModelCallback callback, InitBean.AppInfo appInfo) {
        // This client is built from the application context and shadows the requestClient field,
        // so the field is left unchanged by this method.
        RequestClient requestClient = RequestClient.create(context.getApplicationContext());

        ResultCallback resultCallback = new ResultCallback() {
            @Override
            public void onResult(int code, JSONObject json) {
                // A null json is reported as a failure, as in preLogin.
                if (json == null) {
                    callback.onGetAccessCodeFailureResult(JsonBuildUtil.getJsonString(55552, "移动取号接口json为空"), 2);
                    return;
                }
                // A successful reply hands only the token string to the caller, while a failure
                // wraps resultCode and resultDesc through JsonBuildUtil.
                int resultCode = json.optInt("resultCode");
                String token = json.optString("token");
                if (resultCode == Carrier.SUCCESS) {
                    callback.onGetAccessCodeSuccessResult(token, 2);
                } else {
                    String msg = json.optString("resultDesc");
                    callback.onGetAccessCodeFailureResult(JsonBuildUtil.getJsonString(resultCode, msg), 2);
                }
            }
        };
        RequestTask task = requestClient.newTask(resultCallback);

        // Each entry point tags its task with its own SDKRequestCode: -1 here and in startAuth,
        // 8000 in preLogin.
        task.putInt("SDKRequestCode", -1);
        TaskExecutor.execute(new AccessCodeTask(
                requestClient,
                requestClient.context,
                task,
                task,
                appInfo.appId,
                appInfo.appSecret, resultCallback));

    }

    public void preLogin(Context context, ModelCallback callback, InitBean.AppInfo appInfo) {

        // A null callback ends the call before any client is created or task started.
        if (callback == null) {
            return;
        }
        // The context is used as passed rather than as its application context, and the client is
        // stored in the shared field.
        requestClient = RequestClient.create(context);

        ResultCallback resultCallback = new ResultCallback() {
            @Override
            public void onResult(int code, JSONObject json) {
                if (json!=null){
                    // Success returns the whole reply JSON as a string, while codes 200005 and
                    // 200022 get fixed messages in place of the reply's resultDesc.
                    int resultCode = json.optInt("resultCode");
                    if (resultCode == Carrier.SUCCESS) {
                        callback.onPreLoginSuccessResult(json.toString(), 2);
                    } else if (resultCode == 200005) {
                        callback.onPreLoginFailuresResult(JsonBuildUtil.getJsonString(resultCode, "用户未授权（READ_PHONE_STATE）"), 2);
                    } else if (resultCode == 200022) {
                        callback.onPreLoginFailuresResult(JsonBuildUtil.getJsonString(resultCode, "无网络"), 2);
                    } else {
                        String msg = json.optString("resultDesc");
                        callback.onPreLoginFailuresResult(JsonBuildUtil.getJsonString(resultCode, msg), 2);
                    }
                }else {
                    callback.onPreLoginFailuresResult(JsonBuildUtil.getJsonString(55552, "移动预登陆接口json为空"), 2);
                }
            }
        };
        RequestTask task = requestClient.newTask(resultCallback);


        task.putInt("SDKRequestCode", 8000);
        TaskExecutor.execute(new PreLoginTask(
                requestClient,
                requestClient.context,
                task,
                task,
                appInfo.appId,
                appInfo.appSecret, resultCallback));
    }

    //配置并拉起授权页
    public void startAuth(Context context, ModelCallback callback, InitBean.AppInfo appInfo, UIConfigBuild uiConfigBuild) {

        String loginBtnBgDraw;
        // A null callback ends the call before any page is configured.
        if (callback == null) {
            return;
        }
        // A null UIConfigBuild falls back to the Builder's defaults, so every uiConfig getter
        // below has an object to read from.
        final UIConfigBuild uiConfig = uiConfigBuild == null ? new UIConfigBuild.Builder().build() : uiConfigBuild;

        //获取SDK请求类

        requestClient = RequestClient.create(context.getApplicationContext());
        // Event type 200087 is logged as entering the auth page, and any other type is logged as
        // not entering it.
        requestClient.pageEventListener = new PageEventListener() {
            public void onPageEvent(String eventType, JSONObject eventJSon) {
                if (eventType.equals("200087")) {
                    RichLogUtil.d("initSDK", "page in---------------");
                } else {
                    RichLogUtil.d("initSDK", "移动未进入授权页面");
                }
            }
        };
        AuthPage.Builder builder = new AuthPage.Builder();

        //自定义view
        builder.contentView = uiConfig.getContentView();
        builder.layoutResId = -1;


        //自定义状态栏颜色
        builder.statusBarColor = uiConfig.getStatusBarBgColor();
        builder.statusBarTextColor = uiConfig.getStatusBarTextColor();


        //手机号码字体大小,当且仅当值大于8时自定义生效
        int size = uiConfig.getNumberSize();
        // The bold flag is applied only together with the size, so a size of 8 or less also drops
        // the bold setting.
        boolean bold = uiConfig.getNumberBold();
        if (size > 8) {
            builder.numberSize = size;
            builder.numberBold = bold;
        }
        //手机号码字体颜色
        builder.numberColor = uiConfig.getNumberColor();
        //手机号码布局X轴偏移
        builder.numberOffsetX = uiConfig.getNumberOffsetX();
        builder.fitsSystemWindows = uiConfig.getFitsSystemWindows();


        // From here on, pageConfig and builder name the same object, so the mixed use of both
        // names below configures one page.
        this.pageConfig = builder;
        //手机号码Y轴偏移
        if (uiConfig.getNumFieldOffsetY() != -1) {
            // An offset of -1 means unset, and top and bottom offsets exclude each other. The
            // bottom check runs second, so setting both keeps only the bottom one: top 120 and
            // bottom 60 end as numberOffsetY 0 and numberOffsetYBottom 60.
            this.pageConfig.numberOffsetY = uiConfig.getNumFieldOffsetY();
            this.pageConfig.numberOffsetYBottom = 0;
        }
        //手机号码相对底部Y轴偏移
        if (uiConfig.getNumFieldOffsetY_B() != -1) {
            this.pageConfig.numberOffsetYBottom = uiConfig.getNumFieldOffsetY_B();
            this.pageConfig.numberOffsetY = 0;
        }

        // getResourceEntryName turns the button background resource id into its entry name, which
        // is what the page config stores. An id with no matching resource makes it throw
        // Resources.NotFoundException.
        loginBtnBgDraw = context.getResources().getResourceEntryName(uiConfig.getLoginBtnBg());
        this.pageConfig.privacyNavTextColor = uiConfig.getPrivacyNavTextColor();
        this.pageConfig.privacyNavBgColor = uiConfig.getPrivacyNavBgColor();
        this.pageConfig.privacyNavTextSize = uiConfig.getPrivacyNavTextSize();
        this.pageConfig.privacyNavLayoutResId = uiConfig.getPrivacyNavClauseLayoutResID();
        //导航栏返回键id
        this.pageConfig.navReturnId = "returnId";

        String txtLogin = uiConfig.getLoginBtnText();

        // The pattern matches strings made only of whitespace. The button text therefore replaces
        // the default only when it has a visible character: "  " keeps the default, while "Login"
        // sets it and clears defaultLoginBtnText.
        if (!TextUtils.isEmpty(txtLogin) && !Pattern.compile("^\\s*\\n*$").matcher(txtLogin).matches()) {
            this.pageConfig.loginBtnText = txtLogin;
            this.pageConfig.defaultLoginBtnText = false;
        }

        this.pageConfig.loginBtnTextColor = uiConfig.getLoginBtnTextColor();
        //登录按钮背景
        this.pageConfig.loginBtnBgName = loginBtnBgDraw;
        // This reads the same getter as the block above, so it gives the same result.
        String loginName = uiConfig.getLoginBtnText();

        if (!TextUtils.isEmpty(loginName) && !Pattern.compile("^\\s*\\n*$").matcher(loginName).matches()) {
            this.pageConfig.loginBtnText = loginName;
            this.pageConfig.defaultLoginBtnText = false;
        }

        this.pageConfig.loginBtnTextColor = uiConfig.getLoginBtnTextColor();
        this.pageConfig.loginBtnTextSize = uiConfig.getLoginBtnTextSize();
        this.pageConfig.loginBtnTextBold = uiConfig.isLoginbtnTextBold();

        //登录按钮Y轴偏移
        if (uiConfig.getLogBtnOffsetY_B() != -1) {
            // Here the bottom check runs first, unlike the number and privacy offsets, so when
            // both are set the top offset wins. Bottom 40 and top 100 end as loginBtnOffsetY 100
            // and loginBtnOffsetYBottom 0.
            this.pageConfig.loginBtnOffsetYBottom = uiConfig.getLogBtnOffsetY_B();
            this.pageConfig.loginBtnOffsetY = 0;
        }
        if (uiConfig.getLogBtnOffsetY() != -1) {
            this.pageConfig.loginBtnOffsetY = uiConfig.getLogBtnOffsetY();
            this.pageConfig.loginBtnOffsetYBottom = 0;
        }
        this.pageConfig.useCustomView = true;
        //协议勾选状态变化监听
        this.pageConfig.checkedChangeListener = new CheckedListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                uiConfig.getCheckedChangeListener();
            }
        };

        builder.loginBtnWidth = uiConfig.getLoginButtonWidth();
        builder.loginBtnHeight = uiConfig.getLoginButtonHight();

        //设置登录按钮左右边距
        builder.loginBtnMarginLeft = uiConfig.getLogBtnMarginLeft();
        builder.loginBtnMarginRight = uiConfig.getLogBtnMarginRight();

        builder.protocolListener = new ProtocolListener() {};
        builder.protocolClickListener = new ProtocolClickListener() {};
        //登陆鉴权按钮复选框设置
        builder.checkedImageName = "umcsdk_check_image";
        builder.uncheckedImageName = "umcsdk_uncheck_image";
        builder.checkBoxWidth = uiConfig.getCheckBoxImageWidth();
        builder.checkBoxHeight = uiConfig.getCheckBoxImageHeight();

        builder.protocolSelected = uiConfig.isProtocolSeleted();
        builder.checkBoxLocation = uiConfig.getCheckBoxLocation();

        // Because builder is pageConfig, this replaces the listener assigned a few lines above, so
        // check changes reach callback.onCheckedChangeListener.
        builder.checkedChangeListener = new CheckedListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                callback.onCheckedChangeListener(isChecked);
            }
        };

        //协议未勾选时的提示方式
        if (uiConfig.getUnCheckedWay().equalsIgnoreCase(AuthConstants.AUTHUNCHECKWAY_TOAST)) {
            // Toast mode only sets the tip text. Shake mode adds the shake animation and a
            // check-box listener, second-dialog mode adds an empty dialog listener and the same
            // check-box listener, and any other value sets none of them.
            this.pageConfig.setCheckTipText(uiConfig.getCheckTipText());

        } else if (uiConfig.getUnCheckedWay().equalsIgnoreCase(AuthConstants.AUTHUNCHECKWAY_SHAKE)) {
            builder.shakeAnimName = "umcsdk_anim_shake";
            builder.checkBoxListener = new CheckBoxListener() {
                @Override
                public void onCheckBoxChecked(Context context, JSONObject jsonObject) {
                    callback.onCheckBoxChecked(context, jsonObject);
                }
            };
        } else if (uiConfig.getUnCheckedWay().equalsIgnoreCase(AuthConstants.AUTHUNCHECKWAY_SECONDAUTHDIALOG)) {
            builder.secondDialogListener = new SecondDialogListener() {};
            builder.checkBoxListener = new CheckBoxListener() {
                @Override
                public void onCheckBoxChecked(Context context, JSONObject jsonObject) {
                    callback.onCheckBoxChecked(context, jsonObject);
                }
            };

        }

        //自定义协议富文本文字
        this.pageConfig.setPrivacyText(uiConfig.getPrivacyContentText(), uiConfig.getProtocolName(), uiConfig.getProtocolUrl(),
                uiConfig.getSecondProtocolName(), uiConfig.getSecondProtocolUrl(), null, null, uiConfig.getThirdProtocolName(), uiConfig.getThirdProtocolUrl());


        //自定义协议描述文字字体大小
        //自定义协议基准色
        //自定义协议文字颜色
        //协议是否居中
        builder.privacyTextSize = uiConfig.getPrivacyTextSize();
        builder.privacyBaseColor = uiConfig.getClauseBaseColor();
        builder.privacyColor = uiConfig.getClauseColor();
        builder.privacyGravityCenter = uiConfig.isGravityCenter();
        // privacyDefaultChecked is fixed to false no matter what protocolSelected was read from
        // uiConfig above.
        builder.privacyDefaultChecked = false;


        //自定义协议除运营商协议外文字颜色
        //自定义协议运营商协议颜色
        // Overwrites the base and link colors set a few lines above, so the clause colors take no
        // effect.
        builder.privacyBaseColor = uiConfig.getPrivacyOtherTextColor();
        builder.privacyColor = uiConfig.getPrivacyColor();

        //协议栏间距
        builder.privacyMarginLeft = uiConfig.getPrivacyMarginLeft();
        builder.privacyMarginRight = uiConfig.getPrivacyMarginRight();
        //是否显示书名号
        builder.privacyBookSymbol = uiConfig.getPrivacyBookSymbol();

        //协议栏Y轴偏移
        if (uiConfig.getPrivacyOffsetY() != -1) {
            // Privacy offsets follow the number offsets' rule: -1 is unset, each one zeroes the
            // other, and the bottom one wins when both are set.
            this.pageConfig.privacyOffsetY = uiConfig.getPrivacyOffsetY();
            this.pageConfig.privacyOffsetYBottom = 0;
        }

        //协议栏相对底部Y轴偏移
        if (uiConfig.getPrivacyOffsetY_B() != -1) {
            this.pageConfig.privacyOffsetYBottom = uiConfig.getPrivacyOffsetY_B();
            this.pageConfig.privacyOffsetY = 0;
        }

        //自定义页面进出动画
        if (!TextUtils.isEmpty(uiConfig.getAuthPageActIn_authPagein()) && !TextUtils.isEmpty(uiConfig.getAuthPageActIn_lastPageOut())) {
            // Each animation pair applies only when both of its names are non-empty; a single name
            // leaves the pair unset.
            builder.authPageInAnim = uiConfig.getAuthPageActIn_authPagein();
            builder.lastPageOutAnim = uiConfig.getAuthPageActIn_lastPageOut();
        }

        if (!TextUtils.isEmpty(uiConfig.getAuthPageActOut_authPageOut()) && !TextUtils.isEmpty(uiConfig.getAuthPageActOut_nextPagein())) {
            builder.authPageOutAnim = uiConfig.getAuthPageActOut_authPageOut();
            builder.nextPageInAnim = uiConfig.getAuthPageActOut_nextPagein();
        }

        //弹窗宽高，非弹窗模式为0
        builder.windowWidth = 0;
        builder.windowHeight = 0;
        builder.windowThemeId = uiConfig.getAuthPageWindowThemeId();
        // Window mode copies size, offsets, the bottom flag and the back button from uiConfig.
        // windowThemeId is set both before and inside this branch from the same getter.
        if (uiConfig.getAuthPageWindowMode()) {
            //弹窗宽高
            builder.windowWidth = uiConfig.getAuthPageWindowWith();
            builder.windowHeight = uiConfig.getAuthPageWindowHight();

            //设置授权页弹窗模式下的偏移
            builder.windowOffsetX = uiConfig.getAuthPageWindowOffsetX();
            builder.windowOffsetY = uiConfig.getAuthPageWindowOffsetY();
            builder.windowThemeId = uiConfig.getAuthPageWindowThemeId();
            builder.windowBottom = uiConfig.getAuthPageWindowBottom();
            //弹窗模式下的返回键
            builder.backButton = uiConfig.getBackButton();
        }
        //设置语言
        builder.languageType = uiConfig.getAppLanguageType();
        //使用自定义view
        this.pageConfig.useCustomView = true;

        // The page is built only here, after every setting above, and attached to the client that
        // AuthTask receives.
        requestClient.authPage = this.pageConfig.build();

        ResultCallback resultCallback = new ResultCallback() {
            @Override
            public void onResult(int code, JSONObject json) {
                // A null json is reported as a failure, as in preLogin.
                if (json == null) {
                    callback.onFailureResult(JsonBuildUtil.getJsonString(55552, "移动授权接口json为空"), 2);
                    return;
                }
                RichLogUtil.e(String.valueOf(json.optInt("resultCode")));
                // Success returns the whole reply JSON as a string, and any code other than
                // success or AuthTask.USER_CANCEL becomes a failure carrying resultDesc.
                int resultCode = json.optInt("resultCode");
                if (resultCode == Carrier.SUCCESS) {
                    callback.onSuccessResult(json.toString(), 2);
                } else if (resultCode == AuthTask.USER_CANCEL) {
                    //200020 不回调
                } else {
                    String msg = json.optString("resultDesc");
                    callback.onFailureResult(JsonBuildUtil.getJsonString(resultCode, msg), 2);
                }
            }
        };
        RequestTask task = requestClient.newTask(resultCallback);

        task.putInt("SDKRequestCode", -1);
        // AuthTask receives the client carrying the built authPage and the pageEventListener set
        // above, plus the app id and secret from appInfo.
        TaskExecutor.execute(new AuthTask(
                requestClient,
                requestClient.context,
                task,
                task,
                appInfo.appId,
                appInfo.appSecret, resultCallback));

    }

}
