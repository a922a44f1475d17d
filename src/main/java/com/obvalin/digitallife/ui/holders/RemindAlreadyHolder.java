/*
 * Binds one reminder row from a settings bean. The type code picks the icon and decides whether a
 * description is shown. The alert type and value build the schedule text that appears before the
 * alert time.
 */
package com.obvalin.digitallife.ui.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvalin.digitallife.R;
import com.obvalin.digitallife.ui.models.MainSettingsBean;

public class RemindAlreadyHolder extends RecyclerView.ViewHolder {

	public TextView holder_title_tv;
	public TextView holder_desc_tv;
	public TextView holder_date_tv;
	public ImageView holder_icon_iv;
	public RemindAlreadyHolder(View itemView) {
		super(itemView);
		
		holder_icon_iv = (ImageView) itemView.findViewById(R.id.holder_icon_iv);
		holder_title_tv = (TextView) itemView.findViewById(R.id.holder_title_tv);
		holder_desc_tv = (TextView) itemView.findViewById(R.id.holder_desc_tv);
		holder_date_tv = (TextView) itemView.findViewById(R.id.holder_date_tv);
	}
	
	/**
	 * Type 40 shows a description only when the content holds a '$' and its first part has no '-'.
	 * Types 20 and 30 never show one, and every other type shows the raw content.
	 */
	public void setData(MainSettingsBean.DataBean mainSettingBean) {
		holder_title_tv.setText(mainSettingBean.getTitle());
		
		if (mainSettingBean.getType() == 40) {  //生日
			if (mainSettingBean.getContent().contains("$")) {
				// The '$' is put in a character class because a bare $ is a regex anchor. A
				// content of only "$" splits into an empty array, which the length check guards
				// against.
				String[] contentArr = mainSettingBean.getContent().split("[$]");
				// For content "abc$def" the first part "abc" has no '-', so the text becomes
				// "abc的生日".
				if (contentArr.length > 0 && !contentArr[0].contains("-")) {  //人名
					holder_desc_tv.setText(contentArr[0] + "的生日");
					holder_desc_tv.setVisibility(View.VISIBLE);
				} else {
					holder_desc_tv.setVisibility(View.GONE);
				}
			} else {
				holder_desc_tv.setVisibility(View.GONE);
			}
		} else if (mainSettingBean.getType() == 20 || mainSettingBean.getType() == 30) {
			holder_desc_tv.setVisibility(View.GONE);
		} else {
			holder_desc_tv.setVisibility(View.VISIBLE);
			holder_desc_tv.setText(mainSettingBean.getContent());
		}
		
		// The date is made visible first because the default case below hides it again for unknown
		// types.
		holder_date_tv.setVisibility(View.VISIBLE);
		switch (mainSettingBean.getType()) {
		case 20:  // 信用卡还款日
			holder_icon_iv.setImageResource(R.drawable.xiaozhushou_pic_xinyong_nor);
			break;
		case 30:  // 房贷还款日
			holder_icon_iv.setImageResource(R.drawable.xiaozhushou_pic_fangdai_nor);
			break;
		case 40:  // 生日提醒
			holder_icon_iv.setImageResource(R.drawable.xiaozhushou_pic_shengri_nor);
			break;
		case 50:  // 限行提醒
			holder_icon_iv.setImageResource(R.drawable.xiaozhushou_pic_xianxing_nor);
			break;
		case 60: // 自定义
			holder_icon_iv.setImageResource(R.drawable.xiaozhushou_pic_zidingyi_nor);
			break;
		default:
			holder_date_tv.setVisibility(View.GONE);
			holder_icon_iv.setImageResource(R.drawable.xiaozhushou_pic_tianqi_nor);
			break;
		}
		
		
		StringBuilder time = new StringBuilder();
		// The alert type must not be null, since a switch on a null String throws.
		switch (mainSettingBean.getAlertType()) {
		// A fixed date adds no prefix, so the text ends up as a space followed by the alert time.
		case "D":  //date 固定日期
			
			break;
			
		case "W":  //week 周循环
			if (!mainSettingBean.getAlertValue().equals(""))
				time.append(mainSettingBean.getAlertValue());
			break;
			
		case "M":  //month 月循环
			if (!mainSettingBean.getAlertValue().equals("")) {
				time.append("每月");
				time.append(mainSettingBean.getAlertValue()).append("日");
			}
			break;
			
		case "Y":  //year 固定日期型年循环
			// For an alert value "M-D" this appends 每年M月D日. Without a '-', nothing is appended.
			if (mainSettingBean.getAlertValue().contains("-")) {
				time.append("每年");
				String[] timeArr = mainSettingBean.getAlertValue().split("-");
				time.append(timeArr[0])
				.append("月")
				.append(timeArr[1])
				.append("日");
			}
			
			break;
			
		case "S": //solar_month 阳历按照自定义设置的月份循环
			// The same as "Y" but without the 每年 prefix.
			if (mainSettingBean.getAlertValue().contains("-")) {
				String[] timeArr = mainSettingBean.getAlertValue().split("-");
				time.append(timeArr[0])
				.append("月")
				.append(timeArr[1])
				.append("日");
			}
			break;
			
		default:
			break;
		}
		
		// Always appended, so the text starts with a space whenever no prefix was built.
		time.append(" ").append(mainSettingBean.getAlertTime());
		
		holder_date_tv.setText(time.toString());
		
	}	
}
