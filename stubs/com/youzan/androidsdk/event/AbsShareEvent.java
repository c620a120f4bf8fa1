/*
 * Stand-in for the Youzan shop SDK's share event, which no registry serves.
 */
package com.youzan.androidsdk.event;

import android.content.Context;

import com.youzan.androidsdk.model.goods.GoodsShareModel;

public abstract class AbsShareEvent {

    public abstract void call(Context context, GoodsShareModel model);
}
