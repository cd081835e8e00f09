/*
 * Runs the page's launchMiniProgram bridge call end to end with Devices. WeChat is installed
 * through the package manager, the request reaches its SDK provider through WXEntryActivity, and
 * WeChat's answer is delivered back to that entry. The page's callback then gets code 0 with the
 * response's extMsg. When WeChat is missing or originalId is absent, it gets code 1 with a
 * message.
 */
package com.pridedor.wechat;

import static com.pridedor.userplatform.wxapi.Devices.*;
import static org.junit.Assert.*;

import com.pridedor.userplatform.wxapi.WXEntryActivity;
import com.pridedor.userplatform.wxapi.Devices.Provider;
import com.pridedor.zhuli.CustomWebView;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class WeChatUtilsTest {

    @Test
    public void launchMiniProgramBringsBackExtMsg() throws Exception {
        // WeChat is installed first because install also registers the SDK provider that records
        // the request.
        install("com.tencent.mm");
        CustomWebView page = openPage();
        call(page, "__native_wechat__.launchMiniProgram", "{\"originalId\":\"gh_1\",\"path\":\"pages/a\",\"type\":2}");

        startEntry(WXEntryActivity.class);
        assertEquals("/launchWXMiniprogram", Provider.path);
        // The provider's first four selection arguments carry an id followed by originalId, path
        // and type as text; copyOf limits the check to these four.
        assertArrayEquals(new String[]{"WX_APP_ID", "gh_1", "pages/a", "2"}, Arrays.copyOf(Provider.args, 4));

        WXLaunchMiniProgram.Resp resp = new WXLaunchMiniProgram.Resp();
        resp.extMsg = "{\"paid\":true}";
        answer(WXEntryActivity.class, resp);

        JSONObject result = result(page);
        assertEquals(0, result.getInt("code"));
        assertEquals("{\"paid\":true}", result.getString("data"));
    }

    @Test
    public void missingWeChatAndBadArgumentsAnswerCode1() throws Exception {
        // WeChat is not installed yet, so the call fails with the missing-client message even
        // though its arguments are complete.
        CustomWebView page = openPage();
        call(page, "__native_wechat__.launchMiniProgram", "{\"originalId\":\"gh_1\",\"path\":\"p\"}");
        JSONObject result = result(page);
        assertEquals(1, result.getInt("code"));
        assertEquals("未安装微信客户端", result.getString("msg"));

        install("com.tencent.mm");
        call(page, "__native_wechat__.launchMiniProgram", "{\"path\":\"p\"}");
        result = result(page);
        assertEquals(1, result.getInt("code"));
        assertEquals("参数异常", result.getString("msg"));
    }
}
