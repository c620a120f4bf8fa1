/*
 * One recommended article as parsed by Gson from the server list, made Parcelable so the adapter
 * can pass it to MyWebview as an Intent extra. writeToParcel and the Parcel constructor must
 * handle the six strings in the same order: id, title, image, link, datetime, product.
 */
package com.solviria.myapp.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class RecommendBean implements Parcelable {

    public String id;
    public String title;
    public String image;
    public String link;
    public String datetime;
    public String product;

    /**
     * Reads the fields in exactly the order writeToParcel writes them; adding a field means
     * changing both places in step.
     */
    protected RecommendBean(Parcel in) {
        id = in.readString();
        title = in.readString();
        image = in.readString();
        link = in.readString();
        datetime = in.readString();
        product = in.readString();
    }

    @Override
    public String toString() {
        return "RecommendBean{" +
                ", title='" + title + '\'' +
                ", image='" + image + '\'' +
                ", link='" + link + '\'' +
                ", datetime='" + datetime + '\'' +
                ", product='" + product + '\'' +
                '}';
    }

    /**
     * Required by Parcelable to rebuild single instances and arrays when the bean is read back out
     * of an Intent.
     */
    public static final Creator<RecommendBean> CREATOR = new Creator<RecommendBean>() {
        @Override
        public RecommendBean createFromParcel(Parcel in) {
            return new RecommendBean(in);
        }

        @Override
        public RecommendBean[] newArray(int size) {
            return new RecommendBean[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because only strings are written, with no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(image);
        dest.writeString(link);
        dest.writeString(datetime);
        dest.writeString(product);
    }


}
