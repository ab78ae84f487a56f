/*
 * Builds the one-tap login page in code: a FrameLayout holds the app's content view at full size,
 * with the masked number, login button and agreement row layered over it at dp offsets from the
 * Builder. The login button calls onLogin only while the agreement box is ticked; otherwise it
 * notifies checkBoxListener and then shakes the row or shows a toast. The dialog's dismiss
 * listener runs onClose, so the back key, the return view and close() all report the page going
 * away. Drawables, animations and the return view are named by string and looked up in the host
 * package; a name with no resource is skipped.
 */
package rich;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONObject;

/**
 * 一键登录授权页：本机号码、登录按钮与协议栏，叠在应用的自定义视图上，以对话框展示在自定义视图所在的 Activity 上
 */
public class AuthPage {

    /**
     * This is the Builder itself, not a copy, so field changes made after build() apply to the
     * next show.
     */
    private final Builder config;
    private Dialog dialog;

    private AuthPage(Builder config) {
        this.config = config;
    }

    /**
     * Shows the page for the pre-login answer pre (securityphone, operatorType). onLogin runs when
     * login is tapped with the agreement checked; onClose whenever the page goes away.
     */
    void show(Context context, JSONObject pre, Runnable onLogin, Runnable onClose) {
        Builder b = config;
        // The content view's context is used when there is one, so the dialog window opens on the
        // Activity holding that view. Resources and the package name come from the same app.
        Context host = b.contentView != null ? b.contentView.getContext() : context;
        Resources res = host.getResources();
        String pkg = host.getPackageName();
        FrameLayout root = new FrameLayout(host);
        if (b.contentView != null) {
            // A view may have only one parent, so the content view is detached from any earlier
            // container before being added here. That includes the root of a previous show.
            if (b.contentView.getParent() != null) ((ViewGroup) b.contentView.getParent()).removeView(b.contentView);
            root.addView(b.contentView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        TextView number = new TextView(host);
        number.setText(pre.optString("securityphone"));
        number.setTextColor(b.numberColor);
        number.setTextSize(TypedValue.COMPLEX_UNIT_SP, b.numberSize);
        number.setTypeface(null, b.numberBold ? Typeface.BOLD : Typeface.NORMAL);
        number.setTranslationX(dp(host, b.numberOffsetX));
        root.addView(number, place(host, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, b.numberOffsetY, b.numberOffsetYBottom, 0, 0));

        Button login = new Button(host);
        login.setText(b.loginBtnText);
        login.setTextColor(b.loginBtnTextColor);
        login.setTextSize(TypedValue.COMPLEX_UNIT_SP, b.loginBtnTextSize);
        login.setTypeface(null, b.loginBtnTextBold ? Typeface.BOLD : Typeface.NORMAL);
        // getIdentifier returns 0 when no drawable has that name, and the button then keeps its
        // default background.
        int background = res.getIdentifier(b.loginBtnBgName, "drawable", pkg);
        if (background != 0) login.setBackgroundResource(background);
        // A positive loginBtnWidth is a dp width; for example, 300 gives 300 dp. A width of 0
        // fills the row, less the left and right margins.
        int width = b.loginBtnWidth > 0 ? (int) dp(host, b.loginBtnWidth) : ViewGroup.LayoutParams.MATCH_PARENT;
        root.addView(login, place(host, width, (int) dp(host, b.loginBtnHeight), b.loginBtnOffsetY, b.loginBtnOffsetYBottom,
                b.loginBtnMarginLeft, b.loginBtnMarginRight));

        LinearLayout privacy = new LinearLayout(host);
        privacy.setGravity(b.privacyGravityCenter ? Gravity.CENTER : Gravity.START | Gravity.CENTER_VERTICAL);
        CheckBox check = new CheckBox(host);
        check.setChecked(b.protocolSelected);
        // The initial state is set before this listener is attached, so checkedChangeListener
        // hears only later changes.
        check.setOnCheckedChangeListener((v, checked) -> {
            if (b.checkedChangeListener != null) b.checkedChangeListener.onCheckedChanged(checked);
        });
        TextView clause = new TextView(host);
        clause.setTextSize(TypedValue.COMPLEX_UNIT_SP, b.privacyTextSize);
        clause.setText(privacyText(pre.optString("operatorType")));
        // Without a link movement method, the URLSpans built in privacyText would not react to
        // taps.
        clause.setMovementMethod(LinkMovementMethod.getInstance());
        privacy.addView(check);
        privacy.addView(clause);
        root.addView(privacy, place(host, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, b.privacyOffsetY, b.privacyOffsetYBottom, b.privacyMarginLeft, b.privacyMarginRight));

        // A ticked box goes straight to onLogin. Otherwise the shake animation takes priority over
        // the toast. The toast appears only when no animation resolves and checkTipText is not
        // empty.
        login.setOnClickListener(v -> {
            if (check.isChecked()) {
                onLogin.run();
                return;
            }
            if (b.checkBoxListener != null) b.checkBoxListener.onCheckBoxChecked(host, pre);
            int shake = TextUtils.isEmpty(b.shakeAnimName) ? 0 : res.getIdentifier(b.shakeAnimName, "anim", pkg);
            if (shake != 0) {
                privacy.startAnimation(AnimationUtils.loadAnimation(host, shake));
            } else if (!TextUtils.isEmpty(b.checkTipText)) {
                Toast.makeText(host, b.checkTipText, Toast.LENGTH_SHORT).show();
            }
        });
        // navReturnId is an id resource name, not an id. It is searched in root, which includes
        // the app's content view. If that view is found, tapping it dismisses through close and so
        // reaches onClose.
        int returnId = TextUtils.isEmpty(b.navReturnId) ? 0 : res.getIdentifier(b.navReturnId, "id", pkg);
        View back = returnId == 0 ? null : root.findViewById(returnId);
        if (back != null) back.setOnClickListener(v -> close());

        dialog = new Dialog(host, b.windowThemeId);
        // Window features must be requested before content is set, so this call stays ahead of
        // setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        dialog.setCancelable(b.backButton);
        dialog.setOnDismissListener(d -> onClose.run());
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams attrs = window.getAttributes();
            // A positive windowWidth makes the page a sized popup. For example, 300 by 400 with
            // windowBottom gives a 300 by 400 dp window at the bottom, shifted by the x and y
            // offsets. Otherwise the page fills the screen.
            if (b.windowWidth > 0) {
                attrs.width = (int) dp(host, b.windowWidth);
                attrs.height = (int) dp(host, b.windowHeight);
                attrs.x = (int) dp(host, b.windowOffsetX);
                attrs.y = (int) dp(host, b.windowOffsetY);
                attrs.gravity = b.windowBottom ? Gravity.BOTTOM : Gravity.CENTER;
            } else {
                attrs.width = ViewGroup.LayoutParams.MATCH_PARENT;
                attrs.height = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            window.setAttributes(attrs);
        }
        dialog.show();
    }

    /** Closes the page if it is showing. */
    public void close() {
        // Does nothing before the first show or once the dialog is already gone.
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
    }

    /** The agreement line: $$运营商条款$$ becomes the operator's clause; clause and protocols are links. */
    private CharSequence privacyText(String operatorType) {
        Builder b = config;
        // operatorType "2" and "3" each pick their own clause. Any other value, including the
        // empty string for a missing key, picks the third clause.
        String operatorClause = "2".equals(operatorType) ? "中国联通认证服务条款"
                : "3".equals(operatorType) ? "天翼账号服务与隐私协议" : "中国移动认证服务条款";
        // These are name and url pairs. The operator clause has no url, so it is coloured but not
        // linked.
        String[][] links = {
                {operatorClause, null},
                {b.protocolName, b.protocolUrl},
                {b.secondProtocolName, b.secondProtocolUrl},
                {b.operatorProtocolName, b.operatorProtocolUrl},
                {b.thirdProtocolName, b.thirdProtocolUrl}};
        // A null privacyText gives an empty line with no links. Each $$运营商条款$$ marker becomes the
        // chosen clause.
        String text = b.privacyText == null ? "" : b.privacyText.replace("$$运营商条款$$", operatorClause);
        if (b.privacyBookSymbol) {
            // String.replace changes every occurrence, so each name is wrapped wherever it
            // appears. For example, 同意用户协议 with protocolName 用户协议 becomes 同意《用户协议》.
            for (String[] link : links) {
                if (!TextUtils.isEmpty(link[0])) text = text.replace(link[0], "《" + link[0] + "》");
            }
        }
        SpannableString spans = new SpannableString(text);
        // The base colour covers the whole line, and each name then gets its own colour span on
        // top.
        spans.setSpan(new ForegroundColorSpan(b.privacyBaseColor), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        for (String[] link : links) {
            // indexOf finds only the first occurrence, so only that one is coloured and linked. In
            // the example above, at is 3 and end is 7, which leaves the book marks outside the
            // span.
            int at = TextUtils.isEmpty(link[0]) ? -1 : text.indexOf(link[0]);
            if (at < 0) continue;
            int end = at + link[0].length();
            spans.setSpan(new ForegroundColorSpan(b.privacyColor), at, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (!TextUtils.isEmpty(link[1])) spans.setSpan(new URLSpan(link[1]), at, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spans;
    }

    /** Top-anchored when offsetY is set, else bottom-anchored at offsetYBottom; offsets in dp. */
    private static FrameLayout.LayoutParams place(Context c, int width, int height, int offsetY, int offsetYBottom,
                                                  int marginLeft, int marginRight) {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
        // offsetY wins when it is positive. Bottom anchoring needs offsetY at 0 or less and
        // offsetYBottom above 0. For example, 0 and 60 place the view 60 dp above the bottom,
        // while 0 and 0 place it at the top edge.
        boolean fromTop = offsetY > 0 || offsetYBottom <= 0;
        lp.gravity = Gravity.CENTER_HORIZONTAL | (fromTop ? Gravity.TOP : Gravity.BOTTOM);
        lp.topMargin = fromTop ? (int) dp(c, offsetY) : 0;
        lp.bottomMargin = fromTop ? 0 : (int) dp(c, offsetYBottom);
        lp.leftMargin = (int) dp(c, marginLeft);
        lp.rightMargin = (int) dp(c, marginRight);
        return lp;
    }

    /**
     * Converts dp to pixels with the display density. Callers cast the result to int, which
     * truncates: 45 dp at density 2.75 is 123.75 and becomes 123 px.
     */
    private static float dp(Context c, int value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, c.getResources().getDisplayMetrics());
    }

    /**
     * 授权页配置；未用到的字段保留给状态栏、导航栏与动画
     */
    public static class Builder {
        /**
         * The app's own layout, drawn beneath the number, button and agreement row; it also
         * supplies the host context.
         */
        public View contentView;
        public int layoutResId;
        public int statusBarColor;
        public boolean statusBarTextColor;
        public int numberSize = 18;
        public boolean numberBold;
        public int numberColor = 0xFF000000;
        public int numberOffsetX;
        public int numberOffsetY;
        public int numberOffsetYBottom;
        public boolean fitsSystemWindows;
        public int privacyNavTextColor;
        public int privacyNavBgColor;
        public int privacyNavTextSize;
        public int privacyNavLayoutResId;
        public String navReturnId;
        public String loginBtnText = "本机号码一键登录";
        public boolean defaultLoginBtnText = true;
        public int loginBtnTextColor = 0xFFFFFFFF;
        public String loginBtnBgName;
        public int loginBtnTextSize = 15;
        public boolean loginBtnTextBold;
        public int loginBtnOffsetY;
        public int loginBtnOffsetYBottom;
        public int loginBtnWidth;
        public int loginBtnHeight = 45;
        public int loginBtnMarginLeft;
        public int loginBtnMarginRight;
        public boolean useCustomView;
        public CheckedListener checkedChangeListener;
        public ProtocolListener protocolListener;
        public ProtocolClickListener protocolClickListener;
        public String checkedImageName;
        public String uncheckedImageName;
        public int checkBoxWidth;
        public int checkBoxHeight;
        public boolean protocolSelected;
        public int checkBoxLocation;
        /**
         * An anim resource name; when it resolves, the shake replaces the toast.
         */
        public String shakeAnimName;
        public CheckBoxListener checkBoxListener;
        public SecondDialogListener secondDialogListener;
        public int privacyTextSize = 12;
        public int privacyBaseColor = 0xFF666666;
        public int privacyColor = 0xFF0000FF;
        public boolean privacyGravityCenter;
        public boolean privacyDefaultChecked;
        public int privacyMarginLeft;
        public int privacyMarginRight;
        public boolean privacyBookSymbol;
        public int privacyOffsetY;
        public int privacyOffsetYBottom;
        public String authPageInAnim;
        public String lastPageOutAnim;
        public String authPageOutAnim;
        public String nextPageInAnim;
        public int windowWidth;
        public int windowHeight;
        public int windowOffsetX;
        public int windowOffsetY;
        public int windowThemeId;
        public boolean windowBottom;
        /**
         * Passed to setCancelable, so false keeps the back key from closing the page.
         */
        public boolean backButton = true;
        public int languageType;
        String checkTipText;
        String privacyText;
        String protocolName;
        String protocolUrl;
        String secondProtocolName;
        String secondProtocolUrl;
        String operatorProtocolName;
        String operatorProtocolUrl;
        String thirdProtocolName;
        String thirdProtocolUrl;

        /**
         * The toast text shown when login is tapped with the box unticked and no shake animation
         * resolves.
         */
        public void setCheckTipText(String text) {
            checkTipText = text;
        }

        /**
         * Each name must appear literally in text to be coloured or linked. The text may also hold
         * the $$运营商条款$$ marker. Returns this so calls can be chained.
         */
        public Builder setPrivacyText(String text, String protocolName, String protocolUrl, String secondName,
                                      String secondUrl, String operatorName, String operatorUrl, String thirdName,
                                      String thirdUrl) {
            this.privacyText = text;
            this.protocolName = protocolName;
            this.protocolUrl = protocolUrl;
            this.secondProtocolName = secondName;
            this.secondProtocolUrl = secondUrl;
            this.operatorProtocolName = operatorName;
            this.operatorProtocolUrl = operatorUrl;
            this.thirdProtocolName = thirdName;
            this.thirdProtocolUrl = thirdUrl;
            return this;
        }

        public AuthPage build() {
            return new AuthPage(this);
        }
    }
}
