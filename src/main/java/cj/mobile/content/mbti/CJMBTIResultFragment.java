/*
 * Shows a personality-test result and a native ad inside one fragment. The host calls setup to
 * store the activity, answer and ad id, and onCreateView then inflates the layout, binds the views
 * and sends a content request built from the answer, passing an MbtiResultHandler that holds this
 * fragment. parseResult turns the response JSON into a ResultData in the shared result field, then
 * posts a message to a main-looper handler. That handler fills the text views and adds one
 * inflated row per characteristic. onStart loads an ad sized to the ad container's width, waiting
 * for the first layout if the width is still zero.
 */
package cj.mobile.content.mbti;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import ad.AdLoader;

import cn.ly.lyad.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import listener.AdListener;

import data.MbtiResultHandler;
import data.ResultData;

import net.ContentRequest;

/**
 * The fields are public and setup returns the fragment itself, so a caller can create, configure
 * and attach it in one chained expression.
 */
public class CJMBTIResultFragment extends Fragment {
    /**
     * native express ad container
     */
    public FrameLayout expressContainer;

    /**
     * characteristic list container
     */
    public LinearLayout characteristicContainer;

    /**
     * alphabet view
     */
    public TextView alphabetView;

    /**
     * occupation
     */
    public TextView occupationView;

    /**
     * summarize
     */
    public TextView summarizeView;

    /**
     * desc view
     */
    public TextView descView;

    /**
     * Used in place of the fragment's own context for inflating layouts and loading the ad, so
     * setup has to run before onCreateView or these calls get null.
     */
    public Activity activity;
    /**
     * Appended as-is to the request query string in initViews.
     */
    public String answer;
    public String adId;

    /**
     * A sample response in the exact shape parseResult reads: a result object with alphabet,
     * occupation, summarize and desc string arrays, and a characteristic array whose entries each
     * hold a title and a desc array.
     */
    public String mockJson = "{\"reason\":\"success\",\"result\":" +
            "{\"alphabet\":\"ENFJ\"," +
            "\"vocabulary\":\"Protagonist\"," +
            "\"occupation\":\"主角\"," +
            "\"summarize\":[\"主角（ENFJ）是具有外向、直觉、感觉和判断人格特征的人。这些热情、直率的人喜欢帮助别人，他们往往有强烈的想法和价值观。他们用创造性的能量来支持他们的观点，以实现他们的目标。\\t\"]," +
            "\"desc\":[\"主角 (ENFJ) 感到被召唤为生活中的更大目标服务。这些性格类型深思熟虑和理想主义，努力对其他人和周围的世界产生积极影响。他们很少回避做正确事情的机会，即使这样做绝非易事。\",\"主角是天生的领导者，这就解释了为什么在许多著名的政治家、教练和教师中都能找到这些个性。他们的热情和魅力让他们不仅在他们的职业生涯中，而且在他们生活的每一个领域，包括他们的人际关系中，都能激励他人。很少有事情能比引导朋友和亲人成长为最好的自己更能带给主角们更深的快乐和满足感。\"]," +
            "\"characteristic\":[{\"title\":\"为正确的事发声\",\"desc\":[\"主角倾向于直言不讳地表达他们的价值观，包括真实性和利他主义。当某件事让他们觉得不公正或错误时，他们会直言不讳。但他们很少给人以傲慢或咄咄逼人的印象，因为他们的敏感性和洞察力引导他们以能引起他人共鸣的方式说话。\",\"这些人格类型具有不可思议的能力，可以了解人们的潜在动机和信念。有时，他们甚至可能不明白自己是如何如此迅速地抓住另一个人的思想和心灵。这些瞬间的洞察力可以使主角成为令人难以置信的有说服力和鼓舞人心的沟通者。\",\"主角的秘密武器是他们的纯洁意图。一般来说，他们的动机是真诚地希望做正确的事，而不是渴望操纵或控制他人。即使他们不同意某人，主角也会寻找共同点。结果是，具有这种性格类型的人可以以几乎无法忽视的口才和敏感进行交流——尤其是当他们谈论他们内心深处的事情时。\"]}," +
            "{\"title\":\"卷入\",\"desc\":[\"当主角关心某人时，他们想帮助解决那个人的问题——有时不惜一切代价。好消息是很多人都感谢主角的帮助和建议。毕竟，这些人在帮助他人改善生活方面享有盛誉是有原因的。\",\"但卷入他人的问题并不总是成功的秘诀。主角往往对人们可以或应该做什么以改善自己有清晰的认识，但并不是每个人都准备好做出这些改变。如果主角过于用力，他们的亲人可能会感到不满或受到不公平的评判。虽然这种性格类型以洞察力着称，但即使是最聪明的主角有时也可能误读情况或不经意间给出糟糕的建议。\"]}," +
            "{\"title\":\"一路领先\",\"desc\":[\"具有这种性格类型的人是忠诚的利他主义者，随时准备面对挑战，以捍卫他们所相信的人和思想。这种信念的力量增强了主角与生俱来的领导能力，尤其是他们引导人们一起工作的能力为更大的利益服务。\",\"但他们最大的天赋实际上可能是以身作则。在他们的日常生活中，主角们揭示了如何以同情、奉献和关怀来处理看似普通的情况。对于这些人来说，即使是最小的日常选择和行动——从他们如何度过周末到他们对正在苦苦挣扎的同事说的话——都可以成为引领通往更光明未来的机会。\"]}]},\"error_code\":0}\n";

    /**
     * Stays null until parseResult succeeds, and uiHandler reads it without a null check, so a
     * message must only be sent after it is assigned.
     */
    public ResultData result;
    public AdLoader adLoader = new AdLoader();

    /**
     * 更新UI的handler
     */
    public Handler uiHandler = new Handler(Looper.getMainLooper()) {
        // msg.what is ignored, so any message renders the current result. The handler is bound to
        // the main looper, so this runs on the UI thread whichever thread called parseResult.
        @Override
        public void handleMessage(@NonNull Message msg) {

            // 字母
            alphabetView.setText(result.alphabet + "");

            // 职业
            occupationView.setText(result.occupation);

            // 总结
            String summarize = "";
            // Each entry is indented by four spaces, and a newline goes only between entries. For
            // example ["a","b"] becomes "    a\n    b", and an empty list leaves the text empty.
            for (int i = 0; i < result.summarize.size(); i++) {
                summarize += "    " + result.summarize.get(i);
                if (i + 1 != result.summarize.size()) summarize += "\n";
            }

            summarizeView.setText(summarize);

            // 描述
            String desc = "";
            for (int i = 0; i < result.desc.size(); i++) {
                desc += "    " + result.desc.get(i);
                if (i + 1 != result.desc.size()) desc += "\n";
            }

            descView.setText(desc);

            // 解析特征
            for (int i = 0; i < result.characteristic.size(); i++) {
                // Inflating with a null parent means the row root's layout_* attributes are not
                // applied, and addView gives the row default layout params.
                View view = LayoutInflater.from(activity).inflate(R.layout.ly_item_mbti_characteristic, null);
                TextView title = view.findViewById(R.id.tv_title);
                // This local shadows the descView field, so within the loop descView means the
                // row's own text view.
                TextView descView = view.findViewById(R.id.tv_desc);

                title.setText(result.characteristic.get(i).title);

                // 标题下的描述
                String descTemp = "";
                for (int j = 0; j < result.characteristic.get(i).desc.size(); j++) {
                    descTemp += "    " + result.characteristic.get(i).desc.get(j);
                    if (j + 1 != result.characteristic.get(i).desc.size()) descTemp += "\n";
                }

                descView.setText(descTemp);

                // Rows are appended to whatever the container already holds.
                characteristicContainer.addView(view);
            }
        }
    };

    /**
     * Static entry point that parses a response on the given fragment.
     */
    public static void handleResult(CJMBTIResultFragment fragment, String jsonResult) {
        // Lets another object, such as the response handler, trigger parsing when all it holds is
        // a fragment reference.
        fragment.parseResult(jsonResult);
    }

    /**
     * Stores the three values used later by onCreateView, initViews and loadAd, so it must be
     * called before the fragment's view is created.
     */
    public CJMBTIResultFragment setup(Activity activity, String answer, String adId) {
        this.activity = activity;
        this.answer = answer;
        this.adId = adId;

        return this;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Uses the activity's inflater rather than the supplied one, and passes no parent.
        View view = LayoutInflater.from(activity).inflate(R.layout.ly_fragment_mbti_result, null);

        initViews(view);

        return view;
    }

    /**
     * 初始化界面
     */
    public void initViews(View view) {
        // The views are bound before the request is sent, so they already exist when the response
        // reaches uiHandler.
        alphabetView = view.findViewById(R.id.tv_alphabet);
        occupationView = view.findViewById(R.id.tv_occupation);
        summarizeView = view.findViewById(R.id.tv_summarize);
        descView = view.findViewById(R.id.tv_desc);
        characteristicContainer = view.findViewById(R.id.ll_characteristic);
        expressContainer = view.findViewById(R.id.fl_native_express);

        // 请求数据
        ContentRequest.request("https://service.example/data/answer?answer=" + answer, new MbtiResultHandler(this));
    }

    /**
     * 解析接口返回的result
     */
    public final void parseResult(String jsonResult) {
        // 使用jsonResult
        try {
            JSONObject json = new JSONObject(jsonResult);

            // A malformed response, or one with no "result" object, throws here before result is
            // replaced. No message is sent then, and the screen keeps its previous content.
            JSONObject info = json.getJSONObject("result");

            // A fresh object is built on each call, so the handler never sees a mix of old and new
            // fields.
            result = new ResultData();

            // 字母
            result.alphabet = info.optString("alphabet");

            // 名字
            result.occupation = info.optString("occupation");

            // 总结
            List<String> summarize = new ArrayList<>();
            // The array is looked up again on each pass, including in the loop bound.
            for (int i = 0; i < info.optJSONArray("summarize").length(); i++) {
                summarize.add(info.optJSONArray("summarize").optString(i));
            }

            result.summarize = summarize;

            // 描述
            List<String> desc = new ArrayList<>();
            for (int i = 0; i < info.optJSONArray("desc").length(); i++) {
                desc.add(info.optJSONArray("desc").optString(i));
            }

            result.desc = desc;

            // 解析出特征
            List<ResultData.Characteristic> characteristic = new ArrayList<>();
            // Each element becomes one Characteristic, with its title and its own desc list
            // gathered the same way as the top-level lists.
            for (int i = 0; i < info.optJSONArray("characteristic").length(); i++) {

                ResultData.Characteristic temp = new ResultData.Characteristic();

                temp.title = info.optJSONArray("characteristic").optJSONObject(i).optString("title");

                List<String> itemDesc = new ArrayList<>();
                // 描述
                for (int j = 0; j < info.optJSONArray("characteristic").optJSONObject(i).optJSONArray("desc").length(); j++) {
                    itemDesc.add(info.optJSONArray("characteristic").optJSONObject(i).optJSONArray("desc").optString(j));
                }

                temp.desc = itemDesc;
                characteristic.add(temp);
            }

            result.characteristic = characteristic;

            // The value 1 has no meaning to the handler, which reacts to any message.
            uiHandler.sendEmptyMessage(1);
        } catch (JSONException e) {
            // Parse failures are only printed, and no error reaches the UI.
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Before the first layout pass the container's width is 0. The listener waits for layout
        // so that the ad is requested with the real width.
        if (expressContainer.getWidth() == 0) {
            expressContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    loadAd();
                    // Removing the listener after the first call stops the ad from reloading on
                    // every later layout pass.
                    expressContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        } else {
            loadAd();
        }
    }

    public void loadAd() {
        // The container's current width is passed as the ad width, and the second size argument is
        // 0.
        adLoader.load(
                activity,
                expressContainer.getWidth(),
                0,
                adId,
                new AdListener() {
                    // Only onReady acts on its callback; the other callbacks are left empty.
                    @Override
                    public void onShow(View view) {

                    }

                    @Override
                    public void onSuccess(String adId, String sdk) {

                    }

                    @Override
                    public void onClick(View view) {

                    }

                    @Override
                    public void onClose(View view) {

                    }

                    @Override
                    public void onReady(View view) {
                        // The ad view is added only when it is ready. The container is cleared
                        // first, so an ad loaded on a later start replaces the earlier one.
                        expressContainer.removeAllViews();
                        expressContainer.addView(view);
                    }
                }
        );
    }
}
