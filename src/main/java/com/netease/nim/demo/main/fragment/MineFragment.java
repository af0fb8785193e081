/*
 * Builds the "mine" tab: a profile header (nickname, account, avatar, version, real-name status)
 * and entries to settings, profile, QR code, wallet and payout account binding. onInit runs
 * initView before initData because initData writes into views that initView looks up, then
 * registers with EventBus; onDestroy unregisters. The wallet and binding entries check the
 * real-name flag in Preferences at each tap; when it is unset they show one shared CommonDialog.
 * That dialog's confirm opens the real-name screen, and its cancel only dismisses it. The EventBus
 * strings "UPDATE_AVATAR_SUCCESS" and "AUTH_NAME_SUCCESS" refresh the avatar and the status label.
 */
package com.netease.nim.demo.main.fragment;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.nim.demo.R;
import com.netease.nim.demo.config.preference.Preferences;
import com.netease.nim.demo.main.activity.SettingsActivity;
import com.netease.nim.demo.main.model.MainTab;
import com.netease.nim.demo.user.RealNameAuthActivity;
import com.netease.nim.demo.user.UserInfoActivity;
import com.netease.nim.demo.user.UserQrCodeActivity;
import com.netease.nim.demo.wallet.BindAlipayAccountActivity;
import com.netease.nim.demo.wallet.WalletActivity;
import com.netease.nim.uikit.common.util.string.StringUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.sdk.ContextUtil;
import com.sdk.net.AppUtils;
import com.sdk.net.CommonDialog;
import com.sdk.ui.image.ImageLoader;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MineFragment extends MainTabFragment {

    private LinearLayout user_info_ll;
    private ImageView user_avatar_iv, show_user_qrcode_iv;
    private TextView nick_name_tv, user_id_tv, versionName_tv;
    private LinearLayout setting_ll,is_auth_ll,alipay_ll,money_ll;

   /**
    * Status label rewritten by setIsAuth on init and on each AUTH_NAME_SUCCESS event.
    */
   private TextView is_auth_tip;
    /**
     * Single dialog instance created in initView and shown by both gated entries; the two
     * callbacks dismiss this same object.
     */
    private CommonDialog commonDialog;

    public MineFragment() {
        // Places this fragment in the container registered for MainTab.MINE.
        setContainerId(MainTab.MINE.fragmentId);
    }

    @Override
    protected void onInit() {
        // Order matters: setAvatar and setIsAuth use user_avatar_iv and is_auth_tip, which are
        // null until initView assigns them.
        initView();
        initData();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStart() {
        super.onStart();
    }
    /**
     * Delivered on the main thread, so the handlers may touch views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveLiveEvent(String str) {
        switch (str) {
            case "UPDATE_AVATAR_SUCCESS":
                Log.i("avatar","收到头像更新请求");
                setAvatar();
                break;
            case "AUTH_NAME_SUCCESS":
                setIsAuth();
                break;
            default:
                break;
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
    private void initData(){
        setAvatar();
        setIsAuth();
    }
    private void setIsAuth(){
        // The flag is read fresh on each call, so an event after auth flips the label to the
        // verified text and colour.
        if (Preferences.getKeyIsRealName()){
            is_auth_tip.setText("已认证");
            is_auth_tip.setTextColor(getResources().getColor(R.color.theme_color_green_deep));

        }else {
            is_auth_tip.setText("未认证");
            is_auth_tip.setTextColor(getResources().getColor(R.color.red_pack_ac_bar));
        }



    }
    private void setAvatar(){
        // Avatar source order: the SDK's user info for the stored account, if present with a
        // non-empty avatar, then the avatar saved in Preferences; if both are empty the image view
        // is left as it was.
        NimUserInfo nimUserInfo = NIMClient.getService(UserService.class).getUserInfo(Preferences.getUserAccount());
        if (nimUserInfo!=null && StringUtil.isNotEmpty(nimUserInfo.getAvatar())){
            ImageLoader.loadImage(ContextUtil.getContext(),nimUserInfo.getAvatar(),user_avatar_iv,R.drawable.default_avatar);
        }else if (StringUtil.isNotEmpty(Preferences.getKeyAvatar())){
            ImageLoader.loadImage(ContextUtil.getContext(),Preferences.getKeyAvatar(),user_avatar_iv,R.drawable.default_avatar);
        }
    }
    private void initView() {
        // Created before any listener is set, because the wallet and binding handlers show it.
        commonDialog =new CommonDialog(getActivity(),
                "根据国家法律规定，如需使用该功能需要完成实名认证","CONFIRM",
                new DialogCancleCallBack(),new DialogComfirmCallBack());
        // Overrides the dialog's confirm button text after construction.
        TextView confirm_bt=(TextView)commonDialog.findViewById(R.id.confirm_bt);
        confirm_bt.setText("去认证");
        is_auth_tip=(TextView) findView(R.id.is_auth_tip);
        alipay_ll =(LinearLayout)findView(R.id.alipay_ll);
        money_ll=(LinearLayout)findView(R.id.money_ll);
        versionName_tv=(TextView) findView(R.id.versionName_tv);
        // For example a version name of 2.1.0 shows as "当前版本: V2.1.0".
        versionName_tv.setText("当前版本: V"+ AppUtils.getVersionName(getActivity()));

        setting_ll = (LinearLayout) findView(R.id.setting_ll);
        setting_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SettingsActivity.class);
                startActivity(intent);
            }
        });
        nick_name_tv = (TextView) findView(R.id.nick_name_tv);
        // Empty nickname or account leaves the layout's text in place; the "" + only forces a
        // String.
        if (StringUtil.isNotEmpty(Preferences.getKeyUserNickName()))
            nick_name_tv.setText(""+Preferences.getKeyUserNickName());
        user_id_tv = (TextView) findView(R.id.user_id_tv);
        if (StringUtil.isNotEmpty(Preferences.getUserAccount()))
            user_id_tv.setText(""+Preferences.getUserAccount());
        user_avatar_iv = (ImageView) findView(R.id.user_avatar_iv);
        show_user_qrcode_iv = (ImageView) findView(R.id.show_user_qrcode_iv);
        user_info_ll = (LinearLayout) findView(R.id.user_info_ll);
        user_info_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), UserInfoActivity.class);
                startActivity(intent);
            }
        });
        is_auth_ll=(LinearLayout)findView(R.id.is_auth_ll);
        is_auth_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              startActivity(new Intent(getActivity(),RealNameAuthActivity.class));
            }
        });

        money_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked at tap time, so completing auth later opens the wallet without
                // rebuilding the view.
                if (Preferences.getKeyIsRealName()){
                    Intent intent = new Intent(getActivity(), WalletActivity.class);
                    startActivity(intent);
                }else {
                    commonDialog.show();
                }
            }
        });

        alipay_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same gate as the wallet entry, sharing the one dialog.
                if (Preferences.getKeyIsRealName()){
                    Intent intent = new Intent(getActivity(), BindAlipayAccountActivity.class);
                    startActivity(intent);
                }else {
                    commonDialog.show();

                }
            }
        });

        show_user_qrcode_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), UserQrCodeActivity.class);
                startActivity(intent);
            }
        });
    }
    /**
     * Cancelling only hides the dialog; the user stays on this tab.
     */
    private class DialogCancleCallBack implements CommonDialog.CancelCallback{
        @Override
        public void onCancle() {
            commonDialog.dismiss();
        }
    }

    /**
     * Confirming hides the dialog first and then opens the same real-name screen as the status
     * row.
     */
    private class DialogComfirmCallBack implements CommonDialog.ConfirmCallback{
        @Override
        public void onConfirm() {
            commonDialog.dismiss();
            startActivity(new Intent(getActivity(),RealNameAuthActivity.class));
        }
    }
    @Override
    public void onCurrent() {
        // Only delegates; nothing is refreshed when the tab becomes current.
        super.onCurrent();
    }
}
