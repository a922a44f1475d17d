/*
 * Renders one row of up to four service shortcuts with an optional group title. setData fills the
 * slots in list order, and intentWebview wires each slot's tap. A tap records the link and then
 * either opens it in WebviewActivity or, for a few special link values, starts an in-app action.
 * Each in-app action requires a logged-in user and opens the login screen otherwise. The
 * constructor's Context is used for login, dialogs and the SMS callback, while Glide and the web
 * view use the item view's own context.
 */
package com.obvalin.digitallife.ui.holders;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obvalin.digitallife.R;
import com.obvalin.digitallife.broadcast.DLLocalBroadcast;
import com.obvalin.digitallife.broadcast.DLLocalBrocastType;
import com.obvalin.digitallife.network.DLCMCCLoginUtils;
import com.obvalin.digitallife.ui.activities.LoginActivity;
import com.obvalin.digitallife.ui.activities.WebviewActivity;
import com.obvalin.digitallife.ui.dialogs.CheckUpdateDialog;
import com.obvalin.digitallife.ui.models.ApplicationServiceModel;
import com.obvalin.digitallife.ui.models.LoginInfo;
import com.obvalin.digitallife.utils.CheckAppAvilible;
import com.obvalin.digitallife.utils.Consts;
import com.obvalin.digitallife.utils.DlCallback;
import com.obvalin.digitallife.utils.UserTraceUtils;

import java.util.List;

/**
 * Lays out a group of up to four service entries in fixed slots, with an optional group title.
 */
public class ServiceHolder extends RecyclerView.ViewHolder {
	public TextView _titleTv;
	public View _view;
	public ImageView _oneIv;
	public ImageView _twoIv;
	public ImageView _threeIv;
	public ImageView _fourIv;
	
	public TextView _oneTv;
	public TextView _twoTv;
	public TextView _threeTv;
	public TextView _fourTv;
	
	
	public RelativeLayout _oneRl;
	public RelativeLayout _twoRl;
	public RelativeLayout _threeRl;
	public RelativeLayout _fourRl;
	/**
	 * Must be an Activity for the SMS path, because its callback casts it to Activity to reach the
	 * UI thread.
	 */
	private Context _context;

	public ServiceHolder(View itemView,Context context) {
		super(itemView);
		_context = context;
		_view = itemView.findViewById(R.id.holder_service_v);
		_oneIv = (ImageView) itemView.findViewById(R.id.holder_service_one_iv);
		_oneTv = (TextView) itemView.findViewById(R.id.holder_service_one_tv);
		_twoIv = (ImageView) itemView.findViewById(R.id.holder_service_two_iv);
		_twoTv = (TextView) itemView.findViewById(R.id.holder_service_two_tv);
		_threeIv = (ImageView) itemView.findViewById(R.id.holder_service_three_iv);
		
		_threeTv = (TextView) itemView.findViewById(R.id.holder_service_three_tv);
		_fourIv = (ImageView) itemView.findViewById(R.id.holder_service_four_iv);
		_fourTv = (TextView) itemView.findViewById(R.id.holder_service_four_tv);
		
		_titleTv = (TextView) itemView.findViewById(R.id.holder_service_title_tv);
		
		_oneRl = (RelativeLayout) itemView.findViewById(R.id.holder_service_one_rl);
		_twoRl = (RelativeLayout) itemView.findViewById(R.id.holder_service_two_rl);
		_threeRl = (RelativeLayout) itemView.findViewById(R.id.holder_service_three_rl);
		_fourRl = (RelativeLayout) itemView.findViewById(R.id.holder_service_four_rl);
		
	}
	
	/**
	 * Slots two to four start INVISIBLE, so they keep their layout space, and each is revealed
	 * once an item reaches it. Slot one is never hidden. For three items, slots one to three end
	 * up visible and slot four stays invisible.
	 */
	public void setData(List<ApplicationServiceModel> list,String groupName){
		_twoRl.setVisibility(View.INVISIBLE);
		_threeRl.setVisibility(View.INVISIBLE);
		_fourRl.setVisibility(View.INVISIBLE);
		for(int i = 0;i < list.size();i++){
			final ApplicationServiceModel model = list.get(i);
			switch (i) {
			case 0:
				Glide.with(itemView.getContext()).load(initUrl(model.iconUrl)).centerCrop().crossFade()
						.placeholder(R.drawable.tupian_ic_jiazai_nor).error(R.drawable.tupian_ic_jiazaishibai_nor)
						.into(_oneIv);
				_oneTv.setText(model.name);
				intentWebview(_oneRl,list.get(0));
				break;
			case 1:
				Glide.with(itemView.getContext()).load(initUrl(model.iconUrl)).centerCrop().crossFade()
						.placeholder(R.drawable.tupian_ic_jiazai_nor).error(R.drawable.tupian_ic_jiazaishibai_nor)
						.into(_twoIv);
				_twoTv.setText(model.name);
				_twoRl.setVisibility(View.VISIBLE);
				intentWebview(_twoRl,list.get(1));
				break;
			case 2:
				Glide.with(itemView.getContext()).load(initUrl(model.iconUrl)).centerCrop().crossFade()
						.placeholder(R.drawable.tupian_ic_jiazai_nor).error(R.drawable.tupian_ic_jiazaishibai_nor).into(_threeIv);
				_threeTv.setText(model.name);
				_twoRl.setVisibility(View.VISIBLE);
				_threeRl.setVisibility(View.VISIBLE);
				intentWebview(_threeRl,list.get(2));
				break;
			case 3:
				Glide.with(itemView.getContext()).load(initUrl(model.iconUrl)).centerCrop().crossFade()
						.placeholder(R.drawable.tupian_ic_jiazai_nor).error(R.drawable.tupian_ic_jiazaishibai_nor)
						.into(_fourIv);
				_fourTv.setText(model.name);
				_twoRl.setVisibility(View.VISIBLE);
				_threeRl.setVisibility(View.VISIBLE);
				_fourRl.setVisibility(View.VISIBLE);
				intentWebview(_fourRl,list.get(3));
				
				break;

			// Items after the fourth are ignored.
			default:
				break;
			}
			// A null group name hides both the title and its divider view. This is evaluated once
			// per item with the same result each time.
			if(null != groupName){
			_view.setVisibility(View.VISIBLE);
			_titleTv.setVisibility(View.VISIBLE);
			_titleTv.setText(groupName);
			}else{
				_view.setVisibility(View.GONE);
				_titleTv.setVisibility(View.GONE);
			}
		
		}
		
	}
	
	/**
	 * The click listener captures this model, so each slot keeps the item it was bound to.
	 */
	private void intentWebview(RelativeLayout rl,final ApplicationServiceModel model){
		rl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//app埋点
				UserTraceUtils.traceServiceSmallapp(model.linkUrl);
				// Link strings are compared exactly; any value not matched below is treated as a
				// URL for the web view.
				if(model.linkUrl.equals("app:{nfc_card}")){
					if (LoginInfo.getInstance() == null) {
						LoginActivity.gotoLoginActivity(_context);
					} else {
						if(CheckAppAvilible.isAvilible(itemView.getContext())){
							// The mobile number is stored as a long and turned into a string by
							// concatenating it with "".
							long phone = LoginInfo.getInstance().userInfo.mobile;
							CheckAppAvilible.intentNFC(phone + "", _context);
						}else{
							CheckUpdateDialog dialog = new CheckUpdateDialog(_context, CheckUpdateDialog.UPDATE_READY, CheckUpdateDialog.NFC_MODE);
							dialog.show();
						}
					}
				}else if(model.linkUrl.equals("app:{dail}")){
					if (LoginInfo.getInstance() == null) {
						LoginActivity.gotoLoginActivity(_context);
					} else {
						Intent intent = new Intent();
						intent.putExtra("type", "dail");
						// The dail and heduohao actions only send a local broadcast tagged with
						// the action type, leaving the action to whatever receives it.
						DLLocalBroadcast.sendBrocast(intent, DLLocalBrocastType.BROADCAST_TYPE_CAMERA_PERMISSION);
					}
				}else if(model.linkUrl.equals("app:{heduohao}")){
					if (LoginInfo.getInstance() == null) {
						LoginActivity.gotoLoginActivity(_context);
					} else {
						Intent intent = new Intent();
						intent.putExtra("type", "heduohao");
						DLLocalBroadcast.sendBrocast(intent, DLLocalBrocastType.BROADCAST_TYPE_CAMERA_PERMISSION);
					}
				} else if(model.linkUrl.equals("app:{sms}")){
					if (LoginInfo.getInstance() == null) {
						LoginActivity.gotoLoginActivity(_context);
					} else {
						long phone = LoginInfo.getInstance().userInfo.mobile;
						DLCMCCLoginUtils.startCMCCSMS(_context, phone + "", new DlCallback<Boolean>() {
							@Override
							public void process(final Boolean success) {
								((Activity) _context).runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// A failed SMS start logs the user off, broadcasts a data
										// refresh and returns to login; on success nothing more
										// happens here.
										if (!success) {
											LoginInfo.logoff();
											DLLocalBroadcast.sendBrocast(null, DLLocalBrocastType.BROADCAST_TYPE_UPDATE_DATA);
											LoginActivity.gotoLoginActivity(_context);
										}
									}
								});
							}
						});
					}
				}else {
					WebviewActivity.gotoWebviewActivity(itemView.getContext(), model.linkUrl);
				}
			}
		});
	}
	
	
	/**
	 * Absolute http or https URLs are returned unchanged. Any other value is treated as relative,
	 * so "icon.png" becomes Consts.SERVICE_ICON_URL followed by "icon.png". The input must not be
	 * null.
	 */
	private String initUrl(String iconUrl){
		String url = null;
		if (iconUrl.startsWith("http://") || iconUrl.startsWith("https://")) {
			url = iconUrl;
		} else {
			url = Consts.SERVICE_ICON_URL + iconUrl;
		}
		return url;
	}

}
