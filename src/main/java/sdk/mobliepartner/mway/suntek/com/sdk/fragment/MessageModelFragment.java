/*
 * Lists SMS templates in a recycler view and lets the user download, preview or use each one. On
 * setup the presenter first loads templates from the local database. That result is shown, and it
 * then triggers a network request whose result replaces the list and closes the loading dialog. A
 * successful download sets the host activity's result to OK and reloads from the database, so a
 * row's download and preview buttons give way to the use button. Using a template opens the chat
 * screen with the template content as the message body.
 */
package sdk.mobliepartner.mway.suntek.com.sdk.fragment;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

import sdk.mobliepartner.mway.suntek.com.sdk.R;
import sdk.mobliepartner.mway.suntek.com.sdk.SdkInitApi;
import sdk.mobliepartner.mway.suntek.com.sdk.activity.NewChatActivity;
import sdk.mobliepartner.mway.suntek.com.sdk.model.AllSmsTemplateResp;
import sdk.mobliepartner.mway.suntek.com.sdk.mvp.presenter.MessageModelPresenter;
import sdk.mobliepartner.mway.suntek.com.sdk.mvp.view.MessageModelView;
import sdk.mobliepartner.mway.suntek.com.sdk.newnetwork.RetrofitHelper;

public class MessageModelFragment extends BaseFragment<MessageModelPresenter>
        implements BaseQuickAdapter.OnItemChildClickListener,MessageModelView{
    @Override
    protected int getLayoutId() {
        return R.layout.layout_recyclerview;
    }
    RecyclerView recyclerView;
    /**
     * Starts empty; both load callbacks replace its data wholesale rather than appending.
     */
    private BaseQuickAdapter<AllSmsTemplateResp,BaseViewHolder> mAdapter;
    @Override
    protected void initPresenter() {
        // Binds the presenter to this fragment so that its callbacks (loadDBAndTranslateSuccess,
        // requestDataSuccess, showDownLoadSuccess) arrive here.
        mPresenter.setView(this);
    }
    @Override
    protected void initView() {
        recyclerView = (RecyclerView) mRootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mAdapter = new BaseQuickAdapter<AllSmsTemplateResp, BaseViewHolder>(R.layout.message_model_item_layout, new ArrayList<AllSmsTemplateResp>()) {
            @Override
            protected void convert(BaseViewHolder helper, AllSmsTemplateResp item) {
                ImageView imageView = (ImageView) helper.getView(R.id.imageView2);
                String url;
                // An item's own url wins; otherwise the icon comes from the download endpoint,
                // e.g. templateSn 12 gives templateId=ico12, with the current user's number as
                // phone.
                if (!TextUtils.isEmpty(item.getUrl())){
                    url = item.getUrl();
                }else {
                     url = RetrofitHelper.getBaseUrl() + "/cmcm/smsTemplate/download/ico?phone="+ SdkInitApi.getSdkInitApi().getUserNumber()+"&templateId=ico" +item.getTemplateSn();
                }
                Glide.with(MessageModelFragment.this.getActivity()).load(url).placeholder(R.drawable.progress).into(imageView);

                // Downloaded items show only the use button and the rest show download and
                // preview; all three are registered as child clicks so onItemChildClick receives
                // them.
                helper.setText(R.id.download_btn, R.string.message_model_download_btn)
                        .setText(R.id.tv_type, item.getType())
                        .addOnClickListener(R.id.download_btn)
                        .addOnClickListener(R.id.preview_btn)
                        .addOnClickListener(R.id.use_btn)
                        .setVisible(R.id.download_btn, !item.isHadDownload())
                        .setVisible(R.id.preview_btn, !item.isHadDownload())
                        .setVisible(R.id.use_btn, item.isHadDownload());

                final int position = helper.getAdapterPosition();
                // The flag is true for the first row and whenever the previous row has a non-null
                // type that differs from this one, i.e. at the start of each run of equal types; a
                // null previous type yields false.
                boolean isHidden = ( position == 0 || (getData().get(position - 1).getType() != null && !getData().get(position - 1).getType().equals(item.getType())));
                helper.setGone(R.id.ll_index, isHidden);
            }
        };
        recyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemChildClickListener(this);
        // Starts the load chain that continues in loadDBAndTranslateSuccess and then
        // requestDataSuccess.
        mPresenter.loadTemplateDB();
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        AllSmsTemplateResp item = (AllSmsTemplateResp) adapter.getData().get(position);
        // The preview url is always built from templateSn, even when the item carries its own url.
        final String url = RetrofitHelper.getBaseUrl() + "/cmcm/smsTemplate/download/ico?phone="+ SdkInitApi.getSdkInitApi().getUserNumber()+"&templateId=ico" +item.getTemplateSn();
        int viewId = view.getId();
        if (viewId == R.id.download_btn) {
            mPresenter.downLoad((Button) view,item);
        } else if (viewId == R.id.preview_btn) {
            showPreview(url);
        }
        // Checked apart from the download/preview branch, but the ids differ, so at most one
        // action runs per click.
        if(view.getId() == R.id.use_btn) {
            String content = item.getContent();
            Intent intent = new Intent(mContext, NewChatActivity.class);
            intent.putExtra("sms_body",content);
            startActivity(intent);
        }
    }

    @Override
    public void loadDBAndTranslateSuccess(List<AllSmsTemplateResp> allSmsTemplateResps) {
        // Shows the database copy at once, then asks the presenter for the server list, which
        // arrives in requestDataSuccess.
        mAdapter.replaceData(allSmsTemplateResps);
        mPresenter.requestTemplateList();
    }

    @Override
    public void requestDataSuccess(List<AllSmsTemplateResp> allSmsTemplateResps) {
        mAdapter.replaceData(allSmsTemplateResps);
        hideProgressDialog();
    }

    @Override
    public void showDownLoadSuccess(boolean isSuccess) {
        if (isSuccess){
            // Signals the launching activity that templates changed, then reloads so the row's
            // buttons switch to use.
            getActivity().setResult(Activity.RESULT_OK);
            showSuccessToast(R.string.download_success);
            mPresenter.loadTemplateDB();
        }else {
            showErrorToast(R.string.download_failed);
        }
    }

    @Override
    public void showProgressDialog(String msg) {
        showLoadingDialog();
    }

    @Override
    public void hideProgressDialog() {
        hideLoadingDialog();
    }

    private void showPreview(String url){
        // The preview image is capped at 1024 by 1024 pixels and shown in a plain dialog with no
        // buttons.
        ImageView imageView = new ImageView(mContext);
        Glide.with(mContext).load(url).override(1024,1024).placeholder(R.drawable.progress).into(imageView);
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setView(imageView).show();
    }
}
