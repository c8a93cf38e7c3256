/*
 * Runs the wallet, charging, withdrawal, price-setting and gift-mall screens under Robolectric
 * against the local CloudServer. Tests seed rows such as UbPresent, Dial, Charge, Address and
 * Present through save, which turns users into _User pointers. Screens are opened directly or
 * through link, which goes via a tab of AccountActivity. Checks compare shown text with figures
 * derived from the seeded rows and read back stored rows with mine or stored. The rule_ tests call
 * cloud functions through cloud, which blocks until the callback and returns its error code or 0,
 * to check what the server itself accepts; Payments.pay marks a stored charge paid.
 */
package im.yifei.seeu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.FunctionCallback;
import com.easemob.chat.EMChat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cloudserver.CloudServer;
import cloudserver.Payments;
import im.yifei.seeu.bean.User;
import im.yifei.seeu.module.common.activity.MenuActivity;
import im.yifei.seeu.module.launch.activity.LogoActivity;
import im.yifei.seeu.module.mall.activity.AccountActivity;
import im.yifei.seeu.module.mall.activity.BuyUIconActivity;
import im.yifei.seeu.module.mall.activity.ChoosePayActivity;
import im.yifei.seeu.module.easemob.activity.ChatActivity;
import im.yifei.seeu.module.mall.activity.ExchangeGiftActivity;
import im.yifei.seeu.module.mall.activity.ExtractActivity;
import im.yifei.seeu.module.mall.activity.GiftActivity;
import im.yifei.seeu.module.mall.activity.GiftExHistoryActivity;
import im.yifei.seeu.module.mall.activity.ReceivingAddressActivity;
import im.yifei.seeu.module.mall.activity.SetAddressActivity;
import im.yifei.seeu.module.mall.activity.SendGiftActivity;
import im.yifei.seeu.module.mall.activity.SetChargingActivity;
import im.yifei.seeu.module.mall.activity.ShopActivity;
import im.yifei.seeu.module.mall.bean.ExchangeGift;
import im.yifei.seeu.module.mall.fragment.ExchangeGiftFragment;
import im.yifei.seeu.module.mall.dialog2.NoPointDialog;
import im.yifei.seeu.module.mall.activity.ExtractHistoryActivity;
import im.yifei.seeu.module.mall.activity.PointHistoryActivity;
import im.yifei.seeu.module.mall.activity.PurchaseHistoryActivity;
import im.yifei.seeu.module.mall.activity.RechargeHistoryActivity;
import im.yifei.seeu.module.mall.activity.RewardRecordActivity;
import im.yifei.seeu.module.mall.bean.ChargeType;
import im.yifei.seeu.module.user2.OtherUserActivity;
import im.yifei.seeu.widget.MocPullToRefreshLayout;
import im.yifei.seeu.module.prepare.PrepareMainActivity;
import im.yifei.seeu.wxapi.WXPayEntryActivity;

/** Section M of the jobs (wallet and gift mall), through the screens, against the back-end stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WalletJobsTest extends AppTest {

    /**
     * Ann's wallet is seeded with a 50 inviteUser present, a 20 present already expired, her own
     * call costing 10, and bob's call to her earning her 300 points.
     */
    @Test
    public void m1_wallet() throws Exception {
        User me = signedIn("13900000001", "Ann");
        String bob = user("Bob");
        save("UbPresent", "user", me, "ubNumber", 50, "type", "inviteUser");
        save("UbPresent", "user", me, "ubNumber", 20, "type", "present", "expiredAt", "2020-01-01T00:00:00.000Z");
        save("Dial", "sponsor", me, "recipient", bob, "cost", 10, "earned", 0);
        save("Dial", "sponsor", bob, "recipient", me, "cost", 30, "earned", 300);

        // Reaches the wallet the way a user would: the logo screen, then the main screen after
        // 1100 ms, the info button, and the menu's account entry.
        launch(new Intent(app(), LogoActivity.class));
        idle(1100);
        Activity main = launch(opened(PrepareMainActivity.class));
        click(main, R.id.mImagInfor);
        click(launch(opened(MenuActivity.class)), R.id.myCounTV);
        Activity account = launch(opened(AccountActivity.class));
        // 40 matches the 50 present less the 10 her call cost; the expired 20 shows separately as
        // -20, and with no paid charge the recharge figure is +0.
        until(() -> "40".equals(text(account, R.id.ub)));
        assertEquals("+0", text(account, R.id.rechargeTV));
        assertEquals("-20", text(account, R.id.isTimeOut));
        assertEquals("充值", text(account, R.id.tv_charge));

        // The point tab shows the 300 earned as both the current and the total figure, and its
        // action button turns from recharge into withdraw.
        click(account, R.id.iv_point);
        until(() -> "300".equals(text(account, R.id.currentPoint)));
        assertEquals("总积分：300", text(account, R.id.historyPoint));
        assertEquals("提现", text(account, R.id.tv_charge));
    }

    /**
     * Three packages are listed. Paying before choosing one shows a toast; choosing row 1 passes
     * price 30 and amount 320 to ChoosePayActivity.
     */
    @Test
    public void m2_pickPackage() throws Exception {
        signedIn("13900000002", "Cid");
        Activity account = launch(new Intent(app(), AccountActivity.class).putExtra("position", 0));
        click(account, R.id.tv_charge);
        Activity buy = launch(opened(BuyUIconActivity.class));
        ListView list = buy.findViewById(R.id.ll_choose);
        until(() -> list.getAdapter().getCount() == 3 && "0".equals(text(buy, R.id.currentUb)));

        click(buy, R.id.pay);
        assertEquals("请选择支付类型", ShadowToast.getTextOfLatestToast());
        // row() lays the list out and binds a fresh view; a click on its container selects that
        // package.
        row(list, 1).findViewById(R.id.container).performClick();
        click(buy, R.id.pay);
        ChargeType type = opened(ChoosePayActivity.class).getParcelableExtra("chargeType");
        assertEquals(30, type.price);
        assertEquals(320, type.amount);
    }

    /**
     * choosePay(0) is the cheapest package, 60 U coins. Paying with no method chosen shows a
     * toast. With WeChat chosen, a Charge is stored before the payment screen answers fail; after
     * that nothing opens, the pay screen stays, and the wallet still shows +0.
     */
    @Test
    public void m3_payStaysUnpaid() throws Exception {
        User me = signedIn("13900000003", "Dan");
        Activity pay = launch(choosePay(0));
        assertEquals("购买60个U币", text(pay, R.id.icon));
        click(pay, R.id.pay);
        assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());

        click(pay, R.id.ll_weixin);
        click(pay, R.id.pay);
        Intent charge = opened(WXPayEntryActivity.class);
        Map<String, Object> stored = mine("Charge", me).get(0);
        // amount is the price in hundredths, as in m4's rows: 6 gives 600.
        assertEquals(600, ((Number) stored.get("amount")).intValue());
        assertEquals("wx", stored.get("channel"));

        Intent answer = answer(charge);
        assertEquals("fail", answer.getStringExtra("pay_result"));
        shadowOf(pay).receiveResult(charge, Activity.RESULT_OK, answer);
        idle(200);
        assertNull(nextStarted());
        assertFalse(pay.isFinishing());
        assertEquals("+0", ub(me));
    }

    /**
     * The empty view shows before any charge exists. Of three charges only the two passed to
     * Payments.pay are listed, newest first: 30 yuan, then 6.
     */
    @Test
    public void m4_recharges() throws Exception {
        User me = signedIn("13900000005", "Fay");
        Activity history = launch(link(0, R.id.chargeRecord, RechargeHistoryActivity.class));
        idle(500);
        assertEquals(View.VISIBLE, history.findViewById(R.id.empty).getVisibility());

        Payments.pay(save("Charge", "user", me, "price", 6, "ubNumber", 60, "channel", "wx", "amount", 600));
        Payments.pay(save("Charge", "user", me, "price", 30, "ubNumber", 320, "channel", "alipay", "amount", 3000));
        save("Charge", "user", me, "price", 98, "ubNumber", 1100, "channel", "wx", "amount", 9800);
        ListView list = launch(new Intent(app(), RechargeHistoryActivity.class)).findViewById(R.id.listView);
        until(() -> list.getAdapter().getCount() == 2);
        assertEquals("成功充值30元购买320个U币", text(row(list, 0), R.id.history_content));
        assertEquals("成功充值6元购买60个U币", text(row(list, 1), R.id.history_content));
    }

    /**
     * Of Gus's two calls, the newer one, to Hal, is row 0; its text names Hal and the cost 8, and
     * its avatar opens Hal's profile by user id.
     */
    @Test
    public void m5_callCosts() throws Exception {
        User me = signedIn("13900000006", "Gus");
        String hal = user("Hal");
        save("Dial", "sponsor", me, "recipient", user("Ida"), "cost", 5);
        save("Dial", "sponsor", me, "recipient", hal, "cost", 8);
        ListView list = launch(link(0, R.id.buyRecord, PurchaseHistoryActivity.class)).findViewById(R.id.listView);
        until(() -> list.getAdapter().getCount() == 2);
        View row = row(list, 0);
        assertTrue(text(row, R.id.history_content).contains("Hal"));
        assertTrue(text(row, R.id.history_content).contains("8"));
        row.findViewById(R.id.mImagAvatar).performClick();
        assertEquals(hal, opened(OtherUserActivity.class).getStringExtra("userid"));
    }

    /**
     * Newest first, the inviteUser reward of 10 is row 0; a third reward stored later appears
     * after autoRefresh.
     */
    @Test
    public void m6_rewards() throws Exception {
        User me = signedIn("13900000007", "Jon");
        save("UbPresent", "user", me, "ubNumber", 50, "type", "present");
        save("UbPresent", "user", me, "ubNumber", 10, "type", "inviteUser");
        Activity rewards = launch(link(0, R.id.inviteRewardRecordTV, RewardRecordActivity.class));
        ListView list = rewards.findViewById(R.id.lv);
        until(() -> list.getAdapter().getCount() == 2);
        assertEquals("邀请好友获得10U币", text(row(list, 0), R.id.history_content));

        save("UbPresent", "user", me, "ubNumber", 5, "type", "present");
        ((MocPullToRefreshLayout) rewards.findViewById(R.id.refresh_view)).autoRefresh();
        until(() -> list.getAdapter().getCount() == 3);
    }

    /**
     * 21 rewards arrive 20 to a page, with amounts 1 to 21; scrolling to row 19 lets a pull-up
     * fetch the 21st.
     */
    @Test
    public void m6_rewardsComeTwentyAPage() throws Exception {
        User me = signedIn("13900000027", "Jay");
        for (int i = 0; i < 21; i++) save("UbPresent", "user", me, "ubNumber", i + 1, "type", "present");
        Activity rewards = launch(link(0, R.id.inviteRewardRecordTV, RewardRecordActivity.class));
        ListView list = rewards.findViewById(R.id.lv);
        until(() -> list.getAdapter().getCount() == 20);
        list.setSelection(19);
        idle(200);
        pullUp(rewards.findViewById(R.id.refresh_view));
        until(() -> list.getAdapter().getCount() == 21);
    }

    /**
     * Kim has earned 500 points. Picker value 3 means 300 points, shown with 30 yuan, a tenth of
     * the points. Submit first demands an account; then the screen finishes with RESULT_OK and
     * stores a CashRecord of 300 points and 30 cash.
     */
    @Test
    public void m7_withdraw() throws Exception {
        User me = signedIn("13900000008", "Kim");
        save("Dial", "sponsor", user("Lea"), "recipient", me, "cost", 50, "earned", 500);
        Activity extract = launch(link(1, R.id.currentPoint, ExtractActivity.class));
        idle(200);
        Dialog picker = ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.numberPicker)).setValue(3);
        picker.findViewById(R.id.submit).performClick();
        idle(100);
        assertEquals("300积分", text(extract, R.id.extractPoint));
        assertEquals("30元", text(extract, R.id.extractMoney));

        click(extract, R.id.submit);
        assertEquals("请输入支付宝账号", ShadowToast.getTextOfLatestToast());
        ((EditText) extract.findViewById(R.id.payAccount)).setText("kim@example.com");
        click(extract, R.id.submit);
        until(extract::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(extract).getResultCode());
        Map<String, Object> cash = mine("CashRecord", me).get(0);
        assertEquals(300, ((Number) cash.get("points")).intValue());
        assertEquals(30, ((Number) cash.get("cash")).intValue());

        // The wallet then shows 200, which is 500 − 300, and refuses a second withdrawal that week
        // with a toast and no new screen.
        Activity account = launch(new Intent(app(), AccountActivity.class).putExtra("position", 1));
        click(account, R.id.iv_point);
        until(() -> "200".equals(text(account, R.id.currentPoint)));
        click(account, R.id.tv_charge);
        assertEquals("这周你已经申请提现过了,耐心等待下次吧!", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
    }

    /**
     * Newest first: the failed 100-point record is row 0 and shows its extractStatus marker; the
     * successful 200-point record hides it.
     */
    @Test
    public void m8_withdrawals() throws Exception {
        User me = signedIn("13900000009", "Max");
        save("CashRecord", "user", me, "points", 200, "cash", 20, "isSuccess", true);
        save("CashRecord", "user", me, "points", 100, "cash", 10, "isSuccess", false);
        ListView list = launch(link(1, R.id.historyPoint, ExtractHistoryActivity.class)).findViewById(R.id.listView);
        until(() -> list.getAdapter().getCount() == 2);
        assertEquals("兑换100积分失败,详情请咨询SeeU小秘书", text(row(list, 0), R.id.extractDesc));
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.extractStatus).getVisibility());
        assertEquals("兑换了200积分,成功提现了20元", text(row(list, 1), R.id.extractDesc));
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.extractStatus).getVisibility());
    }

    /**
     * With no Dial yet, the empty view shows its no-records text. Clicking it reloads after two
     * Dials are stored, and Ola's newer one comes first.
     */
    @Test
    public void m9_pointHistory() throws Exception {
        User me = signedIn("13900000010", "Ned");
        Activity history = launch(link(1, R.id.giftToPointRecord, PointHistoryActivity.class));
        ListView list = history.findViewById(R.id.listView);
        until(() -> "暂无记录".equals(((TextView) list.getEmptyView()).getText().toString()));

        String ola = user("Ola");
        save("Dial", "sponsor", user("Pam"), "recipient", me, "cost", 20, "earned", 200);
        save("Dial", "sponsor", ola, "recipient", me, "cost", 10, "earned", 100);
        list.getEmptyView().performClick();
        until(() -> list.getAdapter().getCount() == 3); // two rows and the state footer
        View row = row(list, 0);
        assertTrue(text(row, R.id.point_history_content).startsWith("与 Ola 视频获得 100"));
        // The row's avatar opens Ola's profile by user id.
        row.findViewById(R.id.point_history_avatar).performClick();
        assertEquals(ola, opened(OtherUserActivity.class).getStringExtra("userid"));
    }

    /**
     * Oli has 300 points, and iv_equal switches the shop to its exchange page. The 5000-point
     * present brings NoPointDialog, the 200-point one opens the address screen, and a plain row
     * click opens the gift detail.
     */
    @Test
    public void m10_giftMall() throws Exception {
        User me = signedIn("13900000011", "Oli");
        save("Dial", "sponsor", user("Pia"), "recipient", me, "cost", 30, "earned", 300);
        present("相框", 200);
        present("相机", 5000);
        Activity shop = launch(new Intent(app(), ShopActivity.class));
        click(shop, R.id.iv_equal);
        // item_list exists only once the exchange page is built, which is why the null check sits
        // inside the wait.
        until(() -> shop.findViewById(R.id.item_list) != null && gift((ListView) shop.findViewById(R.id.item_list), "相机") >= 0);
        ListView list = shop.findViewById(R.id.item_list);
        until(() -> text(shop, R.id.tv_exchange_my_point).contains("300"));

        row(list, gift(list, "相机")).findViewById(R.id.btn_exchange).performClick();
        until(() -> ShadowDialog.getLatestDialog() instanceof NoPointDialog);
        row(list, gift(list, "相框")).findViewById(R.id.btn_exchange).performClick();
        assertEquals("相框", ((ExchangeGift) opened(ReceivingAddressActivity.class).getParcelableExtra("gift")).name);
        list.performItemClick(row(list, gift(list, "相机")), gift(list, "相机"), 0);
        assertEquals("相机", ((ExchangeGift) opened(GiftActivity.class).getParcelableExtra("gift")).name);

        // the pager takes the page's view down and makes it again: each gift is listed once
        FragmentManager pages = ((FragmentActivity) shop).getSupportFragmentManager();
        // commitNow runs each transaction at once, so detach tears down the page's view and attach
        // builds it again before the counts are compared.
        Fragment page = pages.getFragments().stream().filter(f -> f instanceof ExchangeGiftFragment).findFirst().get();
        int count = list.getAdapter().getCount();
        pages.beginTransaction().detach(page).commitNow();
        pages.beginTransaction().attach(page).commitNow();
        idle(1000);
        assertEquals(count, ((ListView) page.getView().findViewById(R.id.item_list)).getAdapter().getCount());

        // the page is taken away before the answers to an exchange and to its balance come
        ListView again = page.getView().findViewById(R.id.item_list);
        // Exchange is tapped, then the page is cycled and removed before the answers come; after a
        // 1 s idle no screen may have been started.
        row(again, gift(again, "相框")).findViewById(R.id.btn_exchange).performClick();
        pages.beginTransaction().detach(page).commitNow();
        pages.beginTransaction().attach(page).commitNow();
        pages.beginTransaction().remove(page).commitNow();
        idle(1000);
        assertNull(nextStarted());
    }

    /**
     * The shop opens on its VIP tab; month_1 starts nothing, and tv_charge opens the package
     * screen.
     */
    @Test
    public void m11_vipOffers() throws Exception {
        signedIn("13900000012", "Quin");
        Activity shop = launch(new Intent(app(), ShopActivity.class));
        until(() -> shop.findViewById(R.id.month_12) != null);
        assertTrue(shop.findViewById(R.id.iv_vip).isSelected());
        click(shop, R.id.month_1);
        assertNull(nextStarted());
        click(shop, R.id.tv_charge);
        opened(BuyUIconActivity.class);
    }

    /**
     * 100 points fall short of the 150-point present and bring NoPointDialog. After a second
     * 100-point Dial, 200 in all, the same button opens the address screen.
     */
    @Test
    public void m12_gift() throws Exception {
        User me = signedIn("13900000013", "Rex");
        save("Dial", "sponsor", user("Sue"), "recipient", me, "cost", 10, "earned", 100);
        Activity gift = launch(giftIntent(present("耳机", 150), GiftActivity.class));
        assertEquals("所需积分：150", text(gift, R.id.gift_point));
        click(gift, R.id.btn_exchange);
        until(() -> ShadowDialog.getLatestDialog() instanceof NoPointDialog);

        save("Dial", "sponsor", user("Tim"), "recipient", me, "cost", 10, "earned", 100);
        click(gift, R.id.btn_exchange);
        opened(ReceivingAddressActivity.class);
    }

    /**
     * There are two addresses, the first marked default. Confirming before one is chosen shows a
     * toast; after the second is chosen, the exchange stores its details.
     */
    @Test
    public void m13_addressAndConfirm() throws Exception {
        User me = signedIn("13900000014", "Uma");
        save("Dial", "sponsor", user("Vic"), "recipient", me, "cost", 30, "earned", 300);
        save("Address", "user", me, "receiver", "Uma", "phone", "13900000014", "address", "天河路1号", "postcode", "510000", "pca", "广东广州天河区", "isDefault", true);
        String office = save("Address", "user", me, "receiver", "Uma Li", "phone", "13900000015", "address", "南京路2号", "postcode", "200000", "pca", "上海直辖市黄浦区", "isDefault", false);
        String vase = present("花瓶", 200);
        Activity confirm = launch(giftIntent(vase, ReceivingAddressActivity.class));
        ListView list = confirm.findViewById(R.id.addressLV);
        until(() -> list.getAdapter().getCount() == 2);
        click(confirm, R.id.sureChargeTV);
        assertEquals("请先设置地址", ShadowToast.getTextOfLatestToast());

        row(list, 1).findViewById(R.id.mImagHasChoose).performClick();
        idle(100);
        click(confirm, R.id.sureChargeTV);
        until(() -> mine("PresentExchange", me).size() == 1);
        Map<String, Object> exchange = mine("PresentExchange", me).get(0);
        // The stored address is pca followed by the street: 上海直辖市黄浦区 then 南京路2号.
        assertEquals("上海直辖市黄浦区南京路2号", exchange.get("address"));
        assertEquals("Uma Li", exchange.get("receiver"));
        // The popup shows the 200 points spent.
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        until(() -> popup != null && popup.isShowing());
        assertEquals("-200", text(popup.getContentView(), R.id.costNumTV));
        // The chosen address becomes the default, and the points left are 300 − 200 = 100.
        until(() -> Boolean.TRUE.equals(stored("Address", office).get("isDefault")));
        assertEquals("100", points(me));
    }

    /**
     * A long press on row 0 asks for confirmation; tv_ok deletes Val's address from both the list
     * and the store, and the loading dialog is closed afterwards.
     */
    @Test
    public void m13_deleteAddress() throws Exception {
        User me = signedIn("13900000016", "Val");
        save("Address", "user", me, "receiver", "Val", "phone", "1", "address", "a", "postcode", "1", "pca", "北京直辖市东城区");
        save("Address", "user", me, "receiver", "Wes", "phone", "2", "address", "b", "postcode", "2", "pca", "北京直辖市西城区");
        Activity addresses = launch(new Intent(app(), ReceivingAddressActivity.class));
        ListView list = addresses.findViewById(R.id.addressLV);
        until(() -> list.getAdapter().getCount() == 2);
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), 0, 0);
        Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.tv_ok).performClick();
        until(() -> list.getAdapter().getCount() == 1 && mine("Address", me).size() == 1);
        assertEquals("Wes", mine("Address", me).get(0).get("receiver"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the loading view
    }

    /**
     * Saving an empty form sets an error on the name field instead of saving.
     */
    @Test
    public void m14_setAddress() throws Exception {
        User me = signedIn("13900000017", "Xia");
        Activity addresses = launch(new Intent(app(), ReceivingAddressActivity.class));
        click(addresses, R.id.setNewAdreaRV);
        Activity form = launch(opened(SetAddressActivity.class));
        click(form, R.id.mImagSave);
        assertEquals("收件人姓名不能为空", ((EditText) form.findViewById(R.id.nameET)).getError().toString());

        type(form, R.id.nameET, "Xia");
        type(form, R.id.phoneET, "13900000017");
        type(form, R.id.detailedAddressET, "长安街3号");
        type(form, R.id.postalCodeET, "100000");
        click(form, R.id.cityTV);
        PopupWindow picker = shadowOf(app()).getLatestPopupWindow();
        ((ViewGroup) picker.getContentView()).getChildAt(0).performClick();
        assertEquals("北京直辖市东城区", text(form, R.id.cityTV));
        // With the server stopped, the save shows a toast and closes the loading dialog. After the
        // restart the same save finishes the form.
        int port = CloudServer.start(0);
        CloudServer.stop(); // the network is down at the first try
        int shown = ShadowToast.shownToastCount();
        click(form, R.id.mImagSave);
        until(() -> ShadowToast.shownToastCount() > shown);
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the loading view
        CloudServer.start(port);
        click(form, R.id.mImagSave);
        until(form::isFinishing);
        Map<String, Object> address = mine("Address", me).get(0);
        assertEquals("北京直辖市东城区", address.get("pca"));
        assertEquals("长安街3号", address.get("address"));

        ListView list = launch(new Intent(app(), ReceivingAddressActivity.class)).findViewById(R.id.addressLV);
        until(() -> list.getAdapter().getCount() == 1);
        // Clicking the row reopens the form on that address; saving changes the phone on the one
        // stored row rather than adding a new row.
        list.performItemClick(row(list, 0), 0, 0);
        Activity edit = launch(opened(SetAddressActivity.class));
        type(edit, R.id.phoneET, "13900000018");
        click(edit, R.id.mImagSave);
        until(() -> "13900000018".equals(mine("Address", me).get(0).get("phone")));
        assertEquals(1, mine("Address", me).size());
    }

    /**
     * Newest first, the 100-point exchange is row 0, with its name line and status text; the
     * 200-point exchange is row 1, showing its points.
     */
    @Test
    public void m17_myExchanges() throws Exception {
        User me = signedIn("13900000018", "Yan");
        save("PresentExchange", "user", me, "present", pointer("Present", present("花瓶", 200)), "presentName", "花瓶", "points", 200, "exchangeStatus", "success");
        save("PresentExchange", "user", me, "present", pointer("Present", present("台灯", 100)), "presentName", "台灯", "points", 100, "exchangeStatus", "sent");
        ListView list = launch(new Intent(app(), GiftExHistoryActivity.class)).findViewById(R.id.listView);
        until(() -> list.getAdapter().getCount() == 2);
        assertEquals("成功兑换（台灯）一台", text(row(list, 0), R.id.gift_name));
        assertEquals("兑换失败", text(row(list, 0), R.id.gift_exchange_statuses));
        assertEquals("消耗积分：200", text(row(list, 1), R.id.gift_point));
        assertEquals("兑换成功", text(row(list, 1), R.id.gift_exchange_statuses));
    }

    /**
     * The older exchange screen's charge button also opens the package screen.
     */
    @Test
    public void m18_olderExchangeScreen() throws Exception {
        signedIn("13900000019", "Zed");
        click(launch(new Intent(app(), ExchangeGiftActivity.class)), R.id.tv_charge);
        opened(BuyUIconActivity.class);
    }

    /**
     * Abe starts with a free price. The grid holds four prices. Position 2 is for certified users,
     * so choosing it leaves the price free, while position 1 sets 5 per minute. Saving finishes
     * the screen and updates both the menu and chatPoints.
     */
    @Test
    public void m15_myPrice() throws Exception {
        User me = signedIn("13900000020", "Abe");
        Activity menu = launch(new Intent(app(), MenuActivity.class));
        assertEquals("免费", text(menu, R.id.myPriceTV));
        click(menu, R.id.priceLT);
        Activity set = launch(opened(SetChargingActivity.class));
        GridView grid = set.findViewById(R.id.charingGV);
        until(() -> grid.getAdapter().getCount() == 4);
        grid.getOnItemClickListener().onItemClick(grid, null, 2, 2); // 10 U-coins: for the certified
        assertEquals("免费/分钟", text(set, R.id.priceTV));
        grid.getOnItemClickListener().onItemClick(grid, null, 1, 1);
        assertEquals("5U币/分钟", text(set, R.id.priceTV));

        click(set, R.id.mImagSave);
        until(() -> "5U币/分钟".equals(text(menu, R.id.myPriceTV)));
        assertTrue(set.isFinishing());
        assertEquals(5, ((Number) stored("_User", me.getObjectId()).get("chatPoints")).intValue());
    }

    /**
     * PrepareMainActivity signs in to chat first. The chat is opened with Amy's objectId
     * lowercased as its userId. Picking gifts 0 and 1 shows their two prices summed as a cost, and
     * paging to page 1 selects the second indicator.
     */
    @Test
    public void m16_pickGiftInChat() throws Exception {
        signedIn("13900000021", "Bea");
        String amy = user("Amy");
        launch(new Intent(app(), PrepareMainActivity.class)); // signs in to chat
        until(() -> EMChat.getInstance().isLoggedIn());
        Activity chat = launch(new Intent(app(), ChatActivity.class).putExtra("chatType", ChatActivity.CHATTYPE_SINGLE)
                .putExtra("userId", amy.toLowerCase()).putExtra("oppositeName", "Amy").putExtra("objectId", amy));
        click(chat, R.id.gift);
        Activity gifts = launch(opened(SendGiftActivity.class));
        until(() -> gifts.findViewById(R.id.gv) != null);
        GridView grid = gifts.findViewById(R.id.gv);
        grid.getOnItemClickListener().onItemClick(grid, row(grid, 0), 0, 0);
        grid.getOnItemClickListener().onItemClick(grid, row(grid, 1), 1, 1);
        assertEquals("-" + (price(grid, 0) + price(grid, 1)), text(gifts, R.id.tv_costub));
        ((ViewPager) gifts.findViewById(R.id.vp)).setCurrentItem(1);
        idle(200);
        assertTrue(gifts.findViewById(R.id.direct2).isSelected());
    }

    /** Withdrawal: the picker stops at the points left; the server keeps to 100-2000 in steps of 100, the points left, an account and once a week. */
    @Test
    public void rule_withdrawal() throws Exception {
        User me = signedIn("13900000022", "Cal");
        save("Dial", "sponsor", user("Dee"), "recipient", me, "cost", 25, "earned", 250);
        Activity extract = launch(link(1, R.id.currentPoint, ExtractActivity.class));
        idle(200);
        Dialog picker = ShadowDialog.getLatestDialog();
        NumberPicker wheel = picker.findViewById(R.id.numberPicker);
        // setValueInternal with true notifies the picker's value listener, which setValue does
        // not, so the dialog reacts as it would to a scroll: 300 out of 250 points disables
        // submit, and 200 enables it.
        Method scroll = NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
        scroll.setAccessible(true);
        scroll.invoke(wheel, 3, true);
        assertFalse(picker.findViewById(R.id.submit).isClickable());
        scroll.invoke(wheel, 2, true);
        assertTrue(picker.findViewById(R.id.submit).isClickable());

        // With 250 points, 150 (off the 100 step) and 2100 (over 2000) share one code, 300 (over
        // the 250 left) gets another, and an empty account another. 200 succeeds, and then 100 is
        // refused as a second request that week, leaving one CashRecord.
        assertEquals(1403, cloud("applyForCash", "points", 150, "alipay", "cal@example.com"));
        assertEquals(1403, cloud("applyForCash", "points", 2100, "alipay", "cal@example.com"));
        assertEquals(1404, cloud("applyForCash", "points", 300, "alipay", "cal@example.com"));
        assertEquals(1405, cloud("applyForCash", "points", 200, "alipay", ""));
        assertEquals(0, cloud("applyForCash", "points", 200, "alipay", "cal@example.com"));
        assertEquals(1402, cloud("applyForCash", "points", 100, "alipay", "cal@example.com"));
        assertEquals(1, mine("CashRecord", me).size());
    }

    /** Prices above the free ones are for certified users; the server takes only a price that the user may choose. */
    @Test
    public void rule_priceFollowsCertification() throws Exception {
        User me = signedIn("13900000023", "Dot");
        // Dot is not certified, so both 10 and 7 are refused with the same code.
        assertEquals(1407, cloud("SetChatPonits", "chatPonits", 10));
        assertEquals(1407, cloud("SetChatPonits", "chatPonits", 7));

        // A certified user is stored directly, with the shared test password, before the test
        // signs in as it.
        Map<String, Object> fields = new HashMap<>();
        fields.put("username", "13900000024");
        fields.put("password", PASSWORD);
        fields.put("isCertified", true);
        CloudServer.save("_User", fields);
        User certified = signedIn("13900000024", "Eli");
        Activity set = launch(new Intent(app(), SetChargingActivity.class));
        GridView grid = set.findViewById(R.id.charingGV);
        until(() -> grid.getAdapter().getCount() == 4);
        // Position 3 saves 20 as Eli's chatPoints, while Dot's chatPoints stays unset.
        grid.getOnItemClickListener().onItemClick(grid, null, 3, 3);
        click(set, R.id.mImagSave);
        until(() -> Integer.valueOf(20).equals(stored("_User", certified.getObjectId()).get("chatPoints")));
        assertNull(stored("_User", me.getObjectId()).get("chatPoints"));
    }

    /** An exchange takes points that the user has; without them the server answers 1401 and stores nothing. */
    @Test
    public void rule_exchangeNeedsPoints() throws Exception {
        User me = signedIn("13900000025", "Fox");
        save("Dial", "sponsor", user("Gil"), "recipient", me, "cost", 10, "earned", 100);
        String lamp = present("台灯", 100);
        // 100 points buy the 100-point lamp once, answering 0. With none left, both the request
        // and the exchange answer 1401, and only the first PresentExchange exists.
        assertEquals(0, cloud("ExchangePresent", "presentId", lamp, "address", "北京直辖市东城区长安街1号", "phone", "1", "postcode", "100000", "receiver", "Fox"));
        assertEquals(1401, cloud("requestExchangePresent", "presentId", lamp));
        assertEquals(1401, cloud("ExchangePresent", "presentId", lamp, "address", "北京直辖市东城区长安街1号", "phone", "1", "postcode", "100000", "receiver", "Fox"));
        assertEquals(1, mine("PresentExchange", me).size());
    }

    /** Only a payment provider (here a test) makes a charge paid; then the app opens the wallet, credited. */
    @Test
    public void rule_paidChargeCredits() throws Exception {
        // choosePay(1) is the second-cheapest package, 320 U coins. After Payments.pay marks the
        // stored charge paid, the payment screen answers success, the app opens the wallet, and
        // the recharge figure reads +320.
        User me = signedIn("13900000004", "Eve");
        Activity pay = launch(choosePay(1));
        click(pay, R.id.ll_zhifubao);
        click(pay, R.id.pay);
        Intent charge = opened(WXPayEntryActivity.class);
        Payments.pay(Payments.charges(me.getObjectId()).get(0));

        Intent answer = answer(charge);
        assertEquals("success", answer.getStringExtra("pay_result"));
        shadowOf(pay).receiveResult(charge, Activity.RESULT_OK, answer);
        opened(AccountActivity.class);
        assertEquals("+320", ub(me));
    }

    // --- helpers

    /** Opens the wallet on a tab and follows one of its links. */
    private static Intent link(int tab, int id, Class<? extends Activity> screen) throws Exception {
        Activity account = launch(new Intent(app(), AccountActivity.class).putExtra("position", tab));
        // The points tab needs iv_point tapped, and the wait on historyPoint's total-points label
        // makes sure that tab has loaded before the link is clicked.
        if (tab == 1) click(account, R.id.iv_point);
        until(() -> account.findViewById(id) != null && (tab == 0 || text(account, R.id.historyPoint).startsWith("总积分")));
        click(account, id);
        return opened(screen);
    }

    /** A present in the mall, with its picture. */
    private static String present(String name, int points) {
        // The image is a File-typed map whose url is built from the server URL system property.
        Map<String, Object> image = new HashMap<>();
        image.put("__type", "File");
        image.put("name", "present.png");
        image.put("url", System.getProperty(AVOSCloud.SERVER_URL_PROPERTY) + "/files/present.png");
        return save("Present", "name", name, "points", points, "describe", name + "，包邮", "image", image);
    }

    /** A screen opened with a present of the mall, as the mall opens it. */
    private static Intent giftIntent(String presentId, Class<? extends Activity> screen) {
        // Fills an ExchangeGift from the stored Present's name, points, describe and image url; an
        // unknown id makes stored return null, and the reads below then throw.
        ExchangeGift gift = new ExchangeGift();
        Map<String, Object> stored = stored("Present", presentId);
        gift.objectId = presentId;
        gift.name = (String) stored.get("name");
        gift.points = ((Number) stored.get("points")).intValue();
        gift.description = (String) stored.get("describe");
        gift.imageUrl = (String) ((Map<?, ?>) stored.get("image")).get("url");
        return new Intent(app(), screen).putExtra("gift", gift);
    }

    private static Map<String, Object> stored(String className, String id) {
        // A linear scan over the class's rows; returns null when none has that id.
        for (Map<String, Object> o : CloudServer.objects(className)) if (id.equals(o.get("objectId"))) return o;
        return null;
    }

    /** The points that the mall shows. */
    private static String points(User me) throws Exception {
        // Opens the shop's exchange page and waits until the points text holds a digit. It returns
        // only the digits, so a text carrying 100 gives "100".
        Activity shop = launch(new Intent(app(), ShopActivity.class));
        click(shop, R.id.iv_equal);
        until(() -> text(shop, R.id.tv_exchange_my_point).matches(".*\\d.*"));
        idle(500); // the mall asks twice for the points
        return text(shop, R.id.tv_exchange_my_point).replaceAll("\\D", "");
    }

    /** The stored rows of a class that belong to the user. */
    private static List<Map<String, Object>> mine(String className, User me) {
        List<Map<String, Object>> rows = new java.util.ArrayList<>();
        // Keeps the rows whose user field is a map with the user's objectId; rows without a map in
        // user are skipped.
        for (Map<String, Object> o : CloudServer.objects(className)) {
            if (o.get("user") instanceof Map && me.getObjectId().equals(((Map<?, ?>) o.get("user")).get("objectId"))) rows.add(o);
        }
        return rows;
    }

    /** Where the mall's list shows a present. */
    private static int gift(ListView list, String name) {
        // Returns the index of the first item with that name, or -1; every item is cast to
        // ExchangeGift.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((ExchangeGift) list.getAdapter().getItem(i)).name)) return i;
        }
        return -1;
    }

    /** Calls a cloud function as the app does; the error code, or 0. */
    private static int cloud(String name, Object... keyValues) {
        Map<String, Object> params = new HashMap<>();
        // keyValues alternate key and value, so an odd length throws.
        for (int i = 0; i < keyValues.length; i += 2) params.put((String) keyValues[i], keyValues[i + 1]);
        // A one-slot array lets the anonymous callback hand its result back; it stays null until
        // done runs.
        final Object[] answer = new Object[1];
        AVCloud.callFunctionInBackground(name, params, new FunctionCallback<Object>() {
            public void done(Object result, AVException e) {
                // Both branches are cast to Object, so the slot always holds a boxed Integer,
                // which the cast below unboxes.
                answer[0] = e == null ? (Object) 0 : (Object) e.getCode();
            }
        });
        until(() -> answer[0] != null);
        return (Integer) answer[0];
    }

    private static int price(GridView grid, int position) {
        // Keeps only the digits of the price text; text carrying 10 gives 10.
        return Integer.parseInt(text(row(grid, position), R.id.price).replaceAll("\\D", ""));
    }

    private static Intent choosePay(int index) {
        List<Map<String, Object>> types = CloudServer.objects("UbChargeType");
        // Sorted by price, ascending, so index 0 is the cheapest package; ubNumber becomes the
        // ChargeType's amount.
        types.sort((a, b) -> ((Number) a.get("price")).intValue() - ((Number) b.get("price")).intValue());
        ChargeType type = new ChargeType();
        type.price = ((Number) types.get(index).get("price")).intValue();
        type.amount = ((Number) types.get(index).get("ubNumber")).intValue();
        type.objectId = (String) types.get(index).get("objectId");
        return new Intent(app(), ChoosePayActivity.class).putExtra("chargeType", type);
    }

    /** What the payment screen answers to a charge. */
    private static Intent answer(Intent charge) throws Exception {
        // Launches the payment screen on the charge, waits for it to finish, and requires
        // RESULT_OK before returning its result intent.
        Activity screen = launch(charge);
        until(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        return shadowOf(screen).getResultIntent();
    }

    /** The recharged figure that the wallet shows. */
    private static String ub(User me) throws Exception {
        Activity account = launch(new Intent(app(), AccountActivity.class).putExtra("position", 0));
        // Waits until the recharged figure has loaded, shown by its leading +.
        until(() -> text(account, R.id.rechargeTV).startsWith("+"));
        return text(account, R.id.rechargeTV);
    }

    /** A user made on the back end, with a nickname. */
    private static String user(String nickname) {
        // The username is the nickname in lower case; returns the new row's objectId.
        Map<String, Object> fields = new HashMap<>();
        fields.put("nickname", nickname);
        fields.put("username", nickname.toLowerCase());
        return CloudServer.save("_User", fields);
    }

    private static Map<String, Object> pointer(String className, String id) {
        // A pointer in the back end's __type, className and objectId form, for any class.
        Map<String, Object> p = new HashMap<>();
        p.put("__type", "Pointer");
        p.put("className", className);
        p.put("objectId", id);
        return p;
    }

    /** Stores a row; a User or a user id as a value is stored as a pointer to the _User. */
    private static String save(String className, Object... keyValues) {
        Map<String, Object> fields = new HashMap<>();
        // Reads the arguments two at a time. A User under any key, or a String under user, sponsor
        // or recipient, becomes a _User pointer, so save("Dial", "sponsor", me, "recipient", bob)
        // stores two pointers.
        for (int i = 0; i < keyValues.length; i += 2) {
            Object value = keyValues[i + 1];
            if (value instanceof User) value = pointer("_User", ((User) value).getObjectId());
            else if (value instanceof String && ((String) keyValues[i]).matches("user|sponsor|recipient")) value = pointer("_User", (String) value);
            fields.put((String) keyValues[i], value);
        }
        return CloudServer.save(className, fields);
    }

    private static View row(android.widget.AbsListView list, int position) {
        // Measuring and laying out at 480×4000 gives the list a size so getView can bind a row;
        // the view returned is a fresh one, not one of the list's children.
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        return list.getAdapter().getView(position, null, list);
    }

}
