/*
 * Draws a page indicator as a gray track with a blue bar that moves along it. setItemCount must
 * run before setSelectedPage: it clears the children, derives the page count from columns * rows
 * items per page, and adds the track and then the bar. setSelectedPage recomputes the same track
 * length and shifts the bar by translation only. init sets the bar width to a quarter of the
 * screen width minus 200dp.
 */
package com.dallavan.hcn.jieyi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.util.DisplayUtil;
import com.nineoldandroids.view.ViewHelper;

public class PageIndicatorView extends RelativeLayout {
	public Context context = null;
	public int columns = 2; // 两列
	public int rows = 4; // 4行
	public int dotWidth = 20; // 移动蓝色小条宽度
	public int dotHeight = 5; // 移动蓝色小条高度
	public int pageCount = 2; // 总共页数
	public int itemCount = 9; // 总共数据项数
	public int currentPage = 0; // 当前滑动页码
	public View blueBar; // 蓝色小条

	public PageIndicatorView(Context context) {
		this(context, null);
	}

	public PageIndicatorView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PageIndicatorView(Context context, AttributeSet attrs,
							 int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	public final void init(Context context) {
		this.context = context;
		this.setGravity(Gravity.CENTER);
		// For example, a 1080px screen at density 3 has 200dp = 600px, so the bar is (1080 - 600)
		// / 4 = 120px wide.
		dotWidth = (int) ((DisplayUtil.getScreenWidth(this.context) - DisplayUtil.dip2px(context, 200f)) * 1f / 4);
		// The 5 set above is treated as dp and replaced in place by its pixel value.
		dotHeight = DisplayUtil.dip2px(context, dotHeight);
	}

	public void setItemCount(int count) {
		this.removeAllViews();
		// 9 items with 8 items per page give ceil(1.125) = 2 pages.
		pageCount = (int) Math.ceil(count / (double) (columns * rows));
		itemCount = count;

		// tmp is the item count on the last page; from one full row of columns up, it becomes that
		// count divided by columns. Nine items leave 1, so the track is 0.25 * dotWidth + 1 *
		// dotWidth. Fourteen items leave 6, which becomes 3, so the track is 1.75 * dotWidth.
		int tmp = (itemCount - ((pageCount - 1) * (rows * columns)));
		tmp = tmp >= columns ? tmp / columns : tmp;
		float grayLineWidth = dotWidth * (tmp * 1f / rows) + dotWidth
				* (pageCount - 1);
		LayoutParams params = new LayoutParams((int) grayLineWidth, dotHeight);
		View grayBar = new View(context);
		grayBar.setBackgroundResource(R.drawable.home_indicator_gray_bg);
		this.addView(grayBar, params);

		LayoutParams params2 = new LayoutParams(dotWidth, dotHeight);
		blueBar = new View(context);
		blueBar.setBackgroundResource(R.drawable.home_indicator_blue_bg);
		// The blue bar is added after the track, so it draws on top of it.
		this.addView(blueBar, params2);
	}

	/**
	 * 把选中的页面和所占比例转化成对应的view偏移转化
	 *
	 * @param currentPage 选中的页码
	 */
	public void setSelectedPage(int currentPage) {
		// This is the same track length formula as in setItemCount, so the two formulas must
		// change together.
		int tmp = (itemCount - ((pageCount - 1) * (rows * columns)));
		tmp = tmp >= columns ? tmp / columns : tmp;
		float maxOffset = dotWidth * (tmp * 1f / rows) + dotWidth
				* (pageCount - 1);

		// The last page uses the track end (maxOffset − dotWidth, not below 0), the first page
		// uses 0, and any other uses dotWidth per page.
		if (currentPage >= pageCount - 1) {
			ViewHelper.setTranslationX(blueBar, Math.max(0f, maxOffset - dotWidth));
		} else if (currentPage <= 0) {
			ViewHelper.setTranslationX(blueBar, 0);
		} else {
			ViewHelper.setTranslationX(blueBar, dotWidth * currentPage);
		}

		this.currentPage = currentPage;
	}

}
