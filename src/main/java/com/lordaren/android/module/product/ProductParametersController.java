/*
 * Lists a product's parameters with one row per parameter id, showing the parameter name as a
 * header and its values as HTML text. onCreate reads the product and the parameter list from saved
 * state or from the intent extras. It groups the list into an insertion-ordered map, puts the
 * product symbol and producer in the action bar and installs Adapter. Adapter builds each row's
 * text in one shared StringBuilder: bullets for groups of several values, sup and sub contents
 * wrapped in small, and values joined by br tags. It then trims the last br, handles stray angle
 * brackets and parses the result with Html.fromHtml.
 */
package com.lordaren.android.module.product;

import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lordaren.android.R;
import com.lordaren.android.module.BaseListController;

import eu.lordaren.api.response.object.ParameterObject;
import eu.lordaren.api.response.object.ProductObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import org.holoeverywhere.widget.TextView;

public class ProductParametersController extends BaseListController {
	private static final String TAG = "Controller/Product/Parameters";

	public static final String PARAM_PRODUCT = "product";
	public static final String PARAM_PRODUCT_PARAMETERS = "product-parameters";

	private ProductObject mProduct;
	private ArrayList<ParameterObject> mProductParameters;
	private LinkedHashMap<Integer, List<ParameterObject>> mGrouppedParameters;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState == null) {
			savedInstanceState = getIntent().getExtras();
		}

		// Either key is enough to go on. With neither key, or with no Bundle at all,
		// IllegalArgumentException is thrown.
		if (savedInstanceState != null && (savedInstanceState.containsKey(PARAM_PRODUCT) || savedInstanceState
				.containsKey(PARAM_PRODUCT_PARAMETERS))) {
			mProduct = savedInstanceState
					.getParcelable(PARAM_PRODUCT);
			mProductParameters = savedInstanceState
					.getParcelableArrayList(PARAM_PRODUCT_PARAMETERS);

			// pogrupuj parametry według identyfikatora parametru
			mGrouppedParameters = new LinkedHashMap<Integer, List<ParameterObject>>();
			List<ParameterObject> parameterList;
			// Groups keep the order in which ids first appear: ids 3, 7, 3 give two rows, one for
			// 3 with the first and third values and one for 7 with the second.
			for (ParameterObject parameterObject : mProductParameters) {
				parameterList = mGrouppedParameters.get(parameterObject.getParameterId());
				if (parameterList == null)
					mGrouppedParameters.put(parameterObject.getParameterId(), parameterList = new ArrayList<ParameterObject>());
				parameterList.add(parameterObject);
			}

			mActionBar.setTitle(mProduct.getSymbol());
			if (mProduct.getProducer().length() > 0) {
				mActionBar.setSubtitle(mProduct.getProducer());
			}
			getListView().setFastScrollEnabled(true);

			setListAdapter(new Adapter());

		} else {
			throw new IllegalArgumentException();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putParcelable(PARAM_PRODUCT, mProduct);
		outState.putParcelableArrayList(PARAM_PRODUCT_PARAMETERS,
				mProductParameters);
	}

	@Override
	public void onCustomerDataChange() {
	}

	private class Adapter extends BaseAdapter {
		private LayoutInflater mInflater = LayoutInflater.from(mContext);
		private int mItemsCount;
		private StringBuilder mStringBuilder;

		public Adapter() {
			// The count is fixed when the adapter is created and equals the number of groups built
			// just before in onCreate.
			mItemsCount = mGrouppedParameters.size();
			mStringBuilder = new StringBuilder();
		}

		@Override
		public int getCount() {
			return mItemsCount;
		}

		/**
		 * Walks the key set from its start, so position 0 returns the first group and position 2
		 * the third; each call takes time linear in the position.
		 */
		@Override
		public List<ParameterObject> getItem(int position) {
			// get your key set
			Set<Integer> keys = mGrouppedParameters.keySet();
			// we need this two variables to go through your Set and count
			Iterator<Integer> it = keys.iterator();
			int counter = 0;
			// get first key
			int key = it.next();
			// go through your Set to find the key at index "position"
			while (it.hasNext() && counter != position) {
				key = it.next();
				counter++;
			}
			// use the key you found
			return mGrouppedParameters.get(key);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public boolean isEnabled(int position) {
			// do not allow enable items clicks in view list
			return false;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View result = getResultView(convertView, parent);
			prepareParameterTextViewWithHeaderIfItemExists(result, position);
			return result;
		}

		private View getResultView(View convertView, ViewGroup parent) {
			return (convertView == null) ?
					mInflater.inflate(R.layout.listitem_header_and_desc, parent, false): convertView;
		}

		private void prepareParameterTextViewWithHeaderIfItemExists(View result, int position) {
			List<ParameterObject> item = getItem(position);
			int itemSize = item.size();
			// The shared builder is cleared after each filled row, so text from one row does not
			// carry into the next.
			if (item.size()>0) {
				setupParameterHeaderTextView(result, item);
				prepareTextForParameterValue(item, itemSize);
				setupParameterValueTextView(result);
				mStringBuilder.setLength(0);
			}
		}

		private void setupParameterHeaderTextView(View result, List<ParameterObject> item) {
			((TextView) result.findViewById(R.id.text_header)).setText(item.get(0).getParameterName());
		}

		private void prepareTextForParameterValue(List<ParameterObject> item,
				int itemSize) {
            for (ParameterObject parameterObject : item) {
                // For a group with values a and b the builder ends up holding "• a<br>• b<br>",
                // while a single value gets no bullet and gives "a<br>".
                appendBulletCharToParameterValueIfItemHasMoreThanOneLine(itemSize);
                includeSmallXmlTagInParameterValue(parameterObject);
            }
		}

		private void appendBulletCharToParameterValueIfItemHasMoreThanOneLine(int itemSize) {
			if (itemSize > 1)
                append_U2022_Char();
		}

		private void append_U2022_Char() {
			mStringBuilder.append("\u2022 ");
		}

		private void includeSmallXmlTagInParameterValue(
				ParameterObject parameterObject) {
			mStringBuilder.append(convertSupAndSubElementsToSmallOnes(parameterObject
			        .getParameterValue()));
			mStringBuilder.append("<br>");
		}

        /**
         * For example, "m<sup>2</sup>" becomes "m<sup><small>2</small></sup>", which shrinks the
         * raised and lowered text.
         */
        private String convertSupAndSubElementsToSmallOnes(String parameterValue) {
            return parameterValue.replace("<sup>", "<sup><small>")
                    .replace("</sup>", "</small></sup>")
                    .replace("<sub>", "<sub><small>")
                    .replace("</sub>", "</small></sub>");
        }

		private void setupParameterValueTextView(View result) {
			Spanned html = getSpannedText();
			((TextView) result.findViewById(R.id.text_1line)).setText(html);
		}

        private Spanned getSpannedText() {
            String htmlTextWithoutBrTag = getTextWithoutLastBrTag(mStringBuilder.toString());
            String escapedHtmlText = getTextWithEscapedGreaterAndLessCharacters(htmlTextWithoutBrTag);
            // Html.fromHtml turns the remaining br tags into line breaks and applies the sup, sub
            // and small styling.
            return Html.fromHtml(escapedHtmlText);
        }

		/**
		 * For example, "a<b>c" loses the unknown tag and becomes "ac", "x < 5" becomes "x &lt; 5"
		 * and "5 > 3" becomes "5 &gt; 3", while the br, sup, sub and small tags pass through
		 * unchanged.
		 */
		private String getTextWithEscapedGreaterAndLessCharacters(
				String htmlText) {
			// Runs of the form <...> other than the br, sup, sub and small tags built above are
			// removed first, and any remaining lone angle brackets are then escaped before
			// Html.fromHtml.
			return htmlText.replaceAll("<(?!/?(br|sup|sub|small)>)[^<>]+>", "")
					.replaceAll("<(?!/?(br|sup|sub|small)>)", "&lt;")
					.replaceAll("(?<!<(br|/?sup|/?sub|/?small))>", "&gt;");
		}

		private String getTextWithoutLastBrTag(String textWithBrTag) {
			// 4 is the length of "<br>". The text is never shorter here, because this runs only
			// for non-empty groups and each value ends with "<br>".
			int stringLength = textWithBrTag.length() - 4;
			return textWithBrTag.substring(0, stringLength);
		}
	}
}
