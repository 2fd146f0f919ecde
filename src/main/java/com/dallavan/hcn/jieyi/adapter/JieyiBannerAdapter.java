/*
 * Supplies pages for a banner ViewPager, either from a list of drawable ids or from a list of
 * notices, and loops them by reporting a huge page count when there is more than one page, mapping
 * each position back with a modulo. Each page inflates the banner layout, and loadBanner draws a
 * rounded image into it: the bundled banner in id mode, or the notice's image URL or a locally
 * cached file in notice mode. Tapping a notice page routes by its title to a WeChat mini program,
 * to a nursing home page (or to login when nobody is signed in), or to a web page built from its
 * content or URL. updateNotices swaps the notices, and because getItemPosition returns
 * POSITION_NONE in notice mode, every page is then rebuilt.
 */
package com.dallavan.hcn.jieyi.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.app.tanklib.util.StringUtil;
import com.dallavan.hcn.jieyi.AppApplication;
import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.activity.accout.LoginActivity;
import com.dallavan.hcn.jieyi.activity.common.WebViewActivity;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiNotice;
import com.dallavan.hcn.jieyi.util.BitmapUtil;
import com.dallavan.hcn.jieyi.util.CommonUtil;
import com.dallavan.hcn.jieyi.util.RoundTransform;
import com.dallavan.hcn.jieyi.util.ToastUtils;
import com.dallavan.hcn.jieyi.util.zxing.ClickUtil;
import com.dramevan.hlmodule.c.BSINCPManager;
import com.squareup.picasso.Picasso;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class JieyiBannerAdapter extends PagerAdapter {
    public LayoutInflater inflater;
    public Context context;
    public List<Integer> imageIds = new ArrayList<>();
    public List<JieyiNotice> notices = new ArrayList<>();
    /**
     * Number of distinct pages. getCount and the modulo in instantiateItem both rely on it, and it
     * stays 0 when both lists are empty.
     */
    public int realCount = 0;
    //是否禁用本地Banner缓存功能
    public boolean disableLocalCache = true;


    /**
     * Drawable ids win when both lists are non-empty. Only one list is filled, so the other stays
     * empty, and later checks use that to tell the two modes apart.
     */
    public JieyiBannerAdapter(Context context, List<Integer> items, List<JieyiNotice> datas) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        if ((items != null) && (items.size() > 0)) {
            imageIds.clear();
            imageIds.addAll(items);
            realCount = imageIds.size();
        } else if ((datas != null) && (datas.size() > 0)) {
            notices.clear();
            notices.addAll(datas);
            realCount = notices.size();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // With two or more pages the count is Integer.MAX_VALUE, so swiping never reaches an end.
        // A single page or none is reported as is, so one banner does not loop.
        return realCount > 1 ? Integer.MAX_VALUE : realCount;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE makes the pager destroy and re-create every page after
        // notifyDataSetChanged, so pages pick up notices set by updateNotices. In id mode the
        // default keeps the existing pages.
        if ((notices != null) && (notices.size() > 0))
            return POSITION_NONE;
        return super.getItemPosition(object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = inflater.inflate(R.layout.item_banner, null);
        ImageView ivBanner = view.findViewById(R.id.iv_banner);
        // Maps the virtual position back into the list; for example, position 7 with 3 notices
        // gives index 1. Pages are only requested while getCount is positive, so realCount is at
        // least 1 here.
        final int temp = position % realCount;
        if ((notices != null) && (notices.size() > 0)) {
            final JieyiNotice notice = notices.get(temp);
            loadBanner(ivBanner, notice);
            ivBanner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ClickUtil.isFastClick()) return;
                    //跳转到便民就医配药小程序
                    if (!TextUtils.isEmpty(notice.title) && notice.title.equals("便民就医配药")) {
                        // The notice URL is passed on as the mini program page path.
                        launchMiniProgram(notice.url);
                        return;
                    }
                    //跳转到屋里护理首页
                    if (!TextUtils.isEmpty(notice.title) && notice.title.equals("屋里护理")) {
                        // Sign-in is judged only by AppApplication.currentUser being non-null.
                        boolean isLogin = AppApplication.currentUser != null;
                        if (!isLogin) {
                            //未登录，引导用户登录
                            Intent intent = new Intent(context, LoginActivity.class);
                            intent.putExtra("key1", 100);
                            intent.putExtra("key2", true);
                            context.startActivity(intent);
                        } else {
                            BSINCPManager.getInstance(context).openNursingIndex();
                        }
                        return;
                    }
                    // Inline content takes priority over the URL, and a notice with neither does
                    // nothing on tap.
                    if (!TextUtils.isEmpty(notice.content)) {
                        Intent intent = new Intent(context, WebViewActivity.class);
                        intent.putExtra("content", notice.content);
                        intent.putExtra("title", notice.title);
                        context.startActivity(intent);
                    } else if (!TextUtils.isEmpty(notice.url)) {
                        Intent intent = new Intent(context, WebViewActivity.class);
                        intent.putExtra("url", notice.url);
                        intent.putExtra("title", notice.title);
                        context.startActivity(intent);
                    }
                }
            });
        } else if ((imageIds != null) && (imageIds.size() > 0)) {
            // Id mode shows the bundled banner image whatever ids were given.
            loadBanner(ivBanner, null);
        }
        // The page view itself is the key: isViewFromObject compares it by identity and
        // destroyItem removes it.
        container.addView(view);
        return view;
    }

    /**
     * 跳转到微信小程序
     *
     * @param path
     */
    public final void launchMiniProgram(String path) {
        // Without WeChat a toast is shown and nothing is sent. Otherwise a release-type launch
        // request carrying the given path goes out through a newly created API instance.
        if (CommonUtil.isWeChatInstalled(context)) {//判断是否安装微信
            IWXAPI iwxapi = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID"); //填写自己的wxAppId
            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
            req.userName = "YOUR_MINI_PROGRAM_ID"; // 填小程序原始ID
            req.path = path;                  //拉起小程序页面的可带参路径
            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
            iwxapi.sendReq(req);
        } else {
            ToastUtils.showToast(context, "未安装微信或者没有开启读取应用列表权限，无法完成跳转！", Toast.LENGTH_SHORT, Gravity.CENTER, 0, 0);
        }
    }

    /**
     * A null or empty list is ignored and the current notices stay. A non-empty list also turns an
     * id-mode adapter into notice mode, because instantiateItem checks notices first.
     */
    public void updateNotices(List<JieyiNotice> items) {
        if ((items != null) && (items.size() > 0)) {
            this.notices.clear();
            // realCount is updated before notifyDataSetChanged so that getCount is already correct
            // when the pager asks again.
            this.realCount = items.size();
            this.notices.addAll(items);
            notifyDataSetChanged();
        }
    }

    public void loadBanner(ImageView ivBanner, JieyiNotice jieyiNotice) {
        if (jieyiNotice == null) {
            Picasso.get()
                    .load(R.mipmap.img_index_banner)
                    .transform(new RoundTransform((context)))
                    .into(ivBanner);
            return;
        } else {
            // The cached file path is derived from the notice id. With disableLocalCache true, as
            // it starts, the file is never read and the image URL is always used.
            String localFileName = BitmapUtil.getBannerPath(jieyiNotice.noticeId);
            File file = new File(localFileName);
            if ((!file.exists()) || disableLocalCache) {
                // An empty img becomes null, so Picasso makes no request and shows the
                // placeholder. A failed download shows the same bundled image.
                Picasso.get()
                        .load(StringUtil.isEmpty(jieyiNotice.img) ? null : jieyiNotice.img)
                        //设置显示的圆角度数
                        .transform(new RoundTransform((context)))
                        .placeholder(R.mipmap.img_index_banner)
                        .error(R.mipmap.img_index_banner)
                        .into(ivBanner);
            } else {
                Picasso.get()
                        .load(file)
                        //设置显示的圆角度数
                        .transform(new RoundTransform((context)))
                        .into(ivBanner);
            }

        }

    }

}
