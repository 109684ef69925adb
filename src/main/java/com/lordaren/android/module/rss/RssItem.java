package com.lordaren.android.module.rss;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.lordaren.util.Format;

import eu.lordaren.api.Api;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * One news item of the RSS feed, filled by RssHandler. The image URL is "" when the description
 * holds no picture.
 */
public class RssItem implements Parcelable {

    public static final Parcelable.Creator<RssItem> CREATOR = new Parcelable.Creator<RssItem>() {
        @Override
        public RssItem createFromParcel(Parcel in) {
            RssItem item = new RssItem();
            item.title = in.readString();
            item.link = in.readString();
            item.description = in.readString();
            item.pubDate = in.readString();
            item.category = in.readString();
            item.imageUrl = in.readString();
            return item;
        }

        @Override
        public RssItem[] newArray(int size) {
            return new RssItem[size];
        }
    };

    private String title;
    private String link;
    private String description;
    private String pubDate;
    private String category;
    private String imageUrl;

    /**
     * Extras for RssItemController, which reads the item under "rss_item".
     */
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("rss_item", this);
        return bundle;
    }

    /**
     * The RFC-822 pubDate in the device's date and time format, or the feed's text as it is when
     * it does not parse ("" when the item has none).
     */
    public String getFormattedPubDate() {
        String date = null == pubDate ? "" : pubDate.trim();
        synchronized (Api.rfc822DateFormats) {
            for (SimpleDateFormat format : Api.rfc822DateFormats) {
                try {
                    return Format.formatDate(format.parse(date), Format.DateTime.DATE_WITH_TIME);
                } catch (ParseException e) {
                }
            }
        }
        return date;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setPubDate(String pubDate) {
        this.pubDate = pubDate;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(title);
        out.writeString(link);
        out.writeString(description);
        out.writeString(pubDate);
        out.writeString(category);
        out.writeString(imageUrl);
    }
}
