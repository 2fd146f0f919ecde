/*
 * Runs the card management screen: it builds three pager pages, loads the user's cards in the
 * background and sorts them onto the pages by relationship. GetDataTask fetches the default card
 * and then the card list, and hands the list to distributeCards. CheckPauseCardsTask checks
 * locally saved bind requests that are still waiting and reports those the server has settled. The
 * tabs, indicator bar and pager stay in step: a tab click selects a page, scrolling moves the bar,
 * and selecting a page recolours the tabs. The refresh action, a NewAndBindCardEvent or an OK
 * result from an add-card screen starts the loads again.
 */
package com.dallavan.hcn.jieyi.activity.my.card;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.app.tanklib.BaseApplication;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.view.BsoftActionBar;
import com.bigkoo.convenientbanner.ViewPagerScroller;
import com.dallavan.hcn.jieyi.AppApplication;
import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.activity.base.BaseActivity;
import com.dallavan.hcn.jieyi.activity.card.BindCardActivity;
import com.dallavan.hcn.jieyi.api.HttpApiJieyi;
import com.dallavan.hcn.jieyi.eventbus.NewAndBindCardEvent;
import com.dallavan.hcn.jieyi.fragment.JieyiCardsFragment;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiAsyncCard;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiCard;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiUser;
import com.dallavan.hcn.jieyi.util.DesUtil;
import com.dallavan.hcn.jieyi.util.LocalDataUtil;
import com.nineoldandroids.view.ViewHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Shows the user's cards on three pager pages, split by relationship and switched by the three
 * tabs. Request codes 110 and 120 come from AddCardMenuListener.
 */
public class JieyiCardActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Holds exactly three pages after the first distributeCards call: index 0 for own cards, 1 for
	 * relatives, 2 for all others. The adapter reads this list directly, so its order is the tab
	 * order.
	 */
	public List<JieyiCardsFragment> mFragments = new ArrayList<>();
	public FragmentPagerAdapter pagerAdapter;
	public ViewPager viewPager;
	public View flagView;
	public TextView leftTab;
	public TextView middleTab;
	public TextView rightTab;
	/**
	 * One third of the screen width in pixels. It is both the indicator bar's width and the unit
	 * for the bar's offset while scrolling.
	 */
	public int tabWidth;

	/**
	 * The "from" intent extra. When it equals "choose", any OK result from a child screen closes
	 * this screen with OK instead of refreshing it.
	 */
	public String from;
	public View layoutView;
	public GetDataTask dataTask;
	public CheckPauseCardsTask checkPauseTask;
	/**
	 * Set on GetDataTask's background thread from the first person/info entry, and passed to every
	 * page when cards are distributed.
	 */
	public String defaultCard;


	public void findView() {
		viewPager = (ViewPager) findViewById(R.id.vp_viewpager);
		flagView = findViewById(R.id.v_flag);
		leftTab = (TextView) findViewById(R.id.tv_lis_tab);
		leftTab.setOnClickListener(this);
		middleTab = (TextView) findViewById(R.id.tv_lis_tab1);
		middleTab.setOnClickListener(this);
		rightTab = (TextView) findViewById(R.id.tv_ris_tab);
		rightTab.setOnClickListener(this);

		layoutView = findViewById(R.id.layoutView);


		initActionBar();

		// initViewPager must run before distributeCards, because distributeCards calls
		// pagerAdapter.notifyDataSetChanged and pagerAdapter is still null until this point.
		initViewPager();

		// With mFragments empty, this call only creates the three empty pages; the cards fill them
		// later from GetDataTask.
		distributeCards(null);

		// Both tasks run in parallel, and each one stores its handle so it can be cancelled later.
		dataTask = new GetDataTask(false);
		dataTask.execute();
		checkPauseTask = new CheckPauseCardsTask();
		checkPauseTask.execute();
	}


	public final void initActionBar() {
		findActionBar();
		actionBar.setTitle("卡管理");
		actionBar.setBackAction(new BsoftActionBar.Action() {
			@Override
			public void performAction(View view) {
				closeActivity();
			}

			@Override
			public int getDrawable() {
				return R.drawable.btn_back;
			}
		});
		actionBar.addAction(new BsoftActionBar.Action() {
			@Override
			public void performAction(View view) {
				// Confirming passes the running tasks to AsyncTaskUtil.cancelTask and starts both
				// again; GetDataTask gets true here.
				showAlertDialog("", "本次刷新，将重新查询并关联示例平台所有医院内的就诊记录," +
						"查询时间可能较慢，请耐心等待！", "确定", "取消", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AsyncTaskUtil.cancelTask(dataTask);
						AsyncTaskUtil.cancelTask(checkPauseTask);
						dataTask = new GetDataTask(true);
						dataTask.execute();
						checkPauseTask = new CheckPauseCardsTask();
						checkPauseTask.execute();
					}
				}, null, null);
			}
			@Override
			public int getDrawable() {
				return R.mipmap.icon_nav_refresh;
			}
		});
		actionBar.addAction(new BsoftActionBar.Action() {
			@Override
			public void performAction(View view) {
				// Started without a request code, so onActivityResult never sees this screen's
				// outcome.
				startActivity(new Intent(context, BindCardActivity.class));
			}

			@Override
			public int getDrawable() {
				return R.drawable.btn_add;
			}
		});
	}

	public final void initViewPager() {
		pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

			@Override
			public Fragment getItem(int position) {
				return mFragments.get(position);
			}

			@Override
			public int getCount() {
				return mFragments.size();
			}

			// After the activity is recreated, the FragmentManager can return a restored fragment
			// instead of calling getItem. Putting that instance back into the list makes later
			// loadCards calls reach the fragment that is actually attached.
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				JieyiCardsFragment fragment = (JieyiCardsFragment) super.instantiateItem(container, position);
				mFragments.set(position, fragment);
				return fragment;
			}

		};
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		// With only three pages, a limit of 3 keeps every page alive, so loadCards never targets a
		// detached page.
		viewPager.setOffscreenPageLimit(3);
		viewPager.setCurrentItem(0);


		// 通过反射替换viewpager的滚动器
		try {
			// Replaces ViewPager's private mScroller field with a ViewPagerScroller. If reflection
			// fails, the error is printed and the default scroller stays.
			Field mScroller = ViewPager.class.getDeclaredField("mScroller");
			mScroller.setAccessible(true);
			ViewPagerScroller scroller = new ViewPagerScroller(context);
			mScroller.set(viewPager, scroller);
		} catch (Exception e) {
			e.printStackTrace();
		}

		ViewGroup.LayoutParams params = flagView.getLayoutParams();
		// For example, a 1080 px wide screen gives tabWidth 360.
		tabWidth = BaseApplication.getWidthPixels() / 3;
		params.width = tabWidth;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (TextUtils.equals(from, "choose")) {
				setResult(RESULT_OK);
				finish();
			} else {
				// Only request codes 110 and 120 are handled, and for 120 nothing is reloaded.
				switch (requestCode) {
					case 110:
						// Reloads only once the pages exist, since onRefresh leads to
						// distributeCards filling them.
						if (mFragments.size() > 0) {
							onRefresh();
						}
						break;
					case 120:
						if (mFragments.size() > 0) {
							JieyiCard card = (JieyiCard) data.getSerializableExtra("card");
						}
						break;
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_lis_tab:
				viewPager.setCurrentItem(0);
				break;
			case R.id.tv_lis_tab1:
				viewPager.setCurrentItem(1);
				break;
			case R.id.tv_ris_tab:
				viewPager.setCurrentItem(2);
				break;

		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jieyi_card);
		EventBus.getDefault().register(this);
		from = getIntent().getStringExtra("from");

		findView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		AsyncTaskUtil.cancelTask(dataTask);
		AsyncTaskUtil.cancelTask(checkPauseTask);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// Moves the bar by tabWidth times the fractional page position. With tabWidth 360,
			// position 0 at offset 0.5 gives 180, position 1 at 0.25 gives 450, and position 2 is
			// held at 720.
			if (position == 0) {
				ViewHelper.setTranslationX(flagView, tabWidth * positionOffset);
			}
			if (position == 1) {
				ViewHelper.setTranslationX(flagView, tabWidth * (position + positionOffset));
			}
			if (position == 2) {
				ViewHelper.setTranslationX(flagView, tabWidth * position);
			}
		}

		@Override
		public void onPageSelected(int position) {
			// The selected page's tab gets colorPrimaryDark and the other two get black_text.
			switch (position) {
				case 0:
					leftTab.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
					middleTab.setTextColor(getResources().getColor(R.color.black_text));
					rightTab.setTextColor(getResources().getColor(R.color.black_text));
					break;
				case 1:
					middleTab.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
					leftTab.setTextColor(getResources().getColor(R.color.black_text));
					rightTab.setTextColor(getResources().getColor(R.color.black_text));

					break;
				case 2:
					rightTab.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
					leftTab.setTextColor(getResources().getColor(R.color.black_text));
					middleTab.setTextColor(getResources().getColor(R.color.black_text));
					break;
			}
		}
	}

	/**
	 * Makes two requests in turn: person/info for the default card, then person/listCard for the
	 * cards, which is only requested when the first call succeeds.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, ResultModel<ArrayList<JieyiCard>>> {
		public boolean refresh;

		public GetDataTask(boolean refresh) {
			this.refresh = refresh;
		}

		@Override
		public ResultModel<ArrayList<JieyiCard>> doInBackground(Void... params) {
			ResultModel<ArrayList<JieyiCard>> resultModel;
			HashMap<String, Object> map = new HashMap<>();
			// Reads identifyNo from AppApplication.currentUser, so a logged-in user must be set.
			map.put("identifyNo", AppApplication.currentUser.identifyNo);
			String reqParams = HttpApiJieyi.mapToJson(map);
			HashMap<String, Object> req = new HashMap<>();
			// The person/info parameters are sent as JSON, DES-encrypted to Base64 under the key
			// "params", while listCard sends identifyNo as a plain field.
			req.put("params", DesUtil.encryptToBase64String(reqParams));
			ResultModel<ArrayList<JieyiUser>> source = HttpApiJieyi.requestMapModelWithCls(context, JieyiUser.class, "person/info", req);
			// Status 1 is treated as success; any other status skips the card list request.
			if (source != null && source.statue == 1) {
				if (source.list != null && source.list.size() > 0) {
					defaultCard = source.list.get(0).defaultCard;
				}
				req = new HashMap<>();
				req.put("identifyNo", AppApplication.currentUser.identifyNo);
				resultModel = HttpApiJieyi.requestMapModelWithCls(context, JieyiCard.class, "person/listCard", req);
			} else {
				// Copies the first call's status and message into a new result, so onPostExecute
				// can show that message.
				resultModel = new ResultModel<>();
				resultModel.statue = source.statue;
				resultModel.message = source.message;
			}
			return resultModel;
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			showProgressDialog();
		}

		@Override
		public void onPostExecute(ResultModel<ArrayList<JieyiCard>> resultModel) {
			super.onPostExecute(resultModel);

			dismissProgressDialog();

			// Every path ends in distributeCards. A successful but empty list, or a failure with
			// no message, distributes null, which clears all three pages.
			boolean success = false;
			if (resultModel != null) {
				if (resultModel.statue == 1) {
					if (resultModel.list != null && resultModel.list.size() > 0) {
						distributeCards(resultModel.list);
						success = true;
					}
				} else {
					// A failure that carries a message is shown as a toast before the pages are
					// cleared.
					if (!TextUtils.isEmpty(resultModel.message)) {
						showToast(resultModel.message);
						distributeCards(null);
						success = true;
					}
				}
			}
			if (!success) {
				distributeCards(null);
			}
		}
	}

	/**
	 * Delivered on the main thread. It reloads only the card list and does not restart the
	 * pending-bind check.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(NewAndBindCardEvent event) {
		AsyncTaskUtil.cancelTask(dataTask);
		dataTask = new GetDataTask(true);
		dataTask.execute();
	}

	public void onRefresh() {
		// Same as the refresh action, except that GetDataTask gets false.
		AsyncTaskUtil.cancelTask(dataTask);
		AsyncTaskUtil.cancelTask(checkPauseTask);
		dataTask = new GetDataTask(false);
		dataTask.execute();
		checkPauseTask = new CheckPauseCardsTask();
		checkPauseTask.execute();
	}

	/**
	 * Sends the uuids of the locally saved pending bind requests to async/card/query, and settles
	 * those the server reports on.
	 */
	private class CheckPauseCardsTask extends AsyncTask<Void, Void, ResultModel<ArrayList<JieyiAsyncCard>>> {
		public List<JieyiAsyncCard> cards;

		@Override
		public ResultModel<ArrayList<JieyiAsyncCard>> doInBackground(Void... voids) {
			// Kept in a field so onPostExecute can match server results against it and remove
			// settled entries.
			cards = LocalDataUtil.getInstance().getPauseCards();
			if (cards != null && cards.size() > 0) {
				HashMap<String, Object> queryMap = new HashMap<>();
				List<String> uuids = new ArrayList<>();
				for (JieyiAsyncCard card : cards) {
					uuids.add(card.uuid);
				}
				queryMap.put("uuids", uuids);
				return HttpApiJieyi.requestMapModelWithCls(context, JieyiAsyncCard.class, "async/card/query", queryMap);
			}
			// Returning null when nothing is pending makes onPostExecute do nothing.
			return null;
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		public void onPostExecute(ResultModel<ArrayList<JieyiAsyncCard>> resultModel) {
			super.onPostExecute(resultModel);
			if (resultModel != null && resultModel.statue == 1
					&& resultModel.list != null && resultModel.list.size() > 0) {
				// 汇总已有结果的绑卡请求，并从本地待查列表中移除
				List<JieyiAsyncCard> removeCards = new ArrayList<>();
				String msg = "";
				// Each server entry is matched to the first local card with the same uuid. Status
				// 1 adds a success line and status 11 a failure line, using the server's msg when
				// present. Any other status leaves the card pending for the next check.
				for (JieyiAsyncCard asyncCard : resultModel.list) {
					for (JieyiAsyncCard localCard : cards) {
						if (TextUtils.equals(asyncCard.uuid, localCard.uuid)) {
							if (asyncCard.status == 1) {
								msg += "卡号:" + localCard.cardNo + "绑定成功。\r\n";
								removeCards.add(localCard);
							} else if (asyncCard.status == 11) {
								if (!TextUtils.isEmpty(asyncCard.msg)) {
									msg += "卡号:" + localCard.cardNo + "绑定失败," + asyncCard.msg + "。请核对信息后重新绑定！\r\n";
								} else {
									msg += "卡号:" + localCard.cardNo + "绑定失败。请核对信息后重新绑定！\r\n";
								}
								removeCards.add(localCard);
							}
							break;
						}
					}
				}

				// Settled cards are removed by uuid, the remaining list is saved back, and one
				// dialog shows all the lines collected above; if nothing was settled, nothing is
				// saved or shown.
				if (removeCards.size() > 0) {
					for (JieyiAsyncCard card : removeCards) {
						for (JieyiAsyncCard localCard : cards) {
							if (TextUtils.equals(localCard.uuid, card.uuid)) {
								cards.remove(localCard);
								break;
							}
						}
					}
					LocalDataUtil.getInstance().savePauseCards(cards);

					showAlertDialog("提示", msg, "确定", "", null, null);
				}
			}
		}
	}


	/**
	 * Sorts cards by relationship: "本人" goes to page 0, "亲属" to page 1, and anything else,
	 * including a null relationship, to page 2.
	 */
	public final void distributeCards(ArrayList<JieyiCard> cards) {
		ArrayList<JieyiCard> selfList = new ArrayList<>();
		ArrayList<JieyiCard> relativeList = new ArrayList<>();
		ArrayList<JieyiCard> neighborList = new ArrayList<>();
		if (cards != null && cards.size() > 0) {
			for (JieyiCard card : cards) {
				if (TextUtils.equals("本人", card.relationship)) {
					selfList.add(card);
				} else if (TextUtils.equals("亲属", card.relationship)) {
					relativeList.add(card);
				} else {
					neighborList.add(card);
				}
			}
		}

		// 首次调用只创建三个页面，之后才向各页面填充卡片
		if (mFragments.size() <= 0) {
			mFragments.clear();
			JieyiCardsFragment selfCards = new JieyiCardsFragment();
			mFragments.add(selfCards);
			JieyiCardsFragment relatedCards = new JieyiCardsFragment();
			mFragments.add(relatedCards);
			JieyiCardsFragment neighbor = new JieyiCardsFragment();
			mFragments.add(neighbor);
			pagerAdapter.notifyDataSetChanged();
		} else {
			// All three pages are reloaded each time, so a page with no matching cards receives an
			// empty list.
			mFragments.get(0).loadCards(defaultCard, selfList);
			mFragments.get(1).loadCards(defaultCard, relativeList);
			mFragments.get(2).loadCards(defaultCard, neighborList);
		}
	}

	/**
	 * The activity field must be set before the menu is shown, because both menu items start
	 * screens through it.
	 */
	public static class AddCardMenuListener implements PopupMenu.OnMenuItemClickListener {
		public JieyiCardActivity activity;

		@Override
		public boolean onMenuItemClick(MenuItem item) {
			Intent intent;
			switch (item.getItemId()) {
				case R.id.card_no_real:
					intent = new Intent(activity.context, MyCardAddVirtualActivity.class);
					activity.startActivityForResult(intent, 120);
					break;
				case R.id.card_real:
					intent = new Intent(activity.context, MyCardAddActivity.class);
					activity.startActivityForResult(intent, 110);
					break;
			}
			return false;
		}
	}
}
