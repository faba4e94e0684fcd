/*
 * A vehicle plate search screen. On start it requests every plate for the input's autocomplete and
 * shows the search history kept by the application object, with duplicates removed. A search from
 * the keyboard, an autocomplete pick, a history tap or a resume sends a "selfilter" request. The
 * event bus then delivers the response, by that tag, to SearchResult, which fills a one-item
 * result list or opens the detail screen. The fields flag and isClick carry the history-tap mode
 * from the tap handler into that response handler.
 */
package com.ixdarel.paizhao.vechile;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.ixdarel.android.frame.publisher.HttpMethod;
import com.ixdarel.android.frame.publisher.HttpPublisher;
import com.ixdarel.android.frame.publisher.SharedPublisher;
import com.ixdarel.android.frame.subscriber.SubscriberActivity;
import com.ixdarel.android.frame.utils.DateUtils;
import com.ixdarel.android.frame.utils.ImageProvider;
import com.ixdarel.paizhao.R;
import com.ixdarel.paizhao.adapter.ListAdapter;
import com.ixdarel.paizhao.app.IxdarelApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.simple.eventbus.Subscriber;

/**
 * 搜索也
 * 
 *
 */

public class VechileSearchActivity extends SubscriberActivity implements
		android.widget.AdapterView.OnItemClickListener {
	/**
	 * onInit replaces this with the shared HttpPublisher instance, so the object created here is
	 * only a placeholder until then.
	 */
	private HttpPublisher mHttpPublisher = new HttpPublisher();
	private TextView mCancel;
	private AutoCompleteTextView search_content;
	/**
	 * onLoadAllPlate fills this list, and the autocomplete adapter built in onInit reads from this
	 * same list.
	 */
	private ArrayList<String> plate = new ArrayList<String>();
	private ListAdapter<VechileInfo> mListAdapter;
	private ListView mListView;
	private String mContent;
	private String mPlate;
	private String regex;
	private ArrayAdapter<String> arrayAdapter;
	private TextView tvTitle;
	private ListView list_history;
	private TextView tvShow;
	private boolean isLike = true;
	/**
	 * Replaced by the application's history list in onInit and again after each successful search.
	 */
	private List<String> list = new ArrayList<String>();
	private ArrayAdapter<String> historyAdapter;
	private TextView tv_clear;
	private SharedPublisher mSharedPublisher;
	private String USER_SHARED = "user_shared";
	private ArrayAdapter<String> arr_adapter;
	ImageView plateImg;
	TextView plateNum;
	TextView inputTime;

	@Override
	protected void onClick(View view) {
		// Clearing history empties the in-memory list, its adapter and the application's copy,
		// then shows the "no history" text instead of the title and clear footer.
		switch (view.getId()) {
		case R.id.cancel_button: {
			finish();
			break;
		}
		case R.id.tv_clear:
			System.out.println("清空数据");
			list.clear();
			historyAdapter.notifyDataSetChanged();
			IxdarelApplication.getApplication().clearSearchHistory();
			tv_clear.setVisibility(View.GONE);
			tvTitle.setVisibility(View.GONE);
			tvShow.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 正则匹配
	 * 
	 * @param regex
	 *            判定的规律
	 * @param str
	 *            输入内容
	 * @return boolean类型
	 */
	public static boolean match(String regex, String str) {
		// matches() must cover the whole string, so "京A123456" (8 characters) fails even though it
		// starts with a valid plate.
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(str);
		return matcher.matches();
	}

	/**
	 * 1 means normal search mode and 0 means the last search came from a history tap; a result row
	 * click sets it back to 1.
	 */
	private int flag = 1;

	//界面回显，用来判断车辆是否在系统内部
	@Override
	protected void onResume() {
		super.onResume();
		// After returning from a detail screen that a history tap opened, the history view is
		// restored instead of searching again.
		if (flag == 0) {
			tv_clear.setVisibility(View.VISIBLE);
			tvTitle.setVisibility(View.VISIBLE);
			list_history.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		} else {
			// Otherwise the current text is searched again, but only when it is a complete plate;
			// unlike the keyboard path it is not uppercased, so "京a12345" is skipped.
			mPlate = search_content.getText().toString();
			if (mPlate != null && !mPlate.isEmpty()
					&& match(regex, mPlate) == true) {
				SearchCar(mPlate);
				mListAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected void onInit(Bundle savedInstanceState) {
		setContentView(R.layout.activity_search);
		mHttpPublisher = HttpPublisher.getInstance();
		mHttpPublisher.initialize(this);
		mSharedPublisher = SharedPublisher.getInstance();
		mSharedPublisher.initialize(this);
		// loadAllPlate sends through mHttpPublisher, so it has to follow initialize.
		loadAllPlate();

		mListView = findViewById(R.id.index_vechile_list, ListView.class);
		mCancel = findViewById(R.id.cancel_button, TextView.class);
		addClickListener(R.id.cancel_button);
		search_content = findViewById(R.id.search_content,
				AutoCompleteTextView.class);// 输入框
		mContent = search_content.getText().toString();
		tvShow = findViewById(R.id.tvShow, TextView.class);// 没有历史搜索显示
		tvTitle = findViewById(R.id.tvTitle, TextView.class);// 历史搜索
		list_history = findViewById(R.id.list_history, ListView.class);

		// The clear button lives in a footer row, so it scrolls as the last item of the history
		// list.
		View footerView = LayoutInflater.from(this).inflate(
				R.layout.search_clear_text, null);
		tv_clear = (TextView) footerView.findViewById(R.id.tv_clear);
		addClickListener(tv_clear);
		System.out.println("可以点了   " );
		list_history.addFooterView(footerView);
		list_history.setOnItemClickListener(listener);
		regex = "[\u4e00-\u9fa5]{1}[A-Z]{1}[A-Z_0-9]{5}";
		// 自动联想
		arrayAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_expandable_list_item_1, plate);
		// 设置adapter
		search_content.setAdapter(arrayAdapter);
		// 设置自动联想的启动字数
		search_content.setThreshold(1);
		// 点击自动联想选项的事件监听
		search_content.setOnItemClickListener(this);

		String userShared = mSharedPublisher.getString(USER_SHARED);

		list = IxdarelApplication.getApplication().getSearchHistory();
		// Removes later duplicates and keeps the first occurrence; j walks down from the end so a
		// removal does not shift indexes still to be checked, e.g. [A,B,A,C,B] becomes [A,B,C].
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				for (int j = list.size() - 1; j > i; j--) {
					if (list.get(i).equals(list.get(j))) {
						list.remove(j);
					}
				}
			}
			historyAdapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_expandable_list_item_1, list);
			list_history.setAdapter(historyAdapter);
		} else {
			tvShow.setVisibility(View.VISIBLE);
			tvTitle.setVisibility(View.GONE);
		}
		System.out.println(userShared);

		search_content.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only the keyboard Search action is handled, and returning true consumes it; the
				// text is uppercased and sent without a regex check.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					mListAdapter.clear();
					mContent = search_content.getText().toString();
					if (mContent.equals("") || mContent.isEmpty()) {
						toastMsg("请输入你要查询的车牌号码");
					} else {
						mContent = mContent.toUpperCase();
						SearchCar(mContent);
					System.out.println("=================="+mContent);
					}
					return true;
				}
				return false;
			}
		});
		// The keyboard, autocomplete and response handlers all call mListAdapter, which is created
		// here.
		initVechileList();
		// 添加监听器，
		search_content.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				mContent = search_content.getText().toString();
				System.out.println("方法进来了                        "+mContent);
				// Emptying the field clears the shown results; both tests detect the same empty
				// string.
				if ("".equals(mContent) && TextUtils.isEmpty(mContent)) {
					mListAdapter.clear();
					System.out.println("数据被清除了");

				}

			}
		});

	}

	/**
	 * 加载所有车牌,用于自动联想
	 */
	public void loadAllPlate() {
		Map<String, String> map = new HashMap<String, String>();
		HttpMethod method = new HttpMethod(
				"http://test.api.example/hg2scInterface/hg2sc/devicess.do?reqCode=queryallplate",
				map);
		// The "allcar" tag routes the response to onLoadAllPlate.
		mHttpPublisher.sendRequest(method, "allcar");
	}

	@Subscriber(tag = "allcar")
	private void onLoadAllPlate(HttpMethod method) {
		// errCode "0" means success; each entity element is cast to String, so the entity must be
		// an array of strings.
		String error = method.data().getString("errCode");
		if ("0".equals(error)) {
			JSONArray array = method.data().getJSONArray("entity");
			for (Object data : array) {
				String dataJson = (String) data;
				plate.add(dataJson);
			}
		} else {
			return;
		}
	}

	// 查询车牌
	public void SearchCar(String str) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("plate", str);
		HttpMethod method = new HttpMethod(
				"http://test.api.example/hg2scInterface/hg2sc/devicess.do?reqCode=selectDevice",
				map);
		// The "selfilter" tag routes a reply to SearchResult(HttpMethod) and a network failure to
		// the VolleyError overload.
		mHttpPublisher.sendRequest(method, "selfilter");
	}

	@Subscriber(tag = "selfilter")
	private void SearchResult(HttpMethod method) {
		// For a non-zero errCode the parsing is skipped and only the view switch at the end runs.
		if (method.data().getString("errCode").equals("0")) {
			// 如果车牌存在,加入历史中,判断一下acitivity是采用的那一个布局,如果是回显,则显示结果
			JSONArray jsonArr = method.data().getJSONArray("entity");

			// With no match the input is cleared, which also clears the results through the
			// TextWatcher.
			if (jsonArr.toJSONString().equals("[]")) {
				toastMsg("你查询的车牌号不在系统内,请核对您的车牌号,重新输入!");
				search_content.setText("");
				return;
			}
			mListAdapter.clear();

			vechileInfo = new VechileInfo();
			// Only the first matching vehicle is used.
			JSONObject dataJson = jsonArr.getJSONObject(0);
			// 车辆图片的url
			String[] imageArray = dataJson.getString("imgUrl").split(";");
			vechileInfo.setPlateImgUrl(imageArray);
			// 入栏时间,这个地方需要将其转换为时间
			String unixtime = dataJson.getString("create_time");
			// create_time holds seconds since the epoch as text; a non-numeric value makes
			// parseLong throw.
			String time = DateUtils.getDateStringFromSeconds(Long
					.parseLong(unixtime));
			vechileInfo.setInputTime(time);
			// 车牌
			mPlate = dataJson.getString("plate");

			vechileInfo.setPlate(mPlate);

			// In history mode the history stays in front, because the detail screen is about to
			// open.
			if (flag == 0) {
				list_history.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);
				tv_clear.setVisibility(View.VISIBLE);
				tvTitle.setVisibility(View.VISIBLE);

			} else {
				list_history.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
				tv_clear.setVisibility(View.GONE);
				tvTitle.setVisibility(View.GONE);
			}

			// 存储历史数据
			list = IxdarelApplication.getApplication().getSearchHistory();
			if (list != null) {
				for (int i = 0; i < list.size(); i++) {
					for (int j = list.size() - 1; j > i; j--) {
						if (list.get(i).equals(list.get(j))) {
							list.remove(j);
						}
					}
				}
				historyAdapter = new ArrayAdapter<String>(this,
						android.R.layout.simple_expandable_list_item_1, list);
				list_history.setAdapter(historyAdapter);

			}
			IxdarelApplication.getApplication().addSearchHistory(mPlate);
			System.out.println("保存的数据"
					+ mSharedPublisher.getString(USER_SHARED));
			
			vechileInfo.setPlate(dataJson.getString("plate"));// 车牌
			vechileInfo.setDescribe(dataJson.getString("comments"));// 车辆描述
			vechileInfo.setId(dataJson.getInteger("id"));// 车辆的id
													
			// A history tap opens the detail screen directly and returns before the final view
			// switch. Resetting isClick makes later responses, such as the one from onResume, fill
			// the list instead.
			if (vechileInfo != null && flag == 0 && isClick == true) {
				showVechileInfoActivity(vechileInfo);
				isClick = false;
				return;
			}
			mListAdapter.add(vechileInfo);

		}
		// Reached on success with a result and on a non-zero errCode: the results list is shown
		// and the history is hidden.
		mListAdapter.notifyDataSetChanged();
		tvShow.setVisibility(View.GONE);
		list_history.setVisibility(View.GONE);

		mListView.setVisibility(View.VISIBLE);
		tvTitle.setVisibility(View.GONE);
		tv_clear.setVisibility(View.GONE);
	}

	@Subscriber(tag = "selfilter")
	private void SearchResult(VolleyError e) {
		// A network failure only shows a toast, so results cleared before the request stay empty.
		toastMsg("访问网络异常,请检查网络");
	}

	protected void initVechileList() {
		mListAdapter = new ListAdapter<VechileInfo>(this,
				R.layout.list_item_vechile_info) {

			@Override
			protected void onPaint(View view, final VechileInfo data,
					int position) {
				// These row views are shared fields that each painted row overwrites.
				plateImg = (ImageView) view.findViewById(R.id.vechile_logo);
				plateNum = (TextView) view.findViewById(R.id.tvChenum);
				inputTime = (TextView) view.findViewById(R.id.tvTime);
				plateNum.setText(data.getPlate());
				inputTime.setText(data.getInputTime());
				ImageProvider.getInstance().loadImage(plateImg,
						data.getPlateImgUrl()[0]);
				// A row click opens the details and returns to normal mode, so onResume searches
				// the current text again.
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						showVechileInfoActivity(data);
						flag = 1;
					}
				});
			}
		};
		mListView.setAdapter(mListAdapter);
		mListAdapter.clear();
	}

	protected void showVechileInfoActivity(VechileInfo vechileInfo) {
		Intent intent = new Intent(this, VechileInfoActivity.class);
		// The VechileInfo object is passed whole as an intent extra.
		intent.putExtra("vechileInfo", vechileInfo);
		System.out.println("pppppppppppppppppppppppppp");
		startActivity(intent);
	}

	public void initialze(HttpPublisher httpPublisher) {
		// onInit overwrites whatever is set here with the singleton.
		mHttpPublisher = httpPublisher;
	}

	//点击联想选项后查询车牌
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		mListAdapter.clear();
		// The field already holds the chosen suggestion; this local mContent shadows the field and
		// is searched without uppercasing.
		String mContent = search_content.getText().toString();
		if (mContent.equals("") || mContent.isEmpty()) {
			toastMsg("请输入你要查询的车牌号码");
		} else {
			SearchCar(mContent);
		}
	}

	//历史记录的点击事件
	AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Both flags are set before the request so that SearchResult opens the detail screen
			// for this history entry.
			flag = 0;
			isClick = true;
			if (list != null) {
				SearchCar(list.get(position));
			}
		}
	};
	/**
	 * The most recently parsed search result.
	 */
	private VechileInfo vechileInfo;
	private boolean isClick = false;

}
