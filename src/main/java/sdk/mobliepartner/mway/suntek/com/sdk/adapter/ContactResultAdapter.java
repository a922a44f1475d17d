/*
 * Binds contact search results, marking the first occurrence of the current keyword in both the
 * name and the number with bold, colored HTML. Each label is then rendered as styled text through
 * Html.fromHtml.
 */
package sdk.mobliepartner.mway.suntek.com.sdk.adapter;

import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import sdk.mobliepartner.mway.suntek.com.sdk.R;
import sdk.mobliepartner.mway.suntek.com.sdk.model.ContactBean;

/**
 * 搜索结果列表适配器
 */
public class ContactResultAdapter extends BaseQuickAdapter<ContactBean, BaseViewHolder> {

    /**
     * Set through setKeyword before the list is rebound. An empty keyword is contained in every
     * string, so it gets wrapped in empty markup at the start.
     */
    String keyword = "";

    public ContactResultAdapter(@LayoutRes int layoutResId, @Nullable List<ContactBean> data) {
        super(layoutResId, data);
    }

    public void setKeyword(String key) {
        this.keyword = key;
    }

    @Override
    protected void convert(BaseViewHolder helper, ContactBean item) {
        //处理联系人姓名、号码
        String name = item.getName();
        String number = item.getTelephone();
        //关键字匹配
        String optChars = "<font color='#3499dc'><b>" + keyword + "</b></font>";
        if (!TextUtils.isEmpty(name) && name.contains(keyword)) {
            // The quoting makes the keyword and the markup literal, so characters such as "+" in a
            // number are not read as regex. For example, the keyword "138" in "13800" becomes the
            // markup-wrapped "138" followed by "00".
            name = name.replaceFirst(Pattern.quote(keyword), Matcher.quoteReplacement(optChars));
        }
        // A null name is rendered as empty text.
        helper.setText(R.id.contantname_item, Html.fromHtml(name == null ? "" : name));
        if (!TextUtils.isEmpty(number) && number.contains(keyword)) {
            number = number.replaceFirst(Pattern.quote(keyword), Matcher.quoteReplacement(optChars));
        }
        helper.setText(R.id.contantphone_item, Html.fromHtml(number));
    }
}
