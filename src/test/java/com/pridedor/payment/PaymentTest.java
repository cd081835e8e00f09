/*
 * Tests the __native_payment__.pay bridge for WeChat and Alipay, with the pay helper calling the
 * bridge and reading the page's result. WeChat orders go out through WXPayEntryActivity: a normal
 * order becomes a pay request to WeChat's PayUI, while a type 26 body opens a business view whose
 * arguments are recorded in Provider.args. A response fed back through the same entry activity
 * becomes the page's result. Error cases check the code and msg answered for missing clients, bad
 * parameters and unknown providers.
 */
package com.pridedor.payment;

import static com.pridedor.userplatform.wxapi.Devices.*;
import static org.junit.Assert.*;

import android.content.Intent;

import com.pridedor.userplatform.wxapi.WXPayEntryActivity;
import com.pridedor.userplatform.wxapi.Devices.Provider;
import com.pridedor.zhuli.CustomWebView;
import com.tencent.mm.opensdk.modelbase.BaseResp.ErrCode;
import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessView;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    /**
     * A complete WeChat pay order; a body with only appid is refused as a parameter error later in
     * this file.
     */
    static final String ORDER = "{\"appid\":\"wx1\",\"partnerid\":\"p1\",\"prepayid\":\"pre1\",\"package\":\"Sign=WXPay\","
            + "\"noncestr\":\"n1\",\"timestamp\":\"1700000000\",\"sign\":\"s1\"}";

    static JSONObject pay(CustomWebView page, String data) throws Exception {
        call(page, "__native_payment__.pay", data);
        return result(page);
    }

    @Test
    public void weChatPayReqAnswersWithPayResult() throws Exception {
        install("com.tencent.mm");
        CustomWebView page = openPage();
        call(page, "__native_payment__.pay", "{\"provider\":\"wechat\",\"data\":" + ORDER + "}");
        startEntry(WXPayEntryActivity.class);
        Intent toWeChat = sentToWeChat();
        // The outgoing intent targets WeChat's PayUI and carries the order's prepayid, so the
        // order fields are mapped onto the pay request.
        assertEquals("com.tencent.mm.PayUI", toWeChat.getComponent().getClassName());
        assertEquals("pre1", toWeChat.getStringExtra("_wxapi_payreq_prepayid"));

        PayResp resp = new PayResp();
        resp.errCode = ErrCode.ERR_OK;
        answer(WXPayEntryActivity.class, resp);
        JSONObject result = result(page);
        assertEquals("WeChat", result.getString("provider"));
        assertEquals(0, result.getInt("code"));
        assertEquals("支付成功", result.getString("msg"));
        // The success result carries code 0 as a number and resultCode "0" as a string, mirroring
        // ERR_OK.
        assertEquals("0", result.getString("resultCode"));
    }

    @Test
    public void weChatOpenBusinessViewBringsBackExtMsg() throws Exception {
        install("com.tencent.mm");
        CustomWebView page = openPage();
        call(page, "__native_payment__.pay",
                "{\"provider\":\"wechat\",\"data\":{\"type\":\"26\",\"query\":\"mch_id=1&package=pk\",\"miniProgramType\":\"1\"}}");
        startEntry(WXPayEntryActivity.class);
        // Provider.args records the call arguments: index 1 is the business type, 2 the query
        // unchanged, and 3 an extra-info JSON in which the string "1" has become the number 1.
        assertEquals("wxpayScoreUse", Provider.args[1]);
        assertEquals("mch_id=1&package=pk", Provider.args[2]);
        assertEquals("{\"miniProgramType\": 1}", Provider.args[3]);

        WXOpenBusinessView.Resp resp = new WXOpenBusinessView.Resp();
        resp.errCode = ErrCode.ERR_OK;
        resp.businessType = "wxpayScoreUse";
        resp.extMsg = "{\"order\":\"done\"}";
        answer(WXPayEntryActivity.class, resp);
        JSONObject result = result(page);
        assertEquals(0, result.getInt("code"));
        // extMsg and businessType from the business-view response reach the page unchanged.
        assertEquals("{\"order\":\"done\"}", result.getString("extMsg"));
        assertEquals("wxpayScoreUse", result.getString("businessType"));
    }

    @Test
    public void alipayOrderGoesToPayTaskAndItsStatusIsMapped() throws Exception {
        install("com.eg.android.AlipayGphone");
        alipayOffline();
        // Under alipayOffline the pay task reports status 4000, which the bridge maps to code 1
        // with the system-error message and passes through as resultCode.
        JSONObject result = pay(openPage(), "{\"provider\":\"alipay\",\"data\":\"app_id=1&biz_content=x&sign=s\"}");
        assertEquals("Alipay", result.getString("provider"));
        assertEquals("4000", result.getString("resultCode"));
        assertEquals(1, result.getInt("code"));
        assertEquals("系统异常", result.getString("msg"));
    }

    @Test
    public void payErrorsAnswerTheirCodeAndMessage() throws Exception {
        CustomWebView page = openPage();
        // With no client installed, both providers answer code 3 before any order data is checked.
        JSONObject result = pay(page, "{\"provider\":\"wechat\",\"data\":" + ORDER + "}");
        assertEquals(3, result.getInt("code"));
        assertEquals("未安装微信客户端", result.getString("msg"));
        assertEquals("未安装支付宝客户端", pay(page, "{\"provider\":\"alipay\",\"data\":\"app_id=1\"}").getString("msg"));

        install("com.tencent.mm");
        install("com.eg.android.AlipayGphone");
        // With both clients installed, validation is reached. An empty Alipay string and an
        // incomplete WeChat order are parameter errors. A type 26 body with an empty query is a
        // business parameter error, miniProgramType 5 is refused although 1 passed earlier, and
        // type 7 is unsupported.
        assertEquals("参数错误", pay(page, "{\"provider\":\"alipay\",\"data\":\"\"}").getString("msg"));
        assertEquals("参数错误", pay(page, "{\"provider\":\"wechat\",\"data\":{\"appid\":\"wx1\"}}").getString("msg"));
        assertEquals("业务参数错误", pay(page, "{\"provider\":\"wechat\",\"data\":{\"type\":\"26\",\"query\":\"\",\"miniProgramType\":\"0\"}}").getString("msg"));
        assertEquals("小程序版本错误", pay(page, "{\"provider\":\"wechat\",\"data\":{\"type\":\"26\",\"query\":\"q\",\"miniProgramType\":\"5\"}}").getString("msg"));
        assertEquals("方法不支持", pay(page, "{\"provider\":\"wechat\",\"data\":{\"type\":\"7\"}}").getString("msg"));
        // An unknown provider also answers code 3.
        result = pay(page, "{\"provider\":\"unionpay\",\"data\":\"x\"}");
        assertEquals(3, result.getInt("code"));
        assertEquals("不支持的支付方式", result.getString("msg"));
    }
}
