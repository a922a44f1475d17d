/*
 * Binds stored SMS records into a chat thread, using the received or sent layout for each row. For
 * each row, convert builds a time label that drops the date for today's messages and appends a
 * status text from getSendStatus or getRecvStatus. inflateCommView then shows the body either as
 * plain text or, when it contains a stored template's body, in a NewYearView with that template's
 * image. The template list and today's date are captured when the adapter is built, and only
 * refreshMessageTemplate reloads the templates. When a selection list is supplied, every row also
 * shows a checkbox ticked by adapter position.
 */
package sdk.mobliepartner.mway.suntek.com.sdk.adapter;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import sdk.mobliepartner.mway.suntek.com.sdk.R;
import sdk.mobliepartner.mway.suntek.com.sdk.database.MessageTempLateDB;
import sdk.mobliepartner.mway.suntek.com.sdk.database.MessageTempLateDbHelper;
import sdk.mobliepartner.mway.suntek.com.sdk.database.SmsDB;
import sdk.mobliepartner.mway.suntek.com.sdk.util.DateUtils;
import sdk.mobliepartner.mway.suntek.com.sdk.views.NewYearView;

/**
 * Chat thread rows. Type 1 (received) rows get a receive status and type 2 (sent) rows get a send
 * status, each in its own layout.
 */
public class ChatDetailAdapter extends BaseMultiItemQuickAdapter<SmsDB, BaseViewHolder> {

    /*** 是否是选择状态、删除状态**/
    private ArrayList<Integer> selectedIndexs;
    /**
     * Used to cap the text bubble at two-thirds of this width. Zero or a negative value leaves the
     * layout's own width.
     */
    private int screenWidth;
    /*** 全局短信模板**/
    private List<MessageTempLateDB> messageTempLateDBs;
    /*** 今天的日期**/
    private String dateOfToday;

    /**
     * Builds the adapter with no selection list, so rows never show a checkbox.
     */
    public ChatDetailAdapter(@Nullable List<SmsDB> data, int screenWidth) {
        this(data, screenWidth, null);
    }

    public ChatDetailAdapter(@Nullable List<SmsDB> data, int screenWidth, ArrayList<Integer> selectedIndexs) {
        super(data);
        this.selectedIndexs = selectedIndexs;
        this.screenWidth = screenWidth;
        // Snapshot of all templates, matched against each message body in showTextMessage.
        messageTempLateDBs = MessageTempLateDbHelper.queryAll();
        Date date = new Date();
        // Fixed at construction and compared as a string with DateUtils.getDate output, so the two
        // must use the same format for today's rows to drop their date.
        dateOfToday = DateFormat.format("yyyy-MM-dd", date).toString();
        // Item type 1 rows use the received layout and type 2 rows use the sent layout. Other
        // types get no layout from this adapter.
        addItemType(1, R.layout.item_chat_recv);
        addItemType(2, R.layout.item_chat_send);
    }

    /**
     * Reloads the template snapshot. Rows already on screen change only when they are bound again.
     */
    public void refreshMessageTemplate() {
        messageTempLateDBs = MessageTempLateDbHelper.queryAll();
    }

    @Override
    protected void convert(final BaseViewHolder helper, final SmsDB item) {

        long time = item.getDate();
        String showDate = DateUtils.getDate(time);
        String showTime = DateUtils.getTime(time);
        // A message from today shows only its time. An older one shows its date and time joined by
        // two spaces.
        if (showDate.equals(dateOfToday))
            showDate = "";
        String showDateTime = showTime;
        if (!TextUtils.isEmpty(showDate)) {
            showDateTime = showDate + "  " + showDateTime;
        }

        switch (helper.getItemViewType()) {
            case 1:
                // Received rows write the label only for message types 0 and 5. Other types leave
                // tv_data unset.
                String statueRecv = getRecvStatus(helper, item);
                if (!TextUtils.isEmpty(statueRecv)) {
                    showDateTime += "  " + statueRecv;
                }

                if (item.getMessage_type() == 0
                        || item.getMessage_type() == 5) {
                    helper.setText(R.id.tv_data, showDateTime);
                }
                inflateCommView(helper, item);
                break;
            case 2:
                String statueStr = getSendStatus(helper, item);
                if (!TextUtils.isEmpty(statueStr)) {
                    showDateTime += "  " + statueStr;
                }
                // Status 128 is the failed case. The resend icon is shown only then, and its
                // clicks go to the adapter's child click listener.
                boolean isFail = item.getSend_status() == 128;
                helper.addOnClickListener(R.id.iv_resend).setGone(R.id.iv_resend, isFail)
                        .setText(R.id.tv_data, showDateTime);
                inflateCommView(helper, item);
                break;
        }
    }


    /**
     * Sets the status icon and returns the status text. Codes 0 and 32 show the success icon with
     * no text, 128 shows the failed icon with error text, 127 gives error text only, 64 gives the
     * sending text and -1 gives nothing. Any other code is returned as its number, so 16 becomes
     * "16".
     */
    private String getSendStatus(BaseViewHolder helper, SmsDB item) {
        String result = "";
        int state = item.getSend_status();

        boolean showStatueImg = state == 128
                || state == 0
                || state == 32;
        // In this adapter library, setGone with true makes the view visible and false hides it
        // with GONE. The icon therefore appears only for 128, 0 and 32.
        helper.setGone(R.id.iv_send_success, showStatueImg);
        switch (item.getSend_status()) {
            case -1:
                break;
            case 64:
                result = mContext.getString(R.string.sending);
                break;
            case 0:
            case 32:
                helper.setImageResource(R.id.iv_send_success, R.drawable.icon_send_success);
                break;
            case 128:
                result = mContext.getString(R.string.send_error);
                helper.setImageResource(R.id.iv_send_success, R.drawable.icon_send_failed);
                break;
            case 127:
                result = mContext.getString(R.string.send_error);
                break;
            default:
                result += item.getSend_status();
                break;
        }
        return result;
    }

    /**
     * Only status 5 yields text, the download error. Every other code returns an empty string, so
     * nothing is appended to the label.
     */
    private String getRecvStatus(BaseViewHolder helper, SmsDB item) {
        String result = "";
        switch (item.getSend_status()) {
            case 5:
                result = mContext.getString(R.string.download_error);
                break;
        }
        return result;
    }

    private void inflateCommView(BaseViewHolder helper, SmsDB item) {
        // Both content views are hidden first so a recycled row does not keep the previous row's
        // visibility. Only message types 0 and 5 make one of them visible again.
        helper.setGone(R.id.tv_content, false).setGone(R.id.newyearView, false)
                .addOnLongClickListener(R.id.tv_content);
        //内容

        switch (item.getMessage_type()) {
            case 0:
            case 5:
                if (screenWidth > 0) {
                    TextView tv_content = helper.getView(R.id.tv_content);
                    // Integer arithmetic; for example, a width of 1080 gives a 720-pixel cap.
                    tv_content.setMaxWidth(screenWidth * 2 / 3);
                }

                showTextMessage(helper, item);
                break;
        }

        //选择状态
        if (selectedIndexs != null) {
            // The checkbox is ticked when the row's adapter position is in the list. Because
            // matching is by position, the list has to be rebuilt if rows move.
            helper.setGone(R.id.iv_checkbox, true);
            if (selectedIndexs.contains(helper.getAdapterPosition())) {
                helper.setBackgroundRes(R.id.iv_checkbox, R.drawable.ic_checked);
            } else {
                helper.setBackgroundRes(R.id.iv_checkbox, R.drawable.ic_check_no);
            }
        }

    }

    /**
     * The first template in list order whose body occurs anywhere in the message wins. An empty
     * message leaves both content views hidden.
     */
    private void showTextMessage(BaseViewHolder helper, SmsDB item) {
        String message = item.getBody();
        if (!TextUtils.isEmpty(message)) {
            /*** 判断是否是模板消息**/
            boolean isTemplateMessage = false;
            MessageTempLateDB tempLateDB = null;
            if (messageTempLateDBs != null && messageTempLateDBs.size() > 0) {
                for (MessageTempLateDB messageTempLateDB : messageTempLateDBs) {
                    if (message.contains(messageTempLateDB.getBody())) {
                        isTemplateMessage = true;
                        tempLateDB = messageTempLateDB;
                        break;
                    }
                }
            }
            // Exactly one of the plain text view and the template view is shown, depending on
            // whether a template matched.
            helper.setGone(R.id.tv_content, !isTemplateMessage);
            helper.setGone(R.id.newyearView, isTemplateMessage);
            if (isTemplateMessage) {
                NewYearView newyearView = helper.getView(R.id.newyearView);
                newyearView.setContent(message);
                newyearView.setTextColor("#ff0000");
                newyearView.setImage(tempLateDB.getImg_url());
            } else {
                // The long-click listener is added again here, although inflateCommView already
                // adds it for every row.
                helper.setText(R.id.tv_content, message).addOnLongClickListener(R.id.tv_content);
            }
        }

    }
}
