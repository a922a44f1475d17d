/*
 * Binds data-usage items to rows that show a name, the total and remaining amounts, and a progress
 * bar for the share left. Amounts arrive as strings in megabytes. Values of 1024 or more are shown
 * in GB, cut to two decimals.
 */
package com.obvalin.digitallife.ui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvalin.digitallife.R;
import com.obvalin.digitallife.ui.holders.ServiceDetailHolder;
import com.obvalin.digitallife.ui.models.FlowBean;

import java.math.BigDecimal;
import java.util.ArrayList;

public class ServiceDetailAdapter extends RecyclerView.Adapter<ServiceDetailHolder> {

    private Context _context;
    private ArrayList<FlowBean.DataBean.ItemListBean.ItemsBean> _list;

    public ServiceDetailAdapter(Context context) {
        _context = context;
        _list = new ArrayList<>();
    }

    public void setData(ArrayList<FlowBean.DataBean.ItemListBean.ItemsBean> list) {
        // Swaps the list without notifying, so the caller must refresh; a null list gives a count
        // of 0.
        _list = list;
    }

    @Override
    public ServiceDetailHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_service_detail, parent, false);
        return new ServiceDetailHolder(view);
    }

    @Override
    public void onBindViewHolder(ServiceDetailHolder holder, int position) {
        FlowBean.DataBean.ItemListBean.ItemsBean itemsBean = _list.get(position);
        holder.holder_name_tv.setText(itemsBean.getName());
        /* 总流量 */
        double totalF = Double.valueOf(itemsBean.getTotalValue());
        // getTotalValue must parse as a number, or Double.valueOf throws NumberFormatException
        // before this check.
        if (totalF >= 1024) {
            BigDecimal s = new BigDecimal(totalF / 1024);
            // ROUND_DOWN cuts off the extra digits, so 2150 MB / 1024 = 2.0996... is shown as
            // 2.09GB, not 2.10.
            String totalF1 = s.setScale(2, BigDecimal.ROUND_DOWN).toString();
            holder.holder_total_tv.setText("共" + totalF1 + "GB");
        } else {
            // Below 1024 the original string is shown as it came, not the parsed double.
            holder.holder_total_tv.setText("共" + itemsBean.getTotalValue() + "MB");
        }

        /* 剩余流量 */
        double restF = Double.valueOf(itemsBean.getValue());
        if (restF >= 1024) {
            BigDecimal s = new BigDecimal(restF / 1024);
            String restF1 = s.setScale(2, BigDecimal.ROUND_DOWN).toString();
            holder.holder_remaind_tv.setText("剩余" + restF1 + "GB");
        } else {
            holder.holder_remaind_tv.setText("剩余" + itemsBean.getValue() + "MB");
        }

        /* 百分比 */
        holder.act_pb.setProgress((int) (restF / totalF * 100));
    }

    @Override
    public int getItemCount() {
        return _list != null ? _list.size() : 0;
    }
}
