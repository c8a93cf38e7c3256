package im.yifei.seeu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import cloudserver.CloudServer;
import cloudserver.Payments;
import im.yifei.seeu.bean.User;
import im.yifei.seeu.module.common.activity.MenuActivity;
import im.yifei.seeu.module.launch.activity.LogoActivity;
import im.yifei.seeu.module.mall.activity.AccountActivity;
import im.yifei.seeu.module.mall.activity.BuyUIconActivity;
import im.yifei.seeu.module.mall.activity.ChoosePayActivity;
import im.yifei.seeu.module.mall.bean.ChargeType;
import im.yifei.seeu.module.prepare.PrepareMainActivity;
import im.yifei.seeu.wxapi.WXPayEntryActivity;

/** Section M of the jobs (wallet and gift mall), through the screens, against the back-end stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WalletJobsTest extends AppTest {

    @Test
    public void m1_wallet() throws Exception {
        User me = signedIn("13900000001", "Ann");
        String bob = user("Bob");
        save("UbPresent", "user", me, "ubNumber", 50, "type", "邀请奖励");
        save("UbPresent", "user", me, "ubNumber", 20, "type", "活动奖励", "expiredAt", "2020-01-01T00:00:00.000Z");
        save("Dial", "sponsor", me, "recipient", bob, "cost", 10, "earned", 0);
        save("Dial", "sponsor", bob, "recipient", me, "cost", 30, "earned", 300);

        launch(new Intent(app(), LogoActivity.class));
        idle(1100);
        Activity main = launch(opened(PrepareMainActivity.class));
        click(main, R.id.mImagInfor);
        click(launch(opened(MenuActivity.class)), R.id.myCounTV);
        Activity account = launch(opened(AccountActivity.class));
        until(() -> "40".equals(text(account, R.id.ub)));
        assertEquals("+0", text(account, R.id.rechargeTV));
        assertEquals("-20", text(account, R.id.isTimeOut));
        assertEquals("充值", text(account, R.id.tv_charge));

        click(account, R.id.iv_point);
        until(() -> "300".equals(text(account, R.id.currentPoint)));
        assertEquals("总积分：300", text(account, R.id.historyPoint));
        assertEquals("提现", text(account, R.id.tv_charge));
    }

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
        row(list, 1).findViewById(R.id.container).performClick();
        click(buy, R.id.pay);
        ChargeType type = opened(ChoosePayActivity.class).getParcelableExtra("chargeType");
        assertEquals(30, type.price);
        assertEquals(320, type.amount);
    }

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
        Map<String, Object> stored = CloudServer.objects("Charge").get(0);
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

    /** Only a payment provider (here a test) makes a charge paid; then the app opens the wallet, credited. */
    @Test
    public void rule_paidChargeCredits() throws Exception {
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

    private static Intent choosePay(int index) {
        List<Map<String, Object>> types = CloudServer.objects("UbChargeType");
        types.sort((a, b) -> ((Number) a.get("price")).intValue() - ((Number) b.get("price")).intValue());
        ChargeType type = new ChargeType();
        type.price = ((Number) types.get(index).get("price")).intValue();
        type.amount = ((Number) types.get(index).get("ubNumber")).intValue();
        type.objectId = (String) types.get(index).get("objectId");
        return new Intent(app(), ChoosePayActivity.class).putExtra("chargeType", type);
    }

    /** What the payment screen answers to a charge. */
    private static Intent answer(Intent charge) throws Exception {
        Activity screen = launch(charge);
        until(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        return shadowOf(screen).getResultIntent();
    }

    /** The recharged figure that the wallet shows. */
    private static String ub(User me) throws Exception {
        Activity account = launch(new Intent(app(), AccountActivity.class).putExtra("position", 0));
        until(() -> text(account, R.id.rechargeTV).startsWith("+"));
        return text(account, R.id.rechargeTV);
    }

    /** A user made on the back end, with a nickname. */
    private static String user(String nickname) {
        Map<String, Object> fields = new HashMap<>();
        fields.put("nickname", nickname);
        fields.put("username", nickname.toLowerCase());
        return CloudServer.save("_User", fields);
    }

    private static Map<String, Object> pointer(String className, String id) {
        Map<String, Object> p = new HashMap<>();
        p.put("__type", "Pointer");
        p.put("className", className);
        p.put("objectId", id);
        return p;
    }

    /** Stores a row; a User or a user id as a value is stored as a pointer to the _User. */
    private static String save(String className, Object... keyValues) {
        Map<String, Object> fields = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            Object value = keyValues[i + 1];
            if (value instanceof User) value = pointer("_User", ((User) value).getObjectId());
            else if (value instanceof String && ((String) keyValues[i]).matches("user|sponsor|recipient")) value = pointer("_User", (String) value);
            fields.put((String) keyValues[i], value);
        }
        return CloudServer.save(className, fields);
    }

    private static View row(ListView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(Activity screen, int id) {
        TextView view = screen.findViewById(id);
        return view == null ? "" : view.getText().toString();
    }

    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        idle(100);
    }

    private static void until(BooleanSupplier condition) {
        for (int i = 0; !condition.getAsBoolean() && i < 200; i++) {
            idle(50);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    private static Intent opened(Class<? extends Activity> screen) {
        Intent intent = nextStarted();
        for (int i = 0; intent == null && i < 200; i++) {
            idle(50);
            intent = nextStarted();
        }
        assertNotNull(screen.getSimpleName() + " not opened", intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
