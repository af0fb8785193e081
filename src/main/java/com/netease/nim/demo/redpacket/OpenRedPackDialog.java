/*
 * Shows the dialog that opens one red packet. The constructor inflates the layout and at once
 * posts a status request to Pay/CheckMoneyPackage, and the reply fills isLostTime, isRemain and
 * isGet before message 1 reaches myHandler. The handler fills in the sender's name and avatar,
 * then either opens EnvelopeInfoActivity directly or shows one of three states: expired, none
 * left, or ready to open. Tapping the open button plays a frame animation for one second and then
 * posts the claim to Pay/GetMoneyPackage, whose reply comes back as message 1079 or 2039. Each
 * server reply stores its msg text in descMsg, which the failure toasts show.
 */
package com.netease.nim.demo.redpacket;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.nim.demo.R;
import com.netease.nim.demo.config.preference.Preferences;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.team.helper.TeamHelper;
import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.netease.nim.uikit.common.util.string.StringUtil;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.sdk.net.HttpHelper;
import com.sdk.net.LogUtil2;
import com.sdk.net.SignUtil;
import com.sdk.ui.image.ImageLoader;

import java.util.LinkedHashMap;

import org.json.JSONObject;

public class OpenRedPackDialog extends Dialog {
    private final String TAG = OpenRedPackDialog.class.getSimpleName();

    private String redpackId;
    private String rpContent;
    private SessionTypeEnum sessionTypeEnum = null;
    private String fromAccount = null;
    private String toAccount = null;
    /**
     * 1 marks a lucky-draw packet, which gets the pin icon beside the sender's name; any other
     * value shows no icon.
     */
    private int type;

    private ImageView iv_close = null;
    private ImageView iv_header = null;
    private TextView tv_name = null;
    private TextView tv_send_rp = null;
    private TextView tv_no_rp = null;
    private TextView tv_tip = null;
    private ImageView iv_open_rp = null;
    private TextView tv_look_others = null;
    /**
     * Kept as an Activity for startActivity and resources; the constructor casts the given
     * Context, so it must be an Activity.
     */
    private Activity context = null;


    /**
     * Stays null until the first tap on the open button, which is the only place it is assigned;
     * handler cases 1079 and 2039 stop it.
     */
    private AnimationDrawable animationDrawable;
    private LinearLayout loading_ll;
    private LinearLayout red_ll;
    /**
     * The msg text of the most recent reply from either request, shown in the failure toasts.
     */
    private String descMsg;

    private boolean isLostTime;//是否过期
    private boolean isRemain; //是否有余量
    private boolean isGet; //是否已经领过
    /**
     * nickName and avatar are filled by setCommonView and passed on by dummpToInfo; if they were
     * never set, the extras carry the text "null".
     */
    private String nickName;
    private String avatar;

    public OpenRedPackDialog(Context ctx, String redpackId, String rpContent, SessionTypeEnum sessionTypeEnum, String fromAccount, String toAccount, int type) {
        super(ctx, R.style.common_dialog);
        this.context = (Activity) ctx;
        this.redpackId = redpackId;
        this.rpContent = rpContent;
        this.sessionTypeEnum = sessionTypeEnum;
        this.fromAccount = fromAccount;
        this.toAccount = toAccount;
        this.type = type;
        // The views are looked up before initData runs, so they already exist when any status
        // reply arrives.
        View view = getLayoutInflater().inflate(R.layout.jrmf_rp_dialog_open_rp, null);
        getWindow().setWindowAnimations(R.style.DialogOutAndInStyle);
        initView(view);
        this.setContentView(view);

        // The status request starts during construction, before show() is called, so the reply can
        // arrive while the dialog is still opening.
        initData();

    }

    private void initView(View v) {
        iv_close = (ImageView) v.findViewById(R.id.iv_close);
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OpenRedPackDialog.this.dismiss();
            }
        });
        iv_header = (ImageView) v.findViewById(R.id.iv_header);
        tv_name = (TextView) v.findViewById(R.id.tv_name);
        tv_send_rp = (TextView) v.findViewById(R.id.tv_send_rp);
        tv_no_rp = (TextView) v.findViewById(R.id.tv_no_rp);
        tv_tip = (TextView) v.findViewById(R.id.tv_tip);
        iv_open_rp = (ImageView) v.findViewById(R.id.iv_open_rp);
        tv_look_others = (TextView) v.findViewById(R.id.tv_look_others);
        loading_ll = (LinearLayout) v.findViewById(R.id.loading_ll);
        red_ll = (LinearLayout) v.findViewById(R.id.red_ll);

    }

    /**
     * Used when isRemain is false: hides the open button and shows the link that leads to the
     * claim details.
     */
    private void setAlreadyGet() {
        tv_send_rp.setVisibility(View.INVISIBLE);
        tv_no_rp.setVisibility(View.VISIBLE);
        tv_tip.setVisibility(View.INVISIBLE);
        iv_open_rp.setVisibility(View.INVISIBLE);
        tv_look_others.setVisibility(View.VISIBLE);
        loading_ll.setVisibility(View.INVISIBLE);
        red_ll.setVisibility(View.VISIBLE);

        tv_look_others.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dummpToInfo();
            }
        });
    }

    /**
     * Expired state: the same layout as the empty state, but with an expiry message and without
     * the details link.
     */
    private void setRedOutDate() {
        tv_send_rp.setVisibility(View.INVISIBLE);
        tv_no_rp.setVisibility(View.VISIBLE);
        tv_tip.setVisibility(View.INVISIBLE);
        iv_open_rp.setVisibility(View.INVISIBLE);
        tv_look_others.setVisibility(View.INVISIBLE);
        tv_no_rp.setText("这个红包已经过期了");
        loading_ll.setVisibility(View.INVISIBLE);
        red_ll.setVisibility(View.VISIBLE);
    }


    /**
     * Ready state, reached only when the packet is unclaimed, unexpired and still has money; the
     * tip shows the packet's message text.
     */
    private void setNoGet() {
        tv_send_rp.setVisibility(View.VISIBLE);
        tv_no_rp.setVisibility(View.INVISIBLE);
        tv_tip.setVisibility(View.VISIBLE);
        iv_open_rp.setVisibility(View.VISIBLE);
        tv_look_others.setVisibility(View.INVISIBLE);
        tv_tip.setText(rpContent);
        iv_open_rp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A claim is already under way while the animation runs; the handler stops it.
                if (animationDrawable != null && animationDrawable.isRunning()) return;
                // The button's image must be an AnimationDrawable, or this cast throws.
                animationDrawable = (AnimationDrawable) iv_open_rp.getDrawable();
                animationDrawable.start();//开始播放动画
                // The claim request goes out only after 1000 ms, so the animation plays for a
                // second first; the Handler posts to the thread that handles the click.
                Handler handler=new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        doOpenRedPack();
                    }
                },1000);
            }
        });
        loading_ll.setVisibility(View.INVISIBLE);
        red_ll.setVisibility(View.VISIBLE);
    }

    private void doOpenRedPack() {
        // LinkedHashMap keeps insertion order, so SignUtil receives userId, token and id in that
        // order.
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("userId", Preferences.getUserAccount());
        map.put("token", Preferences.getUserToken());
        map.put("id", redpackId);
        String mSign = SignUtil.sign(map, "YOUR_SIGN_KEY");
        // sign and PATH are added after signing, so neither is covered by the signature.
        map.put("sign", "" + mSign);
        map.put("PATH", "Pay/GetMoneyPackage");

        HttpHelper.executeAsync(HttpHelper.HttpMethod.POST, map, new HttpHelper.Callback<JSONObject>() {
            @Override
            public <T> void onSuccess(T t) {
                if (t != null && t instanceof JSONObject) {
                    JSONObject resultJ = (JSONObject) t;
                    LogUtil2.info(TAG, "resultJ" + resultJ.toString());
                    descMsg = resultJ.optString("msg");
                    // Code 0 means the claim succeeded (message 1079, which opens the details);
                    // any other code becomes message 2039 and a toast with descMsg.
                    switch (resultJ.optInt("code")) {
                        case 0:
                            myHandler.sendEmptyMessage(1079);
                            break;
                        default://不成功
                            myHandler.sendEmptyMessage(2039);
                            break;
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                LogUtil2.info(TAG, "" + e.toString());
                // A network failure is handled the same way as a rejected claim: the animation
                // stops and a failure toast appears.
                myHandler.sendEmptyMessage(2039);
            }
        });

    }

    /**
     * The avatar always comes from fromAccount's user info. The name comes from the team member
     * lookup for Team sessions or from the user display name for P2P sessions. For other session
     * types, neither name nor avatar is set, and an empty name leaves the label's text unchanged.
     */
    private void setCommonView() {
        avatar = NimUIKit.getUserInfoProvider().getUserInfo(fromAccount).getAvatar();
        if (sessionTypeEnum == SessionTypeEnum.Team) {
            nickName = TeamHelper.getTeamMemberDisplayName(toAccount, fromAccount);
            if (StringUtil.isNotEmpty(nickName)) {
                tv_name.setText(nickName);
            }
            ImageLoader.loadImage(getContext(), avatar, iv_header, R.drawable.jrmf_default_portrait);
        } else if (sessionTypeEnum == SessionTypeEnum.P2P) {
            nickName = UserInfoHelper.getUserDisplayName(fromAccount);
            if (StringUtil.isNotEmpty(nickName)) {
                tv_name.setText(nickName);
            }
            ImageLoader.loadImage(getContext(), avatar, iv_header, R.drawable.jrmf_default_portrait);
        }

        //拼手气
        if (type == 1) {
            Drawable jrmf_rp_ic_pin = context.getResources().getDrawable(R.drawable.jrmf_rp_ic_pin);
            // setCompoundDrawables draws the drawable at its own bounds, so without setBounds the
            // icon would have zero size.
            jrmf_rp_ic_pin.setBounds(0, 0, jrmf_rp_ic_pin.getMinimumWidth(), jrmf_rp_ic_pin.getMinimumHeight());
            tv_name.setCompoundDrawables(null, null, jrmf_rp_ic_pin, null);
        } else {
            // Clears the icon so a non-lucky packet never shows it.
            tv_name.setCompoundDrawables(null, null, null, null);
        }
    }

    private void initData() {

        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("Id", redpackId);
        map.put("userId", Preferences.getUserAccount());
        // Only Id and userId are signed here; sign and PATH are added afterwards.
        String mSign = SignUtil.sign(map, "YOUR_SIGN_KEY");
        map.put("sign", "" + mSign);
        map.put("PATH", "Pay/CheckMoneyPackage");

        HttpHelper.executeAsync(HttpHelper.HttpMethod.POST, map, new HttpHelper.Callback<JSONObject>() {
            @Override
            public <T> void onSuccess(T t) {
                if (t != null && t instanceof JSONObject) {
                    JSONObject resultJ = (JSONObject) t;
                    LogUtil2.info(TAG, "resultJ" + resultJ.toString());
                    descMsg = resultJ.optString("msg");
                    JSONObject dataJ = resultJ.optJSONObject("data");
                    // Code 0 stores the three flags from data and then sends message 1, so the
                    // handler reads them only after they are set; any other code sends message 0.
                    switch (resultJ.optInt("code")) {
                        case 0:
                            isLostTime = dataJ.optBoolean("isLostTime");
                            isRemain = dataJ.optBoolean("isRemain");
                            isGet = dataJ.optBoolean("isGet");
                            myHandler.sendEmptyMessage(1);
                            break;
                        default://不成功
                            myHandler.sendEmptyMessage(0);
                            break;
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                LogUtil2.info(TAG, "" + e.toString());
                myHandler.sendEmptyMessage(0);
            }
        });

    }


    /**
     * The dialog is dismissed before the activity starts. Each extra is prefixed with "" so that a
     * null value is sent as the text "null", and type is 1 for Team sessions and 0 for every other
     * session type.
     */
    private void dummpToInfo() {
        this.dismiss();
        Intent intent = new Intent(context, EnvelopeInfoActivity.class);
        intent.putExtra("rpId", "" + redpackId);
        intent.putExtra("nickName", "" + nickName);
        intent.putExtra("avatar", "" + avatar);
        intent.putExtra("content", "" + rpContent);
        intent.putExtra("toAccount", "" + toAccount);
        if (sessionTypeEnum == SessionTypeEnum.Team) {
            intent.putExtra("type", 1);
        } else {
            intent.putExtra("type", 0);
        }
        context.startActivity(intent);
    }


    /**
     * The no-argument Handler binds to the looper of the thread that builds the dialog, so posting
     * here moves each reply's UI work onto that thread. Any showing progress dialog is closed on
     * every message, before the switch.
     */
    private Handler myHandler = new Handler() {
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            if (DialogMaker.isShowing()) {
                DialogMaker.dismissProgressDialog();
            }

            switch (msg.what) {
                case 1:
                    setCommonView();

                    // Order matters. isGet is tested first, so an already-claimed packet goes
                    // straight to the details even if it is expired or empty, and expiry outranks
                    // running out. The last test always holds here, because isGet is already known
                    // to be false.
                    if (isGet) {
                        dummpToInfo();
                    } else if (isLostTime) {
                        setRedOutDate();
                    } else if (!isRemain) {
                        setAlreadyGet();
                    } else if (!isGet) {
                        setNoGet();
                    }

                    break;
                case 0:
                    // Only the status request sends 0; the dialog stays open in whatever state it
                    // was in.
                    Toast.makeText(context, "获取红包状态失败:" + descMsg, Toast.LENGTH_SHORT).show();
                    break;
                case 1079:
                    // Reached only after a tap, so animationDrawable has been set by then.
                    animationDrawable.stop();
                    dummpToInfo();
                    break;
                case 2039:
                    animationDrawable.stop();
                    Toast.makeText(context, "领取失败:" + descMsg, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };
}
