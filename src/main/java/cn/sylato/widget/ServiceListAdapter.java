/*
 * Shows the services on sale as groups and their products as children, each product row with its
 * price and a check mark. setData stores the service list, the camera's service info, the pay
 * type, the upgrade flag and the current service, resets every product to unchosen and redraws.
 * The view methods read those fields again on every draw. Because the check mark is read from
 * statusHashMap, a caller that flips an entry must call notifyDataSetChanged before the change
 * shows.
 */
package cn.sylato.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sylato.bean.json.DeviceServiceJsonBean;
import cn.sylato.soliom.R;

import com.service.pay.PayType;
import com.service.pay.json.product.Products;
import com.service.pay.json.product.ServiceList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The services on sale (groups) and their products (children) of the pay screen. statusHashMap
 * holds whether each product id is chosen. A cloud group offers the free trial while the camera
 * has no cloud service, and the upgrade while it has the 7-day one.
 */
public class ServiceListAdapter extends BaseExpandableListAdapter {
    /**
     * Keys are product ids, so a product id that appears in two groups shares one entry; a missing
     * key is drawn as unchosen.
     */
    public HashMap<String, Boolean> statusHashMap = new HashMap<>();

    private Context context;
    private View.OnClickListener freeTrialListener;
    private View.OnClickListener upgradeListener;
    private List<ServiceList> services = new ArrayList<>();
    private DeviceServiceJsonBean.Data.SList sList;
    /**
     * With the PAYPAL default, prices show in USD until setData passes another pay type.
     */
    private PayType payType = PayType.PAYPAL;
    private boolean needUpgrade;
    /**
     * The free-trial button is shown only while this is 0.
     */
    private int currService;

    public ServiceListAdapter(Context context, View.OnClickListener freeTrialListener, View.OnClickListener upgradeListener) {
        this.context = context;
        this.freeTrialListener = freeTrialListener;
        this.upgradeListener = upgradeListener;
    }

    /**
     * The list must not be null, since the loop below iterates it; the list itself is kept, not
     * copied into the adapter.
     */
    public void setData(List<ServiceList> list, DeviceServiceJsonBean.Data.SList sList, PayType payType, boolean needUpgrade, int currService) {
        this.services = list;
        this.sList = sList;
        this.payType = payType;
        this.needUpgrade = needUpgrade;
        this.currService = currService;
        // Clearing first drops the choices of the previous list, so ids that are no longer offered
        // do not linger as chosen.
        statusHashMap.clear();
        for (ServiceList s : list) {
            if (s.getProducts() != null) {
                for (Products p : s.getProducts()) {
                    statusHashMap.put(p.getId(), false);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * True only when every link down to service_ident is non-null; an empty ident still counts as
     * a cloud service.
     */
    private boolean hasCloudService() {
        return sList != null && sList.getService() != null && sList.getService().getUcloud() != null
                && sList.getService().getUcloud().getService_ident() != null;
    }

    @Override
    public int getGroupCount() {
        return services.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group whose products list is null counts as having no children, so its header is still
        // drawn.
        List<Products> p = services.get(groupPosition).getProducts();
        return p == null ? 0 : p.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return services.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // There is no null check here, because the list only asks for children that
        // getChildrenCount reported.
        return services.get(groupPosition).getProducts().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The same child id repeats in every group, which is consistent with hasStableIds
        // returning false.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_service_group, parent, false);
        }
        ServiceList s = services.get(groupPosition);
        ((TextView) convertView.findViewById(R.id.service_name_tv)).setText(s.getName());
        // A group counts as cloud by its ident prefix; for example "Ucloud7" gives true and any
        // other prefix gives false.
        boolean cloud = s.getIdent().startsWith("Ucloud");
        TextView freeBtn = (TextView) convertView.findViewById(R.id.service_free_btn);
        // The group position travels as the tag, so freeTrialListener can read which group was
        // tapped.
        freeBtn.setTag(groupPosition);
        freeBtn.setOnClickListener(freeTrialListener);
        // All three conditions must hold: a cloud group, no cloud service in sList and currService
        // 0. With sList null and currService 0 the button shows; with currService 1 it is hidden.
        freeBtn.setVisibility(cloud && !hasCloudService() && currService == 0 ? View.VISIBLE : View.GONE);
        TextView upgradeBtn = (TextView) convertView.findViewById(R.id.service_upgrade_btn);
        upgradeBtn.setOnClickListener(upgradeListener);
        // This depends on needUpgrade alone and does not look at hasCloudService.
        upgradeBtn.setVisibility(cloud && needUpgrade ? View.VISIBLE : View.GONE);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_service_product, parent, false);
        }
        Products p = services.get(groupPosition).getProducts().get(childPosition);
        ((TextView) convertView.findViewById(R.id.product_name_tv)).setText(p.getName());
        // PAYPAL gives "$" plus the USD amount, so "4.99" becomes "$4.99"; any other pay type
        // gives the escaped currency sign plus the CNY amount.
        String price = payType == PayType.PAYPAL ? "$" + p.getAmount_usd() : "\uffe5" + p.getAmount_cny();
        ((TextView) convertView.findViewById(R.id.product_price_tv)).setText(price);
        // A Boolean is read rather than a boolean, so an id missing from the map gives null and is
        // drawn unchecked instead of failing on unboxing.
        Boolean chosen = statusHashMap.get(p.getId());
        ((ImageView) convertView.findViewById(R.id.product_check_img)).setImageResource(
                chosen != null && chosen ? R.mipmap.cloud_checked : R.mipmap.cloud_unchecked);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are selectable so that taps on product rows reach the list's child-click
        // handling.
        return true;
    }
}
