/*
 * A text view that lists a product's statuses one per line by looking up a string resource for
 * each status name. Statuses with no matching string are left out, and the view hides itself when
 * none remain.
 */
package com.lordaren.android.view;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import eu.lordaren.api.response.object.ProductObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.holoeverywhere.widget.TextView;

public class ProductStatusView extends TextView {

    List<ProductObject.Status> mStatusList;

    public ProductStatusView(Context context) {
        super(context);
    }

    public ProductStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProductStatusView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public List<ProductObject.Status> getStatusList() {
        return mStatusList;
    }

    public void setStatusList(List<ProductObject.Status> statusList) {
        // The list is kept as given and must be non-null, since its size is read at once.
        mStatusList = statusList;

        Resources res = getResources();

        ArrayList<String> statuses = new ArrayList<String>(mStatusList.size());
        for (ProductObject.Status status : mStatusList) {
            // The resource name is "product_status_" plus the lowercased status name, so a status
            // printing as NEW looks up product_status_new. Locale.US keeps the lowercasing the
            // same under every device locale, and getIdentifier returns 0 when no such string
            // exists.
            int statusTextId = res.getIdentifier("product_status_" + status.toString().toLowerCase(Locale.US), "string", "com.lordaren.android");
            if (statusTextId != 0)
                statuses.add(res.getString(statusTextId));
        }

        setText(TextUtils.join("\n", statuses));
        // Two matched statuses give two lines of text; no matches give empty text and a hidden
        // view.
        setVisibility(statuses.size() > 0 ? View.VISIBLE : View.GONE);
    }
}
